package com.selsavan.openlms.dto;

import android.view.View;

/**
 * A row of the open-LMS navigation drawer: its icon (a drawable resource id), its name and its
 * visibility (View.VISIBLE or View.GONE). The adapter reads the fields directly.
 */
public class ObjectDrawerItem {

    public int icon;
    public String name;
    public int visibility;

    public ObjectDrawerItem(int icon, String name) {
        this(icon, name, View.VISIBLE);
    }

    public ObjectDrawerItem(int icon, String name, int visibility) {
        this.icon = icon;
        this.name = name;
        this.visibility = visibility;
    }
}
