// Stand-in for Chromium's org.chromium.chrome.browser.suggestions.SuggestionsUiDelegateImpl (Chromium
// is the browser host this app is built on and is not in the tree).
package org.chromium.chrome.browser.suggestions;

import org.chromium.base.DiscardableReferencePool;
import org.chromium.chrome.browser.NativePageHost;
import org.chromium.chrome.browser.ntp.snippets.SuggestionsSource;
import org.chromium.chrome.browser.profiles.Profile;
import org.chromium.chrome.browser.snackbar.SnackbarManager;

import java.util.ArrayList;
import java.util.List;

public class SuggestionsUiDelegateImpl implements SuggestionsUiDelegate {
    private final List<DestructionObserver> mDestructionObservers = new ArrayList<>();
    private final SuggestionsSource mSuggestionsSource;
    private final SuggestionsNavigationDelegate mNavigationDelegate;
    private final ImageFetcher mImageFetcher = new ImageFetcher();
    private boolean mIsDestroyed;

    public SuggestionsUiDelegateImpl(SuggestionsSource suggestionsSource,
            SuggestionsEventReporter eventReporter,
            SuggestionsNavigationDelegate navigationDelegate, Profile profile,
            NativePageHost host, DiscardableReferencePool referencePool,
            SnackbarManager snackbarManager) {
        mSuggestionsSource = suggestionsSource;
        mNavigationDelegate = navigationDelegate;
    }

    public SuggestionsSource getSuggestionsSource() {
        return mSuggestionsSource;
    }

    @Override
    public SuggestionsNavigationDelegate getNavigationDelegate() {
        return mNavigationDelegate;
    }

    @Override
    public ImageFetcher getImageFetcher() {
        return mImageFetcher;
    }

    @Override
    public void addDestructionObserver(DestructionObserver destructionObserver) {
        mDestructionObservers.add(destructionObserver);
    }

    /** Tells every destruction observer, once. */
    public void onDestroy() {
        if (mIsDestroyed) return;
        mIsDestroyed = true;
        for (DestructionObserver observer : new ArrayList<>(mDestructionObservers)) {
            observer.onDestroy();
        }
        mDestructionObservers.clear();
    }
}
