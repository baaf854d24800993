// Stand-in for Chromium's org.chromium.chrome.browser.compositor.layouts.content.TabContentManager
// (Chromium is the browser host this app is built on and is not in the tree): keeps a thumbnail of
// each tab for the tab switcher, drawn by pages that draw their own.
package org.chromium.chrome.browser.compositor.layouts.content;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.SparseArray;
import android.view.View;

import org.chromium.chrome.browser.NativePage;
import org.chromium.chrome.browser.tab.Tab;

public class TabContentManager {
    private final SparseArray<Bitmap> mThumbnails = new SparseArray<>();

    public void cacheTabThumbnail(Tab tab) {
        NativePage page = tab.getNativePage();
        if (!(page instanceof InvalidationAwareThumbnailProvider)) return;
        InvalidationAwareThumbnailProvider provider = (InvalidationAwareThumbnailProvider) page;
        View view = page.getView();
        if (!provider.shouldCaptureThumbnail() || view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth() / 2, view.getHeight() / 2,
                Bitmap.Config.ARGB_8888);
        provider.captureThumbnail(new Canvas(bitmap));
        mThumbnails.put(tab.getId(), bitmap);
    }

    public Bitmap getThumbnail(Tab tab) {
        return mThumbnails.get(tab.getId());
    }
}
