// Stand-in for Chromium's org.chromium.chrome.browser.suggestions.TileGroup (Chromium is the browser
// host this app is built on and is not in the tree): the app uses only its delegate interface.
package org.chromium.chrome.browser.suggestions;

import java.util.List;

public class TileGroup {
    /** Opens tiles and is told when they have loaded. */
    public interface Delegate {
        void openMostVisitedItem(int windowDisposition, Tile tile);

        void onLoadingComplete(List<Tile> tiles);

        void destroy();
    }
}
