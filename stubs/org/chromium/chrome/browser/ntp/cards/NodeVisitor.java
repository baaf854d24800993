// Stand-in for Chromium's org.chromium.chrome.browser.ntp.cards.NodeVisitor (Chromium is the browser
// host this app is built on and is not in the tree). The app's leaves accept a visitor but do
// nothing with it, so it has no members here.
package org.chromium.chrome.browser.ntp.cards;

public interface NodeVisitor {
}
