// Stand-in for Chromium's org.chromium.chrome.browser.suggestions.TileGroupDelegateImpl (Chromium is
// the browser host this app is built on and is not in the tree).
package org.chromium.chrome.browser.suggestions;

import org.chromium.chrome.browser.ChromeActivity;
import org.chromium.chrome.browser.profiles.Profile;
import org.chromium.chrome.browser.snackbar.SnackbarManager;
import org.chromium.content_public.browser.LoadUrlParams;
import org.chromium.ui.base.PageTransition;

import java.util.List;

public class TileGroupDelegateImpl implements TileGroup.Delegate {
    private final SuggestionsNavigationDelegate mNavigationDelegate;
    private boolean mIsDestroyed;

    public TileGroupDelegateImpl(ChromeActivity activity, Profile profile,
            SuggestionsNavigationDelegate navigationDelegate, SnackbarManager snackbarManager) {
        mNavigationDelegate = navigationDelegate;
    }

    @Override
    public void openMostVisitedItem(int windowDisposition, Tile tile) {
        assert !mIsDestroyed;
        mNavigationDelegate.openUrl(windowDisposition, new LoadUrlParams(tile.getUrl(), PageTransition.LINK));
    }

    @Override
    public void onLoadingComplete(List<Tile> tiles) {}

    @Override
    public void destroy() {
        mIsDestroyed = true;
    }
}
