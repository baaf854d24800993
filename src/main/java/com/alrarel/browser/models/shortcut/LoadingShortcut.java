/*
 * A Shortcut with every field left at its default, so its type is 0.
 */
package com.alrarel.browser.models.shortcut;

public class LoadingShortcut extends Shortcut {

    public LoadingShortcut() {
    }

}
