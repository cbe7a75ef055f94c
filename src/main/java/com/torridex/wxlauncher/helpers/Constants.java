package com.torridex.wxlauncher.helpers;

/**
 * Three fixed int values; none is derived from another.
 */
public class Constants {

    public static int first = 325;
    public static int second = 2212;
    public static int third = 8745;

}
