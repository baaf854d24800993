// Stand-in for Chromium's org.chromium.chrome.browser.ntp.cards.NewTabPageRecyclerView (Chromium is
// the browser host this app is built on and is not in the tree): the new tab page's list. It
// inflates the above-the-fold view from the subclass's layout.
package org.chromium.chrome.browser.ntp.cards;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import org.chromium.chrome.browser.ntp.ContextMenuManager;
import org.chromium.chrome.browser.suggestions.SuggestionsRecyclerView;
import org.chromium.chrome.browser.widget.displaystyle.UiConfig;

public abstract class NewTabPageRecyclerView extends SuggestionsRecyclerView {
    private final View mAboveTheFoldView;
    private boolean mContainsLocationBar;
    private UiConfig mUiConfig;
    private ContextMenuManager mContextMenuManager;

    public NewTabPageRecyclerView(Context context) {
        super(context);
        mAboveTheFoldView =
                LayoutInflater.from(context).inflate(getAboveTheFoldLayoutResource(), this, false);
    }

    protected abstract int getAboveTheFoldLayoutResource();

    public View getAboveTheFoldView() {
        return mAboveTheFoldView;
    }

    public void init(UiConfig uiConfig, ContextMenuManager contextMenuManager) {
        mUiConfig = uiConfig;
        mContextMenuManager = contextMenuManager;
    }

    public void setContainsLocationBar(boolean containsLocationBar) {
        mContainsLocationBar = containsLocationBar;
    }

    public boolean isFirstItemVisible() {
        return getLinearLayoutManager().findFirstVisibleItemPosition() == 0;
    }

    /** The adapter position of the first visible item, or -1 if none is laid out. */
    public int getScrollPosition() {
        return getLinearLayoutManager().findFirstVisibleItemPosition();
    }

    /**
     * While the above-the-fold view is partly scrolled off, scrolls to its top, or past the
     * search box when more than half of the box is already off.
     */
    public void snapScroll(View fakeBox, int parentHeight) {
        if (!isFirstItemVisible()) return;
        int scrolled = computeVerticalScrollOffset();
        int boxBottom = fakeBox.getBottom();
        if (scrolled <= 0 || scrolled >= boxBottom) return;
        smoothScrollBy(0, scrolled < boxBottom / 2 ? -scrolled : boxBottom - scrolled);
    }

    /** The stand-in draws no peeking card or header, so there is nothing to update. */
    public void updatePeekingCardAndHeader() {}
}
