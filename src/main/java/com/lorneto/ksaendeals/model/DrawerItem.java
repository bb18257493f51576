/*
 * Plain holder for one drawer row's texts and icon. The colour defaults to dark grey unless the
 * five-argument constructor replaces it.
 */
package com.lorneto.ksaendeals.model;

import android.graphics.Color;

/**
 * A row of the navigation drawer. The id is the action that MainTab's position mapping stands for;
 * the drawer rows themselves are told apart by position only.
 */
public class DrawerItem {
    public String title;
    public String subtitle;
    public int icon;
    public int color = Color.DKGRAY;

    public DrawerItem(String title, String subtitle, int icon, int id) {
        this.title = title;
        this.subtitle = subtitle;
        this.icon = icon;
    }

    public DrawerItem(String title, String subtitle, int icon, int id, int color) {
        // Delegates to the four-argument constructor first, so the default colour is set and then
        // overwritten.
        this(title, subtitle, icon, id);
        this.color = color;
    }
}
