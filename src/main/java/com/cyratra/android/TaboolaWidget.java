/*
 * A LinearLayout that hosts a WebView, fills a bundled HTML template with its configured
 * parameters and queued commands, and loads the result. Settings come from XML attributes and
 * chained setters; reload() swaps in a fresh or reused WebView, waits until the advertising id is
 * known, then formats and loads the page. The page reports back by navigating. A custom-scheme
 * render URL carries success and height, which drive a one-time result report to listeners and
 * local broadcasts and a height resize; every other URL is treated as an item click and opened in
 * a custom tab or a browser. A visibility tracker pushes visible rectangles into the page, and
 * when a monitor app is installed a static bridge service receives registration, properties and
 * highlight messages. The static fields are shared by every instance in the process.
 */
package com.cyratra.android;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsIntent;
import android.support.customtabs.CustomTabsServiceConnection;
import android.support.customtabs.CustomTabsSession;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.cyratra.android.listener.PlacementRequestListener;
import com.cyratra.android.listener.ResponseListener;
import com.cyratra.android.listener.ViewEventListener;
import com.cyratra.android.util.AdvertisingIdHelper;
import com.cyratra.android.util.ChromeSupport;
import com.cyratra.android.util.Logger;
import com.cyratra.android.util.MonitorAppDetector;
import com.cyratra.android.util.PopupHandler;
import com.cyratra.android.util.SerializableWidget;
import com.cyratra.android.util.VisibilityTracker;
import com.cyratra.android.util.WidgetDataBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the main component of this SDK. It loads and manages the webview embedded in this layout
 * as well as loading events and injected js coming from the webview creates popups in Broswer or
 * uses "Chrome Custom Tab" if possible to reach the correct url
 */

public class TaboolaWidget extends LinearLayout implements VisibilityTracker.VisibilityListener {

    /**
     * Queued command maps; renderHtml turns each one into a push call inside the page, in list
     * order. Only reset(true) replaces the list, and addCommand appends to it.
     */
    private ArrayList<Map<String, String>> commands;
    private WebView webView;
    private Handler scrollHandler;
    private ViewTreeObserver.OnScrollChangedListener scrollListener;
    private VisibilityTracker visibilityTracker = null;
    private String placement;
    private String mode;
    private String pageUrl;
    private String pageId;
    private String pageType;
    private String targetType;
    private String publisher;
    private String optionalWidgetStyle;

    ///////////////
    // LISTENERS
    ///////////////
    private ResponseListener eventListener;
    private PlacementRequestListener adListener;
    private ViewEventListener mediationListener;

    /**
     * One map per widget holding the advertising id under "device". getCommandsString reuses this
     * same object, so the list's equals-based contains check adds it at most once.
     */
    private Map<String, String> deviceParams = new HashMap<>();

    ///////////////
    // PROPERTIES
    ///////////////
    private boolean scrollEnabled;
    private boolean autoResizeHeight;
    /**
     * Defaults to true, so a click reaches the event listener unless the setter or an XML
     * attribute turns it off.
     */
    private boolean itemClickEnabled = true;
    private String framework;
    ///////////////
    // MAX WIDGET HEIGHT
    ///////////////
    private static int maxWidgetHeight = 0;

    ///////////////
    // / Intent Service
    ///////////////
    private static Boolean bridgeEnabled = null;
    /**
     * Process-wide service instance, set only when bridgeEnabled is true; widgets register with it
     * by widgetId.
     */
    private static BridgeService bridgeService = null;

    ///////////
    // Custom Tabs
    /////////
    private CustomTabsClient customTabsClient = null;
    /**
     * Created lazily by getSession from the connected client and cleared whenever the client is
     * lost or the service is unbound.
     */
    private CustomTabsSession customTabsSession = null;
    private CustomTabsServiceConnection customTabsConnection =
            null;
    ///////////////////////////
    // INTERNAL COMPONENTS
    ///////////////////////////
    private boolean visible = false;
    /**
     * Toggled through the bridge handler; setHighlighted paints the WebView background to show the
     * state.
     */
    private boolean highlighted = false;
    /**
     * Guards the render result so each load reports it only once, whether it succeeds, fails or
     * hits a WebView error. renderHtml clears it before every load.
     */
    private boolean adResultReported = false;
    /**
     * Set when a custom tab is launched and cleared when the window becomes visible again. While
     * it is set, openChromeTab ignores further opens.
     */
    private boolean chromeTabPending = false;
    /**
     * Captured once in the constructor; it decides between a custom tab and a plain browser,
     * whether popups are handled, and whether the service is unbound.
     */
    private boolean activityContext = false;
    private boolean customTabsSupported = false;
    /**
     * True only when initWebView chose a software layer (API 11–18); resizeHeight may later drop
     * that layer once and reload.
     */
    private boolean softwareLayer = false;

    /**
     * Random per instance; it keys every call to the bridge service for this widget.
     */
    private String widgetId = UUID.randomUUID().toString();
    private String mediatedVia;


    /**
     * Shared by all widgets. Null means not fetched yet, an empty string means the id is
     * unavailable, and any other value is sent as the device command.
     */
    private static String advertisingId = null;

    /**
     * Passed to the bridge service so that it can send messages back to this widget's
     * IncomingHandler.
     */
    private Messenger messenger;
    /**
     * Maps an item's URL to its type, as reported by the last successful render; a click on a
     * tracked item is checked against it.
     */
    private HashMap<String, String> organicItems = null;

    /**
     * When true, a false return from the click handler stops the default open for any item, not
     * only for organic ones.
     */
    private boolean clickHandlerOverride = false;

    ///////////////////////////
    // CONSTRUCTORS AND INIT
    ///////////////////////////


    @SuppressLint("SetJavaScriptEnabled")
    public TaboolaWidget(Context context) {
        // Delegates with null attributes, so every XML read below falls back to its default.
        this(context, null);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @SuppressWarnings("deprecation")
    public TaboolaWidget(Context context, AttributeSet attrs) {
        // The steps below run in a fixed order: bridge setup, defaults, attributes, registration,
        // and then components, so that registration sees the placement read from the attributes.
        super(context, attrs);

        // Static and checked once, so only the first widget in the process pays for the detection.
        if (bridgeEnabled == null) {
            bridgeEnabled = MonitorAppDetector.isMonitorInstalled(context);
        }

        if(bridgeEnabled) {
            // The singleton is built with app data from the first widget that reaches this line,
            // then it connects and becomes the logger's sink.
            bridgeService = BridgeService.getInstance(WidgetDataBuilder.buildAppData(getContext()));

            messenger = new Messenger(new IncomingHandler(this));
            bridgeService.connect(getContext());

            Logger.setConnector(bridgeService);
        }

        // Custom tabs need an Activity context to launch, so both flags together gate
        // openChromeTab in openUrl.
        activityContext = getContext() instanceof Activity;
        customTabsSupported = ChromeSupport.isCustomTabsSupported(getContext());

        if (!activityContext) {
            Logger.logWarning("TaboolaSDK", "Widget should be created using Activity context if possible");
        }

        // Done early so the GPU height limit is known, or is being measured, before the first
        // render asks for a resize.
        updateMaxWidgetSize(); // maxWidgetSize may be updated in an async manner

        if (advertisingId == null) {
            // Starts caching the id in the background so that fetchAdvertisingId may later find it
            // in the cache and skip the slower update.
            AdvertisingIdHelper.cacheAdvertisingIdAsync(getContext());
        }

        setSaveEnabled(true);

        // Defaults are set before the attributes are read, so any attribute present overrides
        // them.
        commands = new ArrayList<>();
        setDefaultValues();

        // Attribute initialization
        @SuppressLint("Recycle")
        TypedArray taboolaAttributes = context.obtainStyledAttributes(attrs, R.styleable.TaboolaView, 0, 0);

        // Attributes are read in two spellings. The string setters ignore null and empty values,
        // and each boolean falls back to the current field, so the second spelling wins only when
        // it is actually set.
        setPageType(taboolaAttributes.getString(R.styleable.TaboolaView_pageType));
        setTargetType(taboolaAttributes.getString(R.styleable.TaboolaView_targetType));
        setPageUrl(taboolaAttributes.getString(R.styleable.TaboolaView_pageUrl));
        setAutoResizeHeight(taboolaAttributes.getBoolean(R.styleable.TaboolaView_autoResizeHeight, autoResizeHeight));
        setScrollEnabled(taboolaAttributes.getBoolean(R.styleable.TaboolaView_scrollEnabled, scrollEnabled));
        setItemClickEnabled(taboolaAttributes.getBoolean(R.styleable.TaboolaView_itemClickEnabled, itemClickEnabled));

        setMode(taboolaAttributes.getString(R.styleable.TaboolaView_mode));
        setPublisher(taboolaAttributes.getString(R.styleable.TaboolaView_publisher));
        setPlacement(taboolaAttributes.getString(R.styleable.TaboolaView_placement));

        setPageType(taboolaAttributes.getString(R.styleable.TaboolaView_page_type));
        setTargetType(taboolaAttributes.getString(R.styleable.TaboolaView_target_type));
        setPageUrl(taboolaAttributes.getString(R.styleable.TaboolaView_url));
        setAutoResizeHeight(taboolaAttributes.getBoolean(R.styleable.TaboolaView_auto_resize_height, autoResizeHeight));
        setScrollEnabled(taboolaAttributes.getBoolean(R.styleable.TaboolaView_scroll_enabled, scrollEnabled));
        setItemClickEnabled(taboolaAttributes.getBoolean(R.styleable.TaboolaView_item_click_enabled, itemClickEnabled));

        // Recycles the TypedArray after all reads; reading from it after this is not allowed.
        taboolaAttributes.recycle();

        if (bridgeEnabled) {
            // Runs after the attributes so that registration carries the placement from XML, or
            // the empty default.
            bridgeService.registerWidget(widgetId, placement, messenger);
        }

        this.setGravity(Gravity.CENTER);

        // Starts the visibility tracker and sets the framework and log level; no WebView exists
        // until reload is called.
        initComponents();
    }

    /**
     * Initializes loggers and taboola related components
     */
    private void initComponents() {
        // enable height layout changes
        setWillNotDraw(false);

        // initialize visibility
        visible = this.getVisibility() == View.VISIBLE;

        // The tracker reports through onVisible and onInvisible on this widget and is stopped and
        // restarted on detach and attach.
        visibilityTracker = new VisibilityTracker(this);
        visibilityTracker.setVisibilityListener((VisibilityTracker.VisibilityListener) this);
        visibilityTracker.start();

        framework = "mobile-sdk";
        // Passes 3 here, but setLogLevel pins that same level anyway when the bridge is enabled.
        setLogLevel(3);
        Logger.logDebug("TaboolaSDK", "init :: initialized basic components");
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Reads the state back after super so that visible matches what the view really holds;
        // reload does nothing while this is false.
        visible = this.getVisibility() == View.VISIBLE;
        Logger.logDebug("TaboolaSDK", "setVisibility :: visibility changed " + visibility);
    }

    /**
     * Use this for setting desired log level
     *
     * @param logLevel Optional values : [Log.VERBOSE, Log.DEBUG, Log.INFO, Log.WARN, Log.ERROR]
     */
    public void setLogLevel(int logLevel) {
        // With the bridge enabled the requested level is ignored and a fixed level 3 is used, so
        // bridge logging stays consistent.
        if (bridgeEnabled) {
            Logger.setLogLevel(3);
        } else {
            Logger.setLogLevel(logLevel);
        }
    }

    /**
     * Sets default values to start with
     */
    @SuppressWarnings("deprecation")
    private void setDefaultValues() {
        // Both pageId assignments run in sequence; only the empty string remains.
        pageId = "auto";
        pageId = "";
        pageUrl = "";
        placement = "";
        pageType = "";
        // Only targetType and autoResizeHeight get non-empty defaults; mode and publisher stay
        // unset, so validateParams fails until they are set.
        targetType = "mix";
        optionalWidgetStyle = "";
        scrollEnabled = false;
        autoResizeHeight = true;

        Logger.logDebug("TaboolaSDK", "setDefValues :: initialize fields with default values");
    }

    ///////////////////////////////
    // WEBVIEW STUFF
    ///////////////////////////////

    /**
     * Initialize Taboola WebView
     * adds default webViewClient and webChrome client from this class
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface", "SetJavaScriptEnabled",
            "AddJavascriptInterface"})
    protected void initWebView() {
        // A WebView kept by reset(false) is reused and only re-rendered. reset(true) nulls it, so
        // the next call builds a new one with these settings.
        if (webView == null) {
            // init webview
            webView = new WebView(getContext());
            webView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            webView.setBackgroundColor(Color.TRANSPARENT);
            webView.getSettings().setLoadsImagesAutomatically(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            // JavaScript and DOM storage are required because the template works by calling
            // scripts and the page reports back through URL navigation.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setAppCacheEnabled(true);
            webView.getSettings().setUseWideViewPort(true);
            // The client routes every navigation to handleUrl and reports load errors; the chrome
            // client only logs JavaScript alerts.
            webView.setWebViewClient(getWebViewClient());
            webView.setWebChromeClient(getWebChromeClient());
            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
            webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            // Cached resources are used even when stale, and the network is used only when nothing
            // is cached.
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

            // API 19 and up gets a hardware layer. API 11–18 gets a software layer and marks
            // softwareLayer, so resizeHeight can later drop it if the bitmap grows past the cache
            // limit.
            if (Build.VERSION.SDK_INT >= 19) {
                webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            } else if (Build.VERSION.SDK_INT >= 11) {
                webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                softwareLayer = true;
            }

            Logger.logDebug("TaboolaSDK", "initWebView :: initialized WebView");
        }

        // Applied on every call, so a change to scrollEnabled takes effect on the next reload even
        // when the WebView is reused.
        applyScrollSettings();

        // make sure cookies will be able to be accepted
        CookieManager.getInstance().setAcceptCookie(true);

        // Rendering only happens through fetchAdvertisingId, so without mode and publisher the
        // WebView is set up but nothing is loaded or added.
        if(validateParams()){
            fetchAdvertisingId();
        }

        if (bridgeEnabled) {
            // The interface is exposed as "htmlout", the name that onPageFinished calls to pass
            // the page's markup.
            webView.addJavascriptInterface(new JsInterface(), "htmlout");
            Logger.logDebug("TaboolaSDK", "added js interface for retrieving html content");
            reportProperties();
        }
    }

    /**
     * Renders once the advertising id is known. A cached id is stored and rendered at once, and
     * otherwise rendering waits for the async callback. Since the field is static, a later widget
     * skips the lookup.
     */
    private void fetchAdvertisingId() {
        if (advertisingId == null) {
            String cachedAdvertisingId = AdvertisingIdHelper.getCachedAdvertisingId(getContext());
            // With a cached id the field becomes non-null, so the recursive call goes straight to
            // the render branch; it recurses only once.
            if (cachedAdvertisingId != null) {
                advertisingId = cachedAdvertisingId;
                fetchAdvertisingId();
            } else {
                // Renders from the callback in both outcomes, so the page loads even without an
                // id; the empty string stops later widgets from retrying.
                AdvertisingIdHelper.updateAdvertisingIdAsync(
                        getContext(),
                        new AdvertisingIdHelper.AdvertisingIdCallback() {

                            @Override
                            public void onAdvertisingIdReceived(String advId) {
                                advertisingId = advId;
                                renderHtml();
                            }

                            @Override
                            public void onUnavailable() {
                                // Reset id to empty
                                advertisingId = "";
                                renderHtml();
                            }
                        }
                );
            }
        } else {
            // Both branches render; the id's value only affects whether getCommandsString adds the
            // device command.
            if (advertisingId.isEmpty()) {
                renderHtml();
            } else if (!advertisingId.isEmpty()){
                renderHtml();
            }
        }
    }

    /**
     * Builds the page by formatting the template and loads it with a base URL, so that relative
     * references in the template resolve against that base. It then adds the WebView as a child.
     */
    private void renderHtml() {
        String taboolaImportScriptSrc = "https://cdn.cyratra.com/mobile-sdk/init/";

        // Builds the command string first, because it is what appends the device command when an
        // id exists.
        String taboolaDataString = getCommandsString();
        // Extra data for the page includes mediatedVia, which may be null if setMediatedVia was
        // never called.
        String additionalData = WidgetDataBuilder.buildAdditionalData(getContext(), mediatedVia, "Taboola Android SDK");
        // format html template with all required Taboola variables
        String html = String.format(getHtmlTemplateFileContent(), optionalWidgetStyle, taboolaDataString, pageType, pageId, pageUrl,
                mode, placement, framework, targetType, additionalData, publisher);

        Logger.logDebug("TaboolaSDK", "initWebView :: loadDataWithBaseURL -> rendering html");
        Logger.logDebug("TaboolaSDK", "loadWebView html:\n" + html);

        // Clears the one-time result guard so that this load can report its own success or
        // failure.
        adResultReported = false;

        webView.loadDataWithBaseURL(taboolaImportScriptSrc, html, "text/html", "utf-8", null);
        // The WebView must have no parent here; reload makes sure of that by calling reset(false)
        // before initWebView.
        addView(webView);
    }

    /**
     * Loads the max widget height. If it is not available yet, it is measured asynchronously.
     */

    private void updateMaxWidgetSize() {
        // The limit is static, so once any widget has it, the others skip both the lookup and the
        // measurement.
        Logger.logDebug("TaboolaSDK", "updateMaxWidgetSize :: called");

        if (maxWidgetHeight == 0) {
            // A stored size is used at once. A result of 0 means none is stored, and the size is
            // measured asynchronously on this view.
            int newSize = WidgetSizeProvider.getMaxWidgetSize(getContext());
            if (newSize != 0) {
                maxWidgetHeight = newSize;
                return;
            }

            WidgetSizeProvider.measureMaxWidgetSize(this, new WidgetSizeProvider.SizeCallback() {
                @Override
                public void onSizeMeasured(int maxHeight) {
                    // Until this callback runs, maxWidgetHeight stays 0 and resizeHeight applies
                    // no cap.
                    maxWidgetHeight = maxHeight;
                }
            });
        }
    }

    /**
     * Applies the correct scroll settings depending on scrollEnabled property.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void applyScrollSettings() {

        // need to use "OnTouchListener" to override pointer events so we can either allow scrolling
        // inside the WebView or let them bubble to the WebView's parent (the widget itself) which
        // can then decide to scroll the WebView as part of a parent ScrollView or a ListView (if
        // it's an item in a ListView, for example)
        if (scrollEnabled) {
            // Returning false leaves every touch to the WebView, so it scrolls its own content.
            webView.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });
            // show scroll bars in case scrolling is enabled
            webView.setVerticalScrollBarEnabled(true);
        } else {
            // Consuming only ACTION_MOVE stops the WebView from scrolling itself, while taps still
            // reach it. For example, a down and an up with no move in between still produce a
            // click.
            webView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // when scrolling disabled, don't let TaboolaWidget's WebView to take over the
                    // scrolling as long as scrollEnabled is false
                    return event.getAction() == MotionEvent.ACTION_MOVE;
                }
            });
            // don't show scroll bars as long as scrolling is disabled
            webView.setVerticalScrollBarEnabled(false);
        }
        // The tag in this message differs from the method name.
        Logger.logDebug("TaboolaSDK", "checkIfNeedScroll :: scroll enabled " + scrollEnabled);
    }

    /**
     * Called when the window this belongs to is brought to the foreground or sent to background
     * we use this to detect if we opened a chrome tab and now there is a need to restore state
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        // Calls super first; the custom-tab bookkeeping below needs the new visibility value.
        super.onWindowVisibilityChanged(visibility);

        // Only the first return to visible after a tab opened fires onViewHidden; clearing the
        // flag re-arms openChromeTab.
        if (chromeTabPending && visibility == View.VISIBLE) {
            // our chrome tab was pending and the user just returned to the app
            if (mediationListener != null) {
                mediationListener.onViewHidden();
            }
            chromeTabPending = false;
        }
    }

    /**
     * Registers a pre-draw listener on the WebView whenever the layout changes
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Lays out the children through super, then logs the bounds.
        super.onLayout(changed, l, t, r, b);
        Logger.logInfo("TaboolaSDK",
                "onLayout : changed? " + String.valueOf(changed) + " l:" + l + " t:" + t + " r:" + r
                        + " b:" + b);

        // Only real size or position changes register the pre-draw hook, so a plain redraw does
        // not run afterRender or send resize notices again.
        if (changed) {
            registerPreDrawListener();
        }
    }

    /**
     * On Restore Instance, the saved state is ignored
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Passes null instead of the saved state, so nothing saved is restored, even though saving
        // is enabled in the constructor.
        super.onRestoreInstanceState(null);
        Logger.logInfo("TaboolaSDK", "View onRestoreInstaceState");
    }

    ///////////////////////////////
    // HELPER METHODS
    ///////////////////////////////

    private boolean validateParams() {
        boolean retVal = false;
        // Both mode and publisher must be non-null and non-empty; the other fields have defaults.
        if (mode == null || mode.equals("") || publisher == null || publisher.equals("")) {
            Logger.logWarning("TaboolaSDK", "Required parameters were not set");
        } else {
            retVal = true;
        }
        return retVal;
    }

    /**
     * Converts any command to a string based on its type
     *
     * @param cmd command item to convert to string
     * @return string representation of the command
     */
    private String commandMapToString(Map<String, String> cmd) {
        // Produces a JavaScript object literal with every value single-quoted, such as
        // {k:'v',n:'1'}. Values are inserted as they are, and the order follows the map's
        // iteration order.
        StringBuilder retValue = new StringBuilder();
        boolean isFirst = true;
        // The isFirst flag writes a comma before each entry except the first; an empty map yields
        // "{}".
        for (Map.Entry<String, String> currElement : cmd.entrySet()) {
            if (!isFirst) {
                retValue.append(",");
            } else {
                isFirst = false;
            }
            String cmdName = currElement.getKey();
            String cmdValue = currElement.getValue();
            // Every value is written as a quoted string, so numbers and booleans also reach the
            // page as strings.
            retValue.append(cmdName).append(":'").append(cmdValue).append("'"); // adding quotes for string values
        }
        Logger.logVerbose("TaboolaSDK", "" + " commandToString   {" + retValue.toString() + "}");
        // The braces are added only here; the builder holds just the comma-separated entries.
        return "{" + retValue.toString() + "}";
    }

    /**
     * Convert array of maps to string array of commands: ("_taboola.push(*key* = *value*)")
     *
     * @return {String} commands string
     */
    private String getCommandsString() {
        // Adds the device command only for a non-empty id; a null or unavailable id leaves the
        // commands as they are.
        if ((advertisingId != null) && !advertisingId.isEmpty()) {
            // Updates the shared map in place, so a command already in the list sees the new id
            // without being added again.
            deviceParams.put("device", advertisingId);
            if(!commands.contains(deviceParams)){
                commands.add(deviceParams);
                Logger.logDebug("TaboolaSDK", "AdvertisingId [" + advertisingId + "] added to commands");
            }
        }

        StringBuilder retVal = new StringBuilder();
        // Each map becomes one push call ending in a semicolon. For example, two commands give two
        // push statements joined with no separator.
        for (Map<String, String> currItem : commands) {
            retVal.append("_taboola.push(").append(commandMapToString(currItem)).append(");");
        }
        Logger.logVerbose("TaboolaSDK", "getCommandsString " + " " + retVal.toString());
        return retVal.toString();
    }

    /**
     * Convert dp to pixels
     *
     * @param dp {Number} dp value
     * @return pixel value {Number}
     */
    private int dpToPx(int dp) {
        // Scales by display density and rounds. For example, 300 dp at density 2.0 gives 600 px,
        // and 101 dp at 1.5 gives 151.5, which rounds to 152.
        float density = getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    ///////////////////////////////
    // LISTENERS AND CALLBACKS
    ///////////////////////////////

    /**
     * Default WebViewClient for TabolaWithWebview Component
     *
     * @return WebViewClient
     */
    protected WebViewClient getWebViewClient() {

        // Every navigation goes to handleUrl, which always returns true, so the WebView never
        // loads a link inside itself.
        WebViewClient webViewClient = new WebViewClient() {

            // Newer overload; it uses an empty URL when the request or its URL is null, and then
            // returns handleUrl's result.
            @TargetApi(21) //Build.VERSION_CODES.LOLLIPOP
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = "";
                if (request != null && request.getUrl() != null) {
                    url = request.getUrl().toString();
                }
                return handleUrl(url);
            }

            // Older overload for devices without the request-based callback.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                handleUrl(url);
                return true;
            }

            // Older error callback. The first error of a load reports failure with the description
            // to both listeners and as a failure broadcast; later errors only reach super.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Shares the guard with notifyAdResult, so an error after a render result, or a
                // render result after an error, is not reported twice.
                if (!adResultReported) {
                    adResultReported = true;
                    if (adListener != null) {
                        adListener.onSourceReady(description);
                    }
                    if (mediationListener != null) {
                        mediationListener.onTrackingStartFor(description);
                    }
                    postGlobalNotification("TABOOLA_DID_FAIL_AD", TaboolaWidget.this,
                            description);
                }
            }

            // Newer error callback; it forwards to the older overload first, which already sets
            // adResultReported.
            @TargetApi(23) //Build.VERSION_CODES.M
            @Override
            public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError error) {
                onReceivedError(view, error.getErrorCode(), error.getDescription().toString(),
                        req.getUrl().toString());
                // Runs after the forwarded call above, which has already set the guard on this
                // path.
                if (!adResultReported) {
                    adResultReported = true;

                    if (adListener != null) {
                        adListener.onSourceReady(error.getDescription().toString());
                    }
                    if (mediationListener != null) {
                        mediationListener.onTrackingStartFor(error.getDescription().toString());
                    }
                    postGlobalNotification("TABOOLA_DID_FAIL_AD", TaboolaWidget.this,
                            error.getDescription().toString());
                }
            }

            // Calls super, then refreshes the tracker and, with the bridge on, sends the markup to
            // the bridge.
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Logger.logDebug("TaboolaSDK", "onPageFinished");
                // Refreshes visibility now that content exists, so onVisible can push the
                // rectangles into the page.
                visibilityTracker.refresh();

                if (bridgeEnabled) {
                    // Calls processHTML on the "htmlout" interface added in initWebView, with the
                    // document's outer HTML.
                    webView.loadUrl("javascript:htmlout.processHTML(document.documentElement.outerHTML);");
                }
            }

        };
        Logger.logDebug("TaboolaSDK", "getWebViewClient :: initialized");
        return webViewClient;
    }

    /**
     * WebChromeClient used by TaboolaWidget's WebView Component
     * should be used only to catch JS alert functions
     *
     * @return WebChromeClient
     */
    protected WebChromeClient getWebChromeClient() {

        // Only alerts are intercepted; each message is logged and then handled by the default
        // behaviour.
        return new WebChromeClient() {

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                Logger.logDebug("TaboolaSDK", "onJsAlert :: " + message);
                // Delegates so alerts keep their default handling after logging.
                return super.onJsAlert(view, url, message, result);
            }
        };
    }

    /**
     * Handles loading url in the taboola widget webview.
     * Here you handle on render success/failure, click events, and other scenarios
     *
     * @param url
     * @return True if was able to handle the url (prevent opening it in a browser or whatever).
     */
    @SuppressWarnings("deprecation")
    private boolean handleUrl(String url) {
        // Popup URLs are opened directly from a non-Activity context. With an Activity,
        // PopupHandler may take the URL; otherwise it is opened as a normal URL.
        if (url.contains("popup.cyratra.com")) {
            if (!activityContext) {
                openUrl(url);
                return true;
            }
            if (PopupHandler.handlePopup(getContext(), url)) {
                return true;
            }
            openUrl(url);
            return true;
        }

        // Parsed once here; the render branch and the click branch both read it.
        Uri uri = Uri.parse(url);

        String scheme = uri.getScheme();
        // The custom scheme carries messages from the page instead of navigations; only the
        // onRender authority is acted on.
        if (scheme != null && scheme.equals("tbla")) {
            // Ad result event
            if (uri.getAuthority().equals("onRender")) {
                // Only the exact value "true" counts as success; a missing value or any other
                // value goes to the failure branch.
                String success = uri.getQueryParameter("success");
                if (success != null && success.equals("true")) {
                    // Replaced on every successful render, so the click checks below see only the
                    // latest items.
                    organicItems = new HashMap<>();
                    try {
                        // The items map is a JSON array of single-key objects. For example,
                        // [{"u1":"organic"},{"u2":"sponsored"}] becomes u1→organic, u2→sponsored.
                        String sItems = uri.getQueryParameter("itemsMap");
                        if (sItems != null) {
                            JSONArray jArray = new JSONArray(sItems);
                            for (int i = 0; i < jArray.length(); i++) {
                                JSONObject jObject = jArray.getJSONObject(i);
                                // objects that we are about to iterate over have one key and one value always
                                String keyString = (String) jObject.names().get(0);
                                // Only the first key of each object is read. A malformed array
                                // stops parsing at the bad entry, and the items before it are
                                // kept.
                                organicItems.put(keyString, jObject.getString(keyString));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The height is in dp; without it, or with a value that does not parse, no
                    // result is reported and no resize happens.
                    String height = uri.getQueryParameter("height");
                    if (height != null) {
                        int heightPx = -1;
                        try {
                            // A non-numeric height throws, heightPx stays -1, and the check below
                            // skips reporting.
                            heightPx = dpToPx(Integer.parseInt(height));
                        } catch (Exception e) {
                            Logger.logError("TaboolaSDK", "Unable to get widget height");
                        }
                        // Only a positive height counts. For example, height=0 from the page
                        // reports nothing, even though success was true.
                        if (heightPx > 0) {
                            // On API 19 and older, redraws are forced by scroll-driven
                            // invalidation, plus a single invalidate 3 seconds after the result.
                            if (Build.VERSION.SDK_INT <= 19) {
                                addScrollListener();
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        invalidateWebView();
                                    }
                                }, 3000);
                            }
                            // The result is reported before resizing, so success notifications go
                            // out before the resize notification.
                            notifyAdResult(true);
                            // The dp height from the page, already converted to pixels, is clamped
                            // and applied only if autoResizeHeight is set.
                            resizeHeight(heightPx);
                            Logger.logDebug("TaboolaSDK",
                                    "Ad loaded successfully. height:" + height);
                        }
                    }

                } else {
                    // We still get called with successful false
                    notifyAdResult(false);
                    Logger.logDebug("TaboolaSDK", "Failed to load ad");
                }
            }
        } else {
            // Every other URL is an item click. It opens by default, and the event listener may
            // cancel that according to the rules below.
            boolean shouldHandleClick = true;
            // If we're given a taboola event listener, pass click event to that listener
            if (getTaboolaEventListener() != null) {
                // A click counts as organic unless it is a tracked link whose target is found in
                // organicItems with a type other than "organic".
                boolean isOrganic = true;
                // Check if the click is of a non-organic item, by searching items we got from on_render
                if (url.startsWith("https://trc.cyratra.com") && organicItems != null) {
                    // The redir parameter is the lookup key, with url as the fallback. A key
                    // missing from the map makes the item non-organic.
                    String redirUrl = uri.getQueryParameter("redir");
                    if (redirUrl == null) {
                        redirUrl = uri.getQueryParameter("url"); // if redir is missing then take url as organic item search field
                    }
                    String sOrganic = organicItems.get(redirUrl);
                    // false for items which are not found in the onRender items collection
                    isOrganic = sOrganic != null && sOrganic.equals("organic");
                }
                // When item clicks are disabled, the listener is skipped entirely and the URL is
                // opened here.
                if (isItemClickEnabled()) {
                    // The listener gets the URL and the organic flag; a false return can cancel
                    // the default open, as worked out below.
                    boolean clickListenerRetVal = getTaboolaEventListener().onFlagChanged(url, isOrganic);

                    // Based on the return value of the click event handler we decide whether to
                    // continue handling the click event or not
                    if (!clickListenerRetVal) {
                        // For example: override off with a non-organic item still opens, override
                        // off with an organic item does not, and override on never opens.
                        if (clickHandlerOverride) {
                            // If click default is overridden, i.e. "clickHandlerOverride" is true,
                            // click event should not be handled regardless of click type
                            shouldHandleClick = false;
                        } else if (isOrganic) {
                            // Organic items shouldn't be handled in case handler return value is false
                            shouldHandleClick = false;
                        } else {
                            // If default is not overridden then the default click event still
                            // needs to be handled for non-organic items
                            shouldHandleClick = true;
                            Logger.logDebug("TaboolaSDK", "onItemClick: Performing default click action even though click handler returned “false”." +
                                    "Can only override default click action for organic items");
                        }
                    }
                } else {
                    Logger.logDebug("TaboolaSDK", "not using click handler, item will open externally");
                    // Opens here because the listener was bypassed.
                    openUrl(url);
                    // Already opened: the default click below must not open it again.
                    shouldHandleClick = false;
                }
            }
            // Mediation and broadcast notices go out for every click, whether or not the URL ends
            // up opened.
            if (mediationListener != null) {
                mediationListener.onViewClicked();
            }
            // Inside this method this refers to the widget; no value is attached to a click
            // broadcast.
            postGlobalNotification("TABOOLA_ITEM_DID_CLICK", this, null);

            // With no event listener, this stays true and every click opens.
            if (shouldHandleClick) {
                openUrl(url);
            }
        }
        return true;
    }

    /**
     * Reports a render result at most once per load. onRequest carries the widget on success,
     * while onSourceReady and onTrackingStartFor carry a fixed message on failure.
     */
    private void notifyAdResult(boolean adLoadedSuccess) {
        // The same guard used by the error callbacks, so whichever outcome comes first wins until
        // the next renderHtml.
        if (!adResultReported) {
            adResultReported = true;
            if (adListener != null) {
                if (adLoadedSuccess) {
                    adListener.onRequest(this);
                } else {
                    adListener.onSourceReady("No ads sent");
                }
            }
            if (mediationListener != null) {
                if (adLoadedSuccess) {
                    mediationListener.onTrackingStart();
                } else {
                    mediationListener.onTrackingStartFor("No ads sent");
                }
            }
            // Broadcasts the success or failure notice without a value, so the failure case
            // attaches a null string extra.
            postGlobalNotification(
                    adLoadedSuccess ? "TABOOLA_DID_RECEIVE_AD" : "TABOOLA_DID_FAIL_AD",
                    this,
                    null);
        }
    }

    /**
     * On resize event
     */
    private void resizeHeight(int heightPx) {
        // Does nothing when auto resize is off, so no resize notice or layer change happens in
        // that case.
        if (autoResizeHeight) {
            // 0 until the max size is measured; no limit is known then.
            if (maxWidgetHeight > 0 && heightPx > maxWidgetHeight) {
                heightPx = maxWidgetHeight;
                Logger.logDebug("TaboolaSDK",
                        "Ad height exceeds max dimensions supported by the GPU. Using max available " + maxWidgetHeight + " px");
            }
            // Existing layout params keep their width and only the height changes; a widget
            // without params gets full width.
            ViewGroup.LayoutParams params = getLayoutParams();
            if (params != null) {
                params.height = heightPx;
            } else {
                params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightPx);
            }
            // Setting the params requests a new layout, which triggers onLayout and the pre-draw
            // resize notice.
            setLayoutParams(params);
            Logger.logDebug("TaboolaSDK", "resized widget height to " + heightPx + " px");
            // Reports the current laid-out height, which the new params have not yet updated at
            // this point.
            postGlobalNotification("TABOOLA_VIEW_RESIZED", this, getHeight());
            if (getTaboolaEventListener() != null) {
                getTaboolaEventListener().onPlacementUpdated(this, getHeight());
            }

            // Drops a software layer once, when the bitmap would exceed the drawing cache.
            // Clearing softwareLayer first stops the reload from repeating this on the next
            // resize.
            if (softwareLayer && isBitmapTooLarge(heightPx) && Build.VERSION.SDK_INT >= 11) {
                webView.setLayerType(View.LAYER_TYPE_NONE, null);
                softwareLayer = false;
                reload();
            }
        }
    }

    /**
     * Estimates the size of an ARGB bitmap at screen width times the given height and compares it
     * with the scaled maximum drawing-cache size.
     */
    private boolean isBitmapTooLarge(int heightPx) {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        // For example, 1080 px wide by 2000 px high at 4 bytes per pixel gives 8,640,000 bytes.
        long bmpSize = metrics.widthPixels * heightPx * 4; //4 bytes per pixel

        // This limit is what decides, in resizeHeight, whether the software layer is dropped.
        long maxCache = ViewConfiguration.get(getContext()).getScaledMaximumDrawingCacheSize();

        return bmpSize > maxCache;
    }

    /////////////////
    // NOTIFICATIONS
    /////////////////

    /**
     * Posts a notification that something happened in the widget life cycle
     *
     * @param message        describes what happened, i.e. TABOOLA_VIEW_RESIZED
     * @param taboolaWidget the widget in which the behaviour occurred
     * @param value          optional value associated with the message
     */
    private void postGlobalNotification(String message, TaboolaWidget taboolaWidget, Object value) {
        // Sent through LocalBroadcastManager, so only receivers in this app's process registered
        // for this action see it.
        Intent intent = new Intent("com.cyratra.android.GLOBAL_NOTIFICATIONS_KEY");
        intent.putExtra("GLOBAL_NOTIFICATIONS_MESSAGES_KEY", message);

        // Pass out the related widget so listeners know which widget the notification occured on
        SerializableWidget taboolaSerializable = new SerializableWidget();
        // The widget is wrapped so that it fits in a serializable extra and receivers can tell
        // which widget sent the notice.
        taboolaSerializable.setWidget(taboolaWidget);
        intent.putExtra("GLOBAL_NOTIFICATIONS_WIDGET_KEY", taboolaSerializable);

        // Only two messages carry a value. The resize notice needs an Integer, and a null or other
        // type would fail the unboxing cast; the failure notice takes a String, which may be null.
        // Other messages ignore the value.
        switch (message) {
            case "TABOOLA_VIEW_RESIZED":
                intent.putExtra("GLOBAL_NOTIFICATIONS_VALUE_KEY", ((Integer) value).intValue());
                break;
            case "TABOOLA_DID_FAIL_AD":
                intent.putExtra("GLOBAL_NOTIFICATIONS_VALUE_KEY", (String) value);
                break;
        }

        // Sends synchronously to local receivers, then logs the message.
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        Logger.logDebug("TaboolaSDK", "post global notification " + message);
    }

    ///////////////////////////////
    // INTERNAL BROWSERS AND TABS
    ///////////////////////////////

    /**
     * Binds the custom tabs service and warms up the client if it is already connected.
     */
    private void bindCustomTabsService() {
        // Binding happens on each attach and is undone in onDetachedFromWindow. A bind failure is
        // logged, and links then open without a session.
        try {
            // The client field is set and cleared only from these callbacks, which arrive after
            // binding, so it may still be null when first read.
            customTabsConnection = new CustomTabsServiceConnection() {
                @Override
                public void onServiceDisconnected(ComponentName name) {
                    customTabsClient = null;
                }

                @Override
                public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
                    customTabsClient = client;
                }
            };
            // binds service
            CustomTabsClient.bindCustomTabsService(getContext(), "com.android.chrome", customTabsConnection);
        } catch (Exception e) {
            Logger.logError("TaboolaSDK", "initComponent :: failed bind custom tab service : " + e.toString());
        }

        // Warm-up runs only if a client from an earlier connection is still set at this point.
        if (customTabsClient != null) {
            // warmup a new session
            customTabsClient.warmup(0L);
        }
    }

    /**
     * Undoes bindCustomTabsService; every custom-tab field is cleared so the next attach starts
     * fresh.
     */
    private void unbindCustomTabsService() {
        if (customTabsConnection != null) {
            // An unbind is attempted only with an Activity context; any failure is logged and the
            // fields are cleared anyway.
            if (activityContext) {
                try {
                    getContext().unbindService(customTabsConnection);
                } catch (Exception e) {
                    Logger.logError("TaboolaSDK", "unbindCustomTabsService :: failed to unbind custom tab service : " + e.toString());
                }
            }
            customTabsConnection = null;
            customTabsSession = null;
            customTabsClient = null;
        }
    }

    /**
     * Returns null when no client is connected, and otherwise creates one session and reuses it
     * until unbind or disconnect.
     */
    private CustomTabsSession getSession() {
        if (customTabsClient == null) {
            customTabsSession = null;
        } else if (customTabsSession == null) {
            // If no session available, recreate one
            customTabsSession = customTabsClient.newSession(null);
        }
        return customTabsSession;
    }

    /**
     * Opens the destination URL in a browser/appview/new tab. In a new tab if possible.
     *
     * @param url destination URL
     */
    private void openUrl(String url) {
        // Any exception from launching, such as no activity handling the intent, is logged and the
        // click is dropped.
        try {
            // A custom tab needs both support on the device and an Activity context; otherwise the
            // default browser is used.
            if (customTabsSupported && activityContext) {
                openChromeTab(url);
            } else {
                openNativeBrowser(url);
            }
        } catch (Exception e) {
            Logger.logError("TaboolaSDK", "openUrlInTabsOrBrowser :: failed to open url " + e.toString());
        }
    }

    /**
     * Opens the URL in Chrome custom tabs
     *
     * @param url destination URL
     */
    private void openChromeTab(String url) {
        // While a tab is pending, further clicks do nothing until onWindowVisibilityChanged sees
        // the app again.
        if (!chromeTabPending) {
            if (mediationListener != null) {
                mediationListener.onViewAvailable();
            }
            Logger.logDebug("TaboolaSDK", "openChromeTab :: opening ad in a ChromeTab");

            // The flag is set before launching, so onWindowVisibilityChanged can fire onViewHidden
            // when the user comes back.
            chromeTabPending = true;
            // The session may be null when no client is connected; the builder is given whatever
            // getSession returns.
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder(getSession());

            CustomTabsIntent customTabsIntent = builder.build();
            customTabsIntent.launchUrl(getContext(), Uri.parse(url));
        }
    }

    /**
     * Open the URL in native browser
     *
     * @param url destination URL
     */
    private void openNativeBrowser(String url) {
        // The mediation listener is told before the intent starts, even if starting it later
        // throws.
        if (mediationListener != null) {
            mediationListener.onBrowserOpened();
        }
        Logger.logDebug("TaboolaSDK", "openNativeBrowser :: opening add");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

        // Starting an activity from a context that is not an Activity requires the new-task flag
        // on Android.
        if (!activityContext) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            Logger.logDebug(
                    "TaboolaSDK",
                    "Widget is not using Activity context, so browser will be opened with Intent.FLAG_ACTIVITY_NEW_TASK flag"
            );
        }

        // Throws if no app can handle the VIEW intent; openUrl catches and logs that.
        getContext().startActivity(intent);
    }

    public String getOptionalWidgetStyle() {
        return this.optionalWidgetStyle;
    }

    /**
     * Sent to the page through the additional data on the next render and reported to the bridge
     * as MediatedVia.
     */
    public TaboolaWidget setMediatedVia(String mediatedVia) {
        this.mediatedVia = mediatedVia;
        return this;
    }

    public String getPublisher() {
        return publisher;
    }

    ///////////////////////////////
    // GETTERS AND SETTERS
    ///////////////////////////////
    public TaboolaWidget setPublisher(String newPub) {
        // Null or empty values are ignored, so setters cannot clear a field back to unset;
        // reset(true) is the only way to do that. The same holds for every string setter below.
        if (newPub == null || newPub.isEmpty()) {
            return this;
        }
        this.publisher = newPub;
        return this;
    }

    public String getMode() {
        return mode;
    }

    /**
     * Mode is one of the two values validateParams requires before anything renders.
     */
    public TaboolaWidget setMode(String newMode) {
        if (newMode == null || newMode.isEmpty()) {
            return this;
        }
        this.mode = newMode;
        return this;
    }

    public String getPlacement() {
        return placement;
    }

    /**
     * Like the other string setters it ignores null and empty, and it also updates the bridge
     * registration with the new placement.
     */
    public TaboolaWidget setPlacement(String newPlacement) {
        if (newPlacement == null || newPlacement.isEmpty()) {
            return this;
        }
        this.placement = newPlacement;

        // The bridge learns a new placement at once; the page gets it only on the next render.
        if (bridgeEnabled) {
            bridgeService.updatePlacement(widgetId, placement);
        }
        return this;
    }

    public String getPageType() {
        return pageType;
    }

    public TaboolaWidget setPageType(String newPageType) {
        if (newPageType == null || newPageType.isEmpty()) {
            return this;
        }
        this.pageType = newPageType;
        return this;
    }

    public String getTargetType() {
        return targetType;
    }

    public TaboolaWidget setTargetType(String newTargetType) {
        if (newTargetType == null || newTargetType.isEmpty()) {
            return this;
        }
        this.targetType = newTargetType;
        return this;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public TaboolaWidget setPageUrl(String newPageUrl) {
        if (newPageUrl == null || newPageUrl.isEmpty()) {
            return this;
        }
        this.pageUrl = newPageUrl;
        return this;
    }

    public String getPageId() {
        return pageId;
    }


    /**
     * Returns the listener consulted for clicks and resize notices; the shown code sets it
     * nowhere.
     */
    public ResponseListener getTaboolaEventListener() {
        return eventListener;
    }

    public TaboolaWidget setMediationEventListener(ViewEventListener mediationEventListener) {
        this.mediationListener = mediationEventListener;
        return this;
    }

    /**
     * Takes effect through applyScrollSettings on the next reload.
     */
    public TaboolaWidget setScrollEnabled(boolean isScrollEnabled) {
        this.scrollEnabled = isScrollEnabled;
        return this;
    }

    /**
     * Read when the render result arrives; turning it off stops both the resize and the layer
     * change.
     */
    public TaboolaWidget setAutoResizeHeight(boolean shouldAutoResizeHeight) {
        this.autoResizeHeight = shouldAutoResizeHeight;
        return this;
    }

    @Deprecated
    public boolean isItemClickEnabled() {
        return itemClickEnabled;
    }

    /**
     * Read in handleUrl for each click; when false, items open directly and the listener is
     * skipped.
     */
    @Deprecated
    public void setItemClickEnabled(boolean mIsItemClickEnabled) {
        this.itemClickEnabled = mIsItemClickEnabled;
    }

    private boolean isHighlighted() {
        return highlighted;
    }

    /**
     * Requires an existing WebView; it is called only from the bridge handler after a message
     * arrives.
     */
    private void setHighlighted(boolean isHighlighted) {
        highlighted = isHighlighted;
        if (isHighlighted) {
            webView.setBackgroundColor(Color.GREEN);
        } else {
            webView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Renders only while the widget is visible. It detaches any existing WebView first, so that
     * renderHtml can add it back without a second parent.
     */
    public TaboolaWidget reload() {
        Logger.logDebug("TaboolaSDK", "publisher[" + publisher + "] mode[" + mode + "] placement[" + placement
                + "] pageType[" + pageType + "] pageUrl[" + pageUrl + "] ");
        // An invisible widget ignores reload; it has to be called again after it becomes visible.
        if (visible) {
            reset(false);
            initWebView();
        }
        return this;
    }

    /**
     * Removes the WebView from whatever parent holds it, while keeping the WebView object itself.
     */
    private void removeWebView() {
        if (webView != null) {
            // The parent is cast to ViewGroup because a View can only be removed through its
            // parent.
            @SuppressWarnings("ConstantConditions")
            ViewGroup v = ((ViewGroup) webView.getParent());
            if (v != null) {
                v.removeView(webView);
            }
        }
    }

    /**
     * Removes current WebView and optionally resets all data parameters in this component
     */
    private void reset(boolean shouldResetData) {
        // Always detaches the WebView; full reset also clears commands, restores defaults and
        // drops the WebView so the next init builds a new one.
        removeWebView();
        if (shouldResetData) {
            commands = new ArrayList<>();
            setDefaultValues();
            // Nulling the WebView makes initWebView create and configure a new one.
            webView = null;
        }
    }

    ///////////////////////////////
    // MINI TEMPLATE/PARAMS STUFF
    ///////////////////////////////

    /**
     * @return template.html file string content
     */
    private String getHtmlTemplateFileContent() {
        // Reads the bundled template asset whole; on error, or when the content is empty, the
        // empty string is returned.
        String fileContent = "";

        try {
            // The template is read again on every render; nothing is cached.
            AssetManager am = getContext().getAssets();
            InputStream inputStream = am.open("template.html");

            // Sizes the buffer from available() and fills it with a single read before closing the
            // stream.
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();

            // initialize fileContent
            fileContent = new String(buffer);
            // Treats null or zero-length content as the empty string.
            if (TextUtils.isEmpty(fileContent)) {
                fileContent = "";
            }
        } catch (IOException e) {
            Logger.logError("TaboolaSDK", "getHtmlTemplateFileContent :: error opening template file " + e.toString());
            fileContent = "";
        }
        return fileContent;
    }

    /**
     * The map is stored as given and rendered on the next load; commands added after a render
     * appear only after reload.
     */
    public void addCommand(HashMap<String, String> arrCommands) {
        commands.add(arrCommands);
    }

    ///////////////////////////////////////////
    /// Offscreen WebView caching//////////////
    ///////////////////////////////////////////

    public void invalidateWebView() {
        // Posts the invalidate to the WebView's queue so it runs on the UI thread after pending
        // work.
        if (webView != null) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again because reset(true) may null the field between posting and
                    // running.
                    if (webView != null) {
                        webView.invalidate();
                        Logger.logVerbose("TaboolaSDK", "invalidateWebView executed");
                    }
                }
            });
        }
    }

    /**
     * Removes the scroll listener
     */
    private void removeScrollListener() {
        // Unregisters the current scroll listener from this view's tree observer.
        getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
    }

    /**
     * Debounces scroll events so that a burst schedules one pair of invalidations at a time.
     */
    private boolean scrollPending = false;

    /**
     * Installs one scroll listener that forces WebView redraws after scrolling; it is used on API
     * 19 and older.
     */
    private void addScrollListener() {
        // Removes the old listener first, so repeated successful renders do not stack listeners.
        removeScrollListener();

        if (scrollHandler == null) {
            scrollHandler = new Handler();
        }

        // Runs 500 ms after the first scroll, redraws and re-arms the debounce.
        final Runnable shortScrollRunnable = new Runnable() {
            @Override
            public void run() {
                scrollPending = false;
                invalidateWebView();
            }
        };

        // A later redraw 5 seconds after the first scroll; it does not touch the debounce flag.
        final Runnable longScrollRunnable = new Runnable() {
            @Override
            public void run() {
                invalidateWebView();
            }
        };

        // Fires on every scroll in the tree but schedules work only when nothing is pending. For
        // example, scrolls at 0 ms and 200 ms schedule one pair, and a scroll at 600 ms schedules
        // another.
        scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if (!scrollPending) {
                    scrollPending = true;
                    if (scrollHandler != null) {
                        scrollHandler.postDelayed(shortScrollRunnable, 500);
                        // Both delays start from the first scroll of a burst, not the last.
                        scrollHandler.postDelayed(longScrollRunnable, 5000);
                    }
                }
            }
        };

        // Registered on this view's observer, which also reports scrolls of ancestor containers.
        getViewTreeObserver().addOnScrollChangedListener(scrollListener);
    }

    /**
     * Adds a one-shot hook that runs at the next draw of the WebView after a layout change.
     */
    public void registerPreDrawListener() {
        if (webView != null) {
            webView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                @Override
                public boolean onPreDraw() {
                    // Calls the page's afterRender half a second later, once the new layout has
                    // settled.
                    evaluateJsDelayed("afterRender();", 500);
                    if (eventListener != null) {
                        eventListener.onPlacementUpdated(TaboolaWidget.this, getHeight());
                    }
                    postGlobalNotification("TABOOLA_VIEW_RESIZED", TaboolaWidget.this, getHeight());
                    // Removes itself inside the callback so it runs once per layout change.
                    webView.getViewTreeObserver().removeOnPreDrawListener(this);
                    // Returning false cancels this one draw pass.
                    return false;
                }
            });
        }
    }

    /**
     * Pairs with onDetachedFromWindow: it rebinds custom tabs, restarts tracking and marks the
     * widget attached on the bridge.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Logger.logDebug("TaboolaSDK", "onDetachedFromWindow");

        // Rebinds on every attach because detaching unbinds and clears the client.
        bindCustomTabsService();

        // Detaching stops the tracker, so it starts again here.
        visibilityTracker.start();

        // Checks the static service rather than bridgeEnabled; the service is non-null only when
        // the bridge was enabled.
        if (bridgeService != null) {
            bridgeService.onWidgetAttached(widgetId);
        }
    }

    /**
     * Stops tracking, unbinds custom tabs and marks the widget detached on the bridge.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Logger.logDebug("TaboolaSDK", "onDetachedFromWindow");

        // Stops visibility callbacks while the view is off screen; onAttachedToWindow starts them
        // again.
        visibilityTracker.stop();

        unbindCustomTabsService();

        if (bridgeService != null) {
            bridgeService.onWidgetDetached(widgetId);
        }
    }

    ///////////////////////////////////////////
    /// VisibilityTracker & IntersectionObserver support
    //////////////////////////////////////////
    @Override
    public void onVisible(String rectsJson) {
        // Wraps the tracker's JSON in a push call so the page's script receives the visible
        // rectangles.
        String taboolaPushString = "_taboola.push(" + rectsJson + ");";
        Logger.logDebug("TaboolaSDK", "Taboola visible");
        Logger.logDebug("TaboolaSDK", taboolaPushString);
        // Delayed by 200 ms and skipped if no WebView exists when this is called.
        evaluateJsDelayed(taboolaPushString, 200L);
    }

    /**
     * Only logged; nothing is pushed into the page when the widget leaves the screen.
     */
    @Override
    public void onInvisible() {
        Logger.logDebug("TaboolaSDK", "Taboola invisible");
    }

    /**
     * Runs the script after the delay on the thread that calls this, which needs a Looper. API 19
     * and up evaluates directly, and older versions load a javascript: URL.
     */
    private void evaluateJsDelayed(final String func, long delay) {
        if (webView != null) {
            // The WebView is checked only when scheduling; the runnable uses whatever the field
            // holds when it runs.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (Build.VERSION.SDK_INT >= 19) {
                        webView.evaluateJavascript(func, null);
                    } else {
                        webView.loadUrl("javascript:" + func);
                    }
                }
            }, delay);
        }
    }

    /////////////////////////////
    // Bridge service message handler and javascript interface
    /////////////////////////////
    private static class IncomingHandler extends Handler {
        /**
         * A weak reference, so the handler held by the Messenger given to the static bridge
         * service does not keep the widget reachable.
         */
        private final WeakReference<TaboolaWidget> widgetRef;

        IncomingHandler(TaboolaWidget widget) {
            widgetRef = new WeakReference<>(widget);
        }

        /**
         * Messages that arrive after the widget has been collected are ignored.
         */
        @Override
        public void handleMessage(Message msg) {
            TaboolaWidget widget = widgetRef.get();

            switch (msg.what) {
                // Message code 211 flips the highlight; every other code is ignored.
                case 211:
                    if (widget != null){
                        widget.setHighlighted(!widget.isHighlighted());
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private class JsInterface {

    }

    /**
     * Sends a sorted snapshot of the configuration and commands to the bridge; it is called from
     * initWebView only when the bridge is enabled.
     */
    private void reportProperties() {
        // The TreeMap orders keys alphabetically, so the bridge receives the properties in a
        // stable order.
        TreeMap<String, String> properties = new TreeMap<>();

        properties.put("PageId", pageId);
        properties.put("PageType", this.pageType);
        properties.put("PageUrl", this.pageUrl);
        properties.put("Placement", placement);
        properties.put("Mode", mode);
        properties.put("TargetType", targetType);
        properties.put("WidgetStyle", optionalWidgetStyle);
        properties.put("Publisher", this.publisher);
        properties.put("Framework", framework);
        properties.put("MediatedVia", mediatedVia);
        properties.put("IsItemClickEnabled", String.valueOf(itemClickEnabled));
        properties.put("IsScrollEnabled", String.valueOf(scrollEnabled));

        // Flattens each command under its index. For example, command 0 {a=1} becomes the key
        // "Command0: a" with value "1"; a later command with the same key gets a different prefix.
        for (int i = 0; i < commands.size(); i++) {
            String commandPrefix = "Command" + i + ": ";

            Map<String, String> currentCommand = commands.get(i);

            for (Map.Entry<String, String> currentProperty : currentCommand.entrySet()) {
                properties.put(commandPrefix + currentProperty.getKey(), currentProperty.getValue());
            }
        }

        // Uses the static service directly, so this must run only when the bridge is enabled.
        bridgeService.reportProperties(widgetId, properties);
    }

}
