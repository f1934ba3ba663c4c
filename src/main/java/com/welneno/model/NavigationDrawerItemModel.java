package com.welneno.model;

/**
 * One drawer menu entry: its title and icon drawable resource id.
 */
public class NavigationDrawerItemModel {

    private String title;
    private int icon;

    public NavigationDrawerItemModel(String title, int icon) {
        this.title = title;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }
}
