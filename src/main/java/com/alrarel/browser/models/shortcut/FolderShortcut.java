/*
 * A shortcut that is either a folder holding a category's list of shortcuts, with type 3, or a
 * single titled link with an icon, with type 4.
 */
package com.alrarel.browser.models.shortcut;

import com.alrarel.browser.ntp.shortcuts.ShortcutType;

import java.util.ArrayList;

public class FolderShortcut extends Shortcut implements ShortcutType {

    /**
     * These fields hide Shortcut's fields of the same names. getCategory, getIconUrl and
     * getShortcutType override Shortcut's getters and return these values, while inherited getters
     * such as getTitle read Shortcut's own unset fields.
     */
    private String category;
    private String url;
    private String iconUrl;
    private ArrayList<Shortcut> categoryQuicklinks;
    private int shortcutType;

    public FolderShortcut(String category, ArrayList<Shortcut> categoryQuicklinks) {
        this.category = category;
        this.categoryQuicklinks = categoryQuicklinks;
        this.shortcutType = 3;
    }

    public FolderShortcut(String title, String url, String iconUrl) {
        this.category = title;
        this.url = url;
        this.iconUrl = iconUrl;
        this.shortcutType = 4;
    }

    @Override
    public String getCategory() {
        return this.category;
    }

    public ArrayList<Shortcut> getQuicklinks() {
        return this.categoryQuicklinks;
    }

    public String getUrl() {
        return url;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public int getShortcutType() {
        return shortcutType;
    }
}
