// Stand-in for Chromium's org.chromium.chrome.browser.tab.TabObserver (Chromium is the browser host
// this app is built on and is not in the tree): the events of a tab. The app's observers implement
// all of them; the stand-in Tab sends the load, URL, title, shown/hidden and destroy events.
package org.chromium.chrome.browser.tab;

import android.graphics.Bitmap;
import android.view.ContextMenu;

import org.chromium.content_public.browser.LoadUrlParams;
import org.chromium.content_public.browser.WebContents;

public interface TabObserver {
    void onShown(Tab tab);
    void onHidden(Tab tab);
    void onClosingStateChanged(Tab tab, boolean closing);
    void onDestroyed(Tab tab);
    void onContentChanged(Tab tab);
    void onLoadUrl(Tab tab, LoadUrlParams params, int loadType);
    void onPageLoadStarted(Tab tab, String url);
    void onPageLoadFinished(Tab tab);
    void onPageLoadFailed(Tab tab, int errorCode);
    void onFaviconUpdated(Tab tab, Bitmap icon);
    void onTitleUpdated(Tab tab);
    void onUrlUpdated(Tab tab);
    void onSSLStateUpdated(Tab tab);
    void onCrash(Tab tab, boolean sadTabShown);
    void onWebContentsSwapped(Tab tab, boolean didStartLoad, boolean didFinishLoad);
    void onContextMenuShown(Tab tab, ContextMenu menu);
    void onContextualActionBarVisibilityChanged(Tab tab, boolean visible);
    void onLoadStarted(Tab tab, boolean toDifferentDocument);
    void onLoadStopped(Tab tab, boolean toDifferentDocument);
    void onLoadProgressChanged(Tab tab, int progress);
    void onUpdateUrl(Tab tab, String url);
    void onToggleFullscreenMode(Tab tab, boolean enable);
    void onDidStartNavigation(Tab tab, String url, boolean isInMainFrame, boolean isErrorPage,
            boolean hasCommitted);
    void onDidFinishNavigation(Tab tab, String url, boolean isInMainFrame, boolean isErrorPage,
            boolean hasCommitted, boolean isSameDocument, boolean isFragmentNavigation,
            Integer pageTransition, int errorCode, int httpStatusCode);
    void onDidFailLoad(Tab tab, boolean isProvisionalLoad, int errorCode, String description,
            String failingUrl);
    void didFirstVisuallyNonEmptyPaint(Tab tab);
    void onDidChangeThemeColor(Tab tab, int color);
    void onDidAttachInterstitialPage(Tab tab);
    void onDidDetachInterstitialPage(Tab tab);
    void onBackgroundColorChanged(Tab tab, int color);
    void webContentsCreated(Tab tab, WebContents sourceWebContents, long openerRenderProcessId,
            long openerRenderFrameId, String frameName, String targetUrl,
            WebContents newWebContents);
    void onActivityAttachmentChanged(Tab tab, boolean isAttached);
    void onInteractabilityChanged(boolean isInteractable);
}
