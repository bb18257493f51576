/*
 * Plain holder for one store: its id, its display name and whether the user marked it as a
 * favourite.
 */
package com.lorneto.ksaendeals.model;

/**
 * A store of the stores grid.
 */
public class Banner {
    public String id;
    public String name;
    public boolean favorite;

    public Banner(String id, String name) {
        this.id = id;
        this.name = name;
    }
}
