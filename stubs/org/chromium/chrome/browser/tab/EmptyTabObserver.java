// Stand-in for Chromium's org.chromium.chrome.browser.tab.EmptyTabObserver (Chromium is the browser
// host this app is built on and is not in the tree): a TabObserver that ignores every event, for
// observers that override only some.
package org.chromium.chrome.browser.tab;

import android.graphics.Bitmap;
import android.view.ContextMenu;

import org.chromium.content_public.browser.LoadUrlParams;
import org.chromium.content_public.browser.WebContents;

public class EmptyTabObserver implements TabObserver {
    @Override
    public void onShown(Tab tab) {}

    @Override
    public void onHidden(Tab tab) {}

    @Override
    public void onClosingStateChanged(Tab tab, boolean closing) {}

    @Override
    public void onDestroyed(Tab tab) {}

    @Override
    public void onContentChanged(Tab tab) {}

    @Override
    public void onLoadUrl(Tab tab, LoadUrlParams params, int loadType) {}

    @Override
    public void onPageLoadStarted(Tab tab, String url) {}

    @Override
    public void onPageLoadFinished(Tab tab) {}

    @Override
    public void onPageLoadFailed(Tab tab, int errorCode) {}

    @Override
    public void onFaviconUpdated(Tab tab, Bitmap icon) {}

    @Override
    public void onTitleUpdated(Tab tab) {}

    @Override
    public void onUrlUpdated(Tab tab) {}

    @Override
    public void onSSLStateUpdated(Tab tab) {}

    @Override
    public void onCrash(Tab tab, boolean sadTabShown) {}

    @Override
    public void onWebContentsSwapped(Tab tab, boolean didStartLoad, boolean didFinishLoad) {}

    @Override
    public void onContextMenuShown(Tab tab, ContextMenu menu) {}

    @Override
    public void onContextualActionBarVisibilityChanged(Tab tab, boolean visible) {}

    @Override
    public void onLoadStarted(Tab tab, boolean toDifferentDocument) {}

    @Override
    public void onLoadStopped(Tab tab, boolean toDifferentDocument) {}

    @Override
    public void onLoadProgressChanged(Tab tab, int progress) {}

    @Override
    public void onUpdateUrl(Tab tab, String url) {}

    @Override
    public void onToggleFullscreenMode(Tab tab, boolean enable) {}

    @Override
    public void onDidStartNavigation(Tab tab, String url, boolean isInMainFrame, boolean isErrorPage, boolean hasCommitted) {}

    @Override
    public void onDidFinishNavigation(Tab tab, String url, boolean isInMainFrame, boolean isErrorPage, boolean hasCommitted, boolean isSameDocument, boolean isFragmentNavigation, Integer pageTransition, int errorCode, int httpStatusCode) {}

    @Override
    public void onDidFailLoad(Tab tab, boolean isProvisionalLoad, int errorCode, String description, String failingUrl) {}

    @Override
    public void didFirstVisuallyNonEmptyPaint(Tab tab) {}

    @Override
    public void onDidChangeThemeColor(Tab tab, int color) {}

    @Override
    public void onDidAttachInterstitialPage(Tab tab) {}

    @Override
    public void onDidDetachInterstitialPage(Tab tab) {}

    @Override
    public void onBackgroundColorChanged(Tab tab, int color) {}

    @Override
    public void webContentsCreated(Tab tab, WebContents sourceWebContents, long openerRenderProcessId, long openerRenderFrameId, String frameName, String targetUrl, WebContents newWebContents) {}

    @Override
    public void onActivityAttachmentChanged(Tab tab, boolean isAttached) {}

    @Override
    public void onInteractabilityChanged(boolean isInteractable) {}
}
