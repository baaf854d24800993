package com.alrarel.browser.ntp.shortcuts;

/**
 * These values are used as RecyclerView view types; ShortcutsAdapter builds holders only for LINK
 * and HEADER.
 */
public interface ShortcutType {
    // Regular link shortcut
    int LINK = 0;

    // Shortcut category header
    int HEADER = 1;

    // Action shortcut
    int ACTION = 2;

    // Folder shortcut
    int FOLDER = 3;

    // Default shortcut
    int DEFAULT = 4;

    // Returns one of the shortcut types above
    int getShortcutType();
}
