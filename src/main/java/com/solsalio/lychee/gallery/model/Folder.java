/*
 * Holds a folder name with a public checked flag that starts true.
 */
package com.solsalio.lychee.gallery.model;

/**
 * A folder name
 * 
 */
public class Folder {

    private final String name;

    public boolean checked;

    public Folder(String name) {
        this.name = name;
        checked = true;
    }

    public String getName() {
        return name;
    }
}
