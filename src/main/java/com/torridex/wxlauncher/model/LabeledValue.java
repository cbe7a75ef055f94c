/*
 * Pairs a text label with an int value; both fields are public and mutable.
 */
package com.torridex.wxlauncher.model;

public class LabeledValue {
    public String label;
    public int value;
    public LabeledValue(String label, int value) {
        this.label = label;
        this.value = value;
    }
}
