package com.alrarel.browser.customviews;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v7.widget.AppCompatSpinner;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.chromium.base.ContextUtils;

/**
 * Extension of AppCompatSpinner that allows you to bind a string key against
 * the selected value. Bind keys and values together using the provided KeyViewSpinner.Adapter or as a List<Pair<String,T>>.
 * <p>
 * Given a normal Key-Value map:    "hello" -> "bonjour"
 * You can view what is shown by the   "bonjour"
 * and find out what (string)     "hello"
 * was selected.
 */

@SuppressWarnings({"unchecked", "TryWithIdenticalCatches"})
public class KeyViewSpinner<T> extends AppCompatSpinner {
    // Tag for log lines; it follows the class name.
    private static final String TAG = KeyViewSpinner.class.getSimpleName();

    // Set when the popup is opened by a click, and cleared once a selection or a close is
    // reported. It lets the popup close be reported a single time.
    private boolean open;
    // Null until the first selection is delivered, so getKey and getValue return null before then.
    private Pair<String, T> selectedPair;
    private OnItemSelectedListener externalItemSelectedListener;
    private OnClosePopupListener onClosePopupListener;

    public KeyViewSpinner(Context context) {
        super(context);
        init();
    }

    public KeyViewSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    // Runs from the constructors after the field initialisers, so itemSelectedListener already
    // exists here. The internal listener is the one held by the base class.
    // setOnItemSelectedListener below only stores the external one.
    private void init() {
        // Using an internal item selected listener we can add in some extra behavior before the external listener runs
        super.setOnItemSelectedListener(itemSelectedListener);
        open = false;
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        // Any other adapter is rejected, because the key lookups cast getAdapter() to Adapter. A
        // null adapter throws NullPointerException at getClass.
        if (Adapter.class.isAssignableFrom(adapter.getClass())) {
            super.setAdapter(adapter);
        } else {
            throw new RuntimeException("KeyViewSpinner can only be used with KeyViewSpinner.Adapter");
        }
    }

    @Override
    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        externalItemSelectedListener = listener;
    }

    /**
     * Sets the currently selected item.
     *
     * @param position Position of the item to select
     */
    @Override
    public void setSelection(int position) {

        // This must be read before super.setSelection changes the selected position.
        boolean sameSelected = position == getSelectedItemPosition();
        super.setSelection(position);

        if (sameSelected) {
            // Spinner does not call the onItemSelectedListener if the same item is selected, so do it manually now
            OnItemSelectedListener listener = getOnItemSelectedListener();
            if (listener != null) {
                listener.onItemSelected(this, getSelectedView(), position, getSelectedItemId());
            }
        }
    }

    public String getKey() {
        return (selectedPair == null) ? null : selectedPair.first;
    }

    public T getValue() {
        return (selectedPair == null) ? null : selectedPair.second;
    }

    /**
     * Finds the position of the provided key in the underlying adapter and sets the selection to it.
     *
     * @param key             Key to search for. Selects the default position if the key is null or empty
     * @param defaultPosition Position to set the selection to if the key is empty or a key lookup fails
     */
    public void setSelectionByKey(String key, int defaultPosition) {
        // If the position that we are going to go to is out of range, we need to set the default back a little
        if (defaultPosition > getCount()) defaultPosition = 0;

        if (TextUtils.isEmpty(key)) {
            setSelection(defaultPosition);
            return;
        }

        // setAdapter guarantees that this cast holds.
        KeyViewSpinner.Adapter adapter = (KeyViewSpinner.Adapter) getAdapter();

        for (int i = 0; i < getCount(); i++) {
            try {
                // A null key at position i throws here. That falls back to the default, but the
                // loop keeps going, so a later match still wins.
                if (adapter.getKey(i).equals(key)) {
                    setSelection(i);
                    return;
                }
            } catch (NullPointerException e) {
                // Fall back to setting the default
                Log.e(TAG, e.getMessage());
                setSelection(defaultPosition);
            }
        }
        setSelection(defaultPosition);
    }

    @Override
    public boolean performClick() {
        // This toggles rather than sets, because a second click on the spinner closes the popup.
        open = !open;
        return super.performClick();
    }

    public boolean isOpen() {
        return open;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        // Only want to respond to the screen being tapped, not clicking on the popup
        if (open && hasWindowFocus) {
            open = false;
            onClosePopup();
        }
    }

    protected void onClosePopup() {
        if (onClosePopupListener != null) {
            onClosePopupListener.onClosePopup();
        }
    }

    public void setOnClosePopupListener(OnClosePopupListener onClosePopupListener) {
        this.onClosePopupListener = onClosePopupListener;
    }

    public interface OnClosePopupListener {
        void onClosePopup();
    }

    /**
     * Internal listener that records the selected pair before passing the event on to an external listener
     */
    private final OnItemSelectedListener itemSelectedListener = new OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            Adapter adapter = (Adapter) parent.getAdapter();
            selectedPair = adapter.getPair(position);

            if (externalItemSelectedListener != null) {
                // Now on to the external listener
                externalItemSelectedListener.onItemSelected(parent, view, position, id);
            }
            // Cleared after the external listener runs, so that listener still sees isOpen() as
            // true. Clearing it also stops onWindowFocusChanged from reporting this close a second
            // time.
            open = false;

            onClosePopup();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            if (externalItemSelectedListener != null) {
                // Now on to the external listener
                externalItemSelectedListener.onNothingSelected(parent);
            }

            open = false;
            onClosePopup();
        }
    };

    /**
     * Extension of the regular Spinner.Adapter to help introduce keys and values
     */
    public static abstract class Adapter<T> extends ArrayAdapter implements SpinnerAdapter {

        private List<Pair<String, T>> values;
        private int layoutResource;
        private int dropDownResource;

        /**
         * This form leaves dropDownResource at 0. setDropDownViewResource must be called before
         * any drop-down view is inflated.
         */
        public Adapter(List<Pair<String, T>> values, int layoutResource) {
            super(ContextUtils.getApplicationContext(), layoutResource);
            this.values = values;
            this.layoutResource = layoutResource;
        }

        public Adapter(Map<String, T> values, int layoutResource) {
            super(ContextUtils.getApplicationContext(), layoutResource);
            // Pair order follows the map's iteration order, so the display order is only fixed if
            // the map keeps its own order.
            List<Pair<java.lang.String, T>> pairs = new LinkedList<>();
            for (Map.Entry<String, T> entry : values.entrySet()) {
                Pair<String, T> stringTPair = new Pair<>(entry.getKey(), entry.getValue());
                pairs.add(stringTPair);
            }
            this.values = pairs;
            this.layoutResource = layoutResource;
            this.dropDownResource = layoutResource;
        }

        @Override
        public View getDropDownView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(dropDownResource, parent, false);
            }
            bindDropDownView(getItem(position), view);
            return view;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
        }


        @Override
        public int getCount() {
            return values.size();
        }

        public String getKey(int position) {
            return values.get(position).first;
        }

        public Pair<String, T> getPair(int position) {
            return values.get(position);
        }

        @Override
        public T getItem(int position) {
            return values.get(position).second;
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0, so the id passed to listeners cannot tell items apart.
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(layoutResource, parent, false);
            }
            bindView(getItem(position), view);
            return view;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public boolean isEmpty() {
            return values.size() == 0;
        }

        @Override
        public void setDropDownViewResource(int resource) {
            super.setDropDownViewResource(resource);
            // Kept locally because getDropDownView inflates from this field, not from the base
            // adapter.
            dropDownResource = resource;
        }

        public abstract void bindView(T item, View view);

        public abstract void bindDropDownView(T item, View view);
    }
}
