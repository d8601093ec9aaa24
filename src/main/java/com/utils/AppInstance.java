package com.utils;

/**
 * One promoted app: its shown name, the address of its icon image and its store package name.
 */
public class AppInstance {
    public String label;
    public String iconUrl;
    public String packageName;

    public AppInstance(String label, String iconUrl, String packageName) {
        this.label = label;
        this.iconUrl = iconUrl;
        this.packageName = packageName;
    }
}
