// Stand-in for Chromium's org.chromium.chrome.browser.omnibox.LocationBarLayout (Chromium is the
// browser host this app is built on and is not in the tree): the omnibox. Entered text opens as a
// URL when it looks like one, else as a search through the app's search URL; while typing, the
// app's keyword suggestion and the typed text are offered in a list.
package org.chromium.chrome.browser.omnibox;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListPopupWindow;

import com.alrarel.browser.events.NightModeToggleEvent;

import org.chromium.chrome.R;
import org.chromium.chrome.browser.ChromeActivity;
import org.chromium.chrome.browser.HostCalls;
import org.chromium.chrome.browser.NativePage;
import org.chromium.chrome.browser.ntp.NewTabPage;
import org.chromium.chrome.browser.tab.Tab;
import org.chromium.content_public.browser.LoadUrlParams;
import org.chromium.ui.base.PageTransition;

import java.util.ArrayList;
import java.util.List;

public class LocationBarLayout extends FrameLayout implements NewTabPage.FakeboxDelegate {
    private EditText mUrlBar;
    private ListPopupWindow mSuggestionsPopup;
    private final List<OmniboxResultsAdapter.OmniboxResultItem> mSuggestions = new ArrayList<>();
    private boolean mIgnoreTextChange;

    public LocationBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mUrlBar = findViewById(R.id.url_bar);
        mUrlBar.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) dismissSuggestions();
            if (getContext() instanceof ChromeActivity) {
                ((ChromeActivity) getContext()).onUrlBarFocusChanged(hasFocus);
            }
        });
        mUrlBar.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_NULL
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                loadTypedText(mUrlBar.getText().toString());
                return true;
            }
            return false;
        });
        mUrlBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                if (!mIgnoreTextChange && mUrlBar.hasFocus()) showSuggestions(s.toString());
            }
        });
    }

    private Tab getTab() {
        return getContext() instanceof ChromeActivity
                ? ((ChromeActivity) getContext()).getActivityTab() : null;
    }

    public void setUrlBarFocus(boolean focus) {
        if (focus) {
            mUrlBar.requestFocus();
        } else {
            mUrlBar.clearFocus();
        }
    }

    @Override
    public boolean isUrlBarFocused() {
        return mUrlBar.hasFocus();
    }

    /** The new tab page's search box hands the typing (and any pasted text) to the omnibox. */
    @Override
    public void requestUrlFocusFromFakebox(String pastedText) {
        setUrlBarFocus(true);
        if (pastedText != null) {
            mUrlBar.setText(pastedText);
            mUrlBar.setSelection(pastedText.length());
        }
    }

    /** There is no voice search here (the app's page turns it off). */
    @Override
    public void startVoiceRecognition() {}

    @Override
    public boolean isCurrentPage(NativePage nativePage) {
        Tab tab = getTab();
        return tab != null && tab.getNativePage() == nativePage;
    }

    /** Shows the tab's URL while the bar is not being edited. */
    public void setUrl(String url) {
        if (mUrlBar.hasFocus()) return;
        mIgnoreTextChange = true;
        mUrlBar.setText(url);
        mIgnoreTextChange = false;
    }

    private static boolean looksLikeUrl(String text) {
        return text.contains("://") || Patterns.WEB_URL.matcher(text).matches();
    }

    /** Opens the typed text: a URL as it is, anything else as a search. */
    void loadTypedText(String text) {
        text = text.trim();
        if (text.isEmpty()) return;
        Tab tab = getTab();
        String url;
        if (looksLikeUrl(text)) {
            url = text.contains("://") ? text : "http://" + text;
        } else {
            HostCalls.onFreeFormSearch(text, tab);
            url = HostCalls.getSearchUrl(text);
            if (url == null) return;
        }
        load(url);
    }

    private void load(String url) {
        Tab tab = getTab();
        setUrlBarFocus(false);
        if (tab != null) tab.loadUrl(new LoadUrlParams(url, PageTransition.TYPED));
    }

    private void showSuggestions(String text) {
        mSuggestions.clear();
        if (!text.trim().isEmpty()) {
            OmniboxSuggestion keyword = HostCalls.getKeywordSuggestion(text);
            if (keyword != null) mSuggestions.add(new OmniboxResultsAdapter.OmniboxResultItem(keyword, text));
            boolean isUrl = looksLikeUrl(text.trim());
            String url = isUrl ? text.trim() : HostCalls.getSearchUrl(text);
            mSuggestions.add(new OmniboxResultsAdapter.OmniboxResultItem(new OmniboxSuggestion(
                    isUrl ? OmniboxSuggestion.TYPE_URL_WHAT_YOU_TYPED
                          : OmniboxSuggestion.TYPE_SEARCH_WHAT_YOU_TYPED,
                    !isUrl, 0, PageTransition.TYPED, text, null, null, null, null, null, text, url,
                    false, false), text));
        }
        if (mSuggestions.isEmpty()) {
            dismissSuggestions();
            return;
        }
        if (mSuggestionsPopup == null) {
            mSuggestionsPopup = new ListPopupWindow(getContext());
            mSuggestionsPopup.setAnchorView(this);
            mSuggestionsPopup.setModal(false);
            mSuggestionsPopup.setOnItemClickListener(
                    (parent, view, position, id) -> onSuggestionSelected(position));
        }
        mSuggestionsPopup.setAdapter(new OmniboxResultsAdapter(getContext(), new ArrayList<>(mSuggestions)));
        mSuggestionsPopup.show();
    }

    private void dismissSuggestions() {
        if (mSuggestionsPopup != null) mSuggestionsPopup.dismiss();
    }

    /** Opens a tapped suggestion; a search suggestion is reported to the app as such. */
    void onSuggestionSelected(int position) {
        OmniboxSuggestion suggestion = mSuggestions.get(position).getSuggestion();
        if (suggestion.getType() == OmniboxSuggestion.TYPE_URL_WHAT_YOU_TYPED) {
            loadTypedText(suggestion.getDisplayText());
            return;
        }
        String url = HostCalls.updateSuggestionUrlIfNeeded(suggestion, suggestion.getUrl());
        HostCalls.onAutoCompleteSuggestionSearch(suggestion, new ArrayList<>(mSuggestions), getTab());
        if (url != null) load(url);
    }

    /** Dark bar in night mode, light otherwise. */
    public void onNightModeToggled(NightModeToggleEvent event) {
        mUrlBar.setTextColor(event.isNightModeOn() ? Color.WHITE : Color.BLACK);
    }
}
