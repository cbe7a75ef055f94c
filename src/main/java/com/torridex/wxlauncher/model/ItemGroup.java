/*
 * Pairs an AppEntry header with a list of AppEntry items and an enabled flag; the no-argument
 * constructor leaves the list null.
 */
package com.torridex.wxlauncher.model;

import java.util.ArrayList;

public class ItemGroup {
        public boolean enabled;
        public AppEntry header;
        public ArrayList<AppEntry> items;

        public ItemGroup() {}

        public ItemGroup(boolean enabled, AppEntry header, ArrayList<AppEntry> items) {
            this.enabled = enabled;
            this.header = header;
            this.items = items;
        }

}
