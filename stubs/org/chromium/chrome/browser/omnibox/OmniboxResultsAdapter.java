// Stand-in for Chromium's org.chromium.chrome.browser.omnibox.OmniboxResultsAdapter (Chromium is the
// browser host this app is built on and is not in the tree): the omnibox's suggestion list, one
// text line per suggestion.
package org.chromium.chrome.browser.omnibox;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class OmniboxResultsAdapter extends BaseAdapter {
    /** A suggestion and the text it was made for. */
    public static class OmniboxResultItem {
        private final OmniboxSuggestion mSuggestion;
        private final String mMatchedQuery;

        public OmniboxResultItem(OmniboxSuggestion suggestion, String matchedQuery) {
            mSuggestion = suggestion;
            mMatchedQuery = matchedQuery;
        }

        public OmniboxSuggestion getSuggestion() {
            return mSuggestion;
        }
    }

    private final Context mContext;
    private final List<OmniboxResultItem> mItems;

    public OmniboxResultsAdapter(Context context, List<OmniboxResultItem> items) {
        mContext = context;
        mItems = items;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public OmniboxResultItem getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
        int padding = (int) (12 * mContext.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setText(mItems.get(position).getSuggestion().getDisplayText());
        return view;
    }
}
