// Stand-in for Chromium's org.chromium.chrome.browser.omnibox.OmniboxViewUtil (Chromium is the
// browser host this app is built on and is not in the tree).
package org.chromium.chrome.browser.omnibox;

public class OmniboxViewUtil {
    private OmniboxViewUtil() {}

    /** The text trimmed, with each line break (and the blanks around it) made one space. */
    public static String sanitizeTextForPaste(String text) {
        return text.trim().replaceAll("\\s*[\\r\\n]+\\s*", " ");
    }
}
