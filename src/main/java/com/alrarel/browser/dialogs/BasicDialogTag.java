/*
 * Names each basic dialog and gives it a priority used to order the tags from highest to lowest.
 */
package com.alrarel.browser.dialogs;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public enum BasicDialogTag {
    DEFAULT_BROWSER(10),
    UNSET_DEFAULT_BROWSER(10),
    RECHARGE_LOCKED(10),
    ACCOUNT_COMPLETE(10),
    CHUNKY_DIALOG(10),
    POINT_BOOST_INFO(10),
    SMS_PERMISSIONS(10),
    ;

    int priority;

    BasicDialogTag(int p) {
        priority = p;
    }

    public static List<BasicDialogTag> getTagsDescendingPriority() {
        List<BasicDialogTag> tags = Arrays.asList(BasicDialogTag.values());
        // Higher priority sorts first. With every tag at 10, the stable sort keeps declaration
        // order, so DEFAULT_BROWSER comes first.
        Collections.sort(tags, (a, b) -> (b.priority - a.priority));
        return tags;
    }
}
