/*
 * Holds a drawer row's text and drawable resource id, both fixed at construction; AppMainActivity
 * builds its rows in the order selectItem expects.
 */
package com.lorlario.phonelockapp.app_objects;

/**
 * One navigation drawer row: its title and icon.
 */
public class DrawerMenu {
    private String title;
    private int iconResourceForSelect;

    public DrawerMenu(String title, int iconResourceForSelect) {
        this.title = title;
        this.iconResourceForSelect = iconResourceForSelect;
    }

    public String getTitle() {
        return title;
    }

    public int getIconResourceForSelect() {
        return iconResourceForSelect;
    }
}
