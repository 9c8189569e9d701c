/*
 * A tab label with a public active flag that every new item starts true.
 */
package com.solsalio.lychee.browser.model;

public class TabItem {
    public boolean active;
    private final String title;

    public TabItem(String title) {
        this.title = title;
        this.active = true;
    }

    public String getTitle() {
        return title;
    }
}
