// Stand-in for Chromium's org.chromium.chrome.browser.ntp.NewTabPage (Chromium is the browser host
// this app is built on and is not in the tree): the new tab page that the host shows for the
// new-tab URL. The app's page extends it; the host's NativePageFactory creates it.
package org.chromium.chrome.browser.ntp;

import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;

import org.chromium.chrome.browser.NativePage;
import org.chromium.chrome.browser.compositor.layouts.content.InvalidationAwareThumbnailProvider;
import org.chromium.chrome.browser.search_engines.TemplateUrlService;

public abstract class NewTabPage implements NativePage, InvalidationAwareThumbnailProvider,
        TemplateUrlService.TemplateUrlServiceObserver {
    /** The omnibox, as the page sees it. */
    public interface FakeboxDelegate {
        boolean isUrlBarFocused();
        void requestUrlFocusFromFakebox(String pastedText);
        void startVoiceRecognition();
        boolean isCurrentPage(NativePage nativePage);
    }

    /** Told how far the page has scrolled its search box, from 0 to 1. */
    public interface OnSearchBoxScrollListener {
        void onNtpScrollChanged(float scrollPercentage);
    }

    /** True for the host's new-tab URLs: chrome://newtab and chrome-native://newtab. */
    public static boolean isNTPUrl(String url) {
        if (url == null) return false;
        Uri uri = Uri.parse(url);
        return ("chrome".equals(uri.getScheme()) || "chrome-native".equals(uri.getScheme()))
                && "newtab".equals(uri.getHost());
    }

    public abstract boolean isLoadedForTests();

    public abstract boolean isLocationBarShownInNTP();

    public abstract void getSearchBoxBounds(Rect bounds, Point translation);

    public abstract void setSearchBoxAlpha(float alpha);

    public abstract void setSearchProviderLogoAlpha(float alpha);

    public abstract void setSearchBoxScrollListener(OnSearchBoxScrollListener listener);

    public abstract void setFakeboxDelegate(FakeboxDelegate fakeboxDelegate);

    public abstract void setUrlFocusAnimationsDisabled(boolean disable);

    public abstract void setUrlFocusChangeAnimationPercent(float percent);
}
