package com.ralvonix.ewallet.sdk.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A spinner of key/value pairs: it shows the values and reports the selected key.
 *
 * @param <K> the key type
 */
public class KeyValueSpinner<K> extends AppCompatSpinner {

    AdapterView.OnItemSelectedListener onItemSelectedListener;
    KeyValuePair<K> selectedPair;

    private SpinnerEventsListener spinnerEventsListener;
    private boolean opened;

    public KeyValueSpinner(Context context) {
        super(context);
        init();
    }

    public KeyValueSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        super.setOnItemSelectedListener(new SpinnerItemSelectedListener(this));
    }

    /**
     * The listener is told after the selected pair is stored, so {@link #getKey()} already gives
     * the new key.
     */
    @Override
    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    /**
     * @return the key of the selected pair, or null when nothing is selected
     */
    public K getKey() {
        return selectedPair == null ? null : selectedPair.getKey();
    }

    /**
     * @return the shown value of the selected pair, or null when nothing is selected
     */
    public CharSequence getValue() {
        return selectedPair == null ? null : selectedPair.getValue();
    }

    /**
     * Selects the first pair with the key; an unknown key leaves the selection as it is.
     */
    public void setSelectionByKey(K key) {
        if (getAdapter() == null) {
            return;
        }
        for (int i = 0; i < getAdapter().getCount(); i++) {
            Object item = getAdapter().getItem(i);
            if (item instanceof KeyValuePair && key != null && key.equals(((KeyValuePair) item).getKey())) {
                setSelection(i);
                return;
            }
        }
    }

    public void setSpinnerEventsListener(SpinnerEventsListener listener) {
        spinnerEventsListener = listener;
    }

    @Override
    public boolean performClick() {
        opened = true;
        if (spinnerEventsListener != null) {
            spinnerEventsListener.onSpinnerOpened(this);
        }
        return super.performClick();
    }

    /**
     * The drop-down has closed when the window gets the focus back.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (opened && hasFocus) {
            opened = false;
            if (spinnerEventsListener != null) {
                spinnerEventsListener.onSpinnerClosed(this);
            }
        }
    }

    public interface SpinnerEventsListener {
        void onSpinnerOpened(KeyValueSpinner spinner);

        void onSpinnerClosed(KeyValueSpinner spinner);
    }

    /**
     * The browser's name for the open/close listener.
     */
    public interface OnSpinnerEventsListener extends SpinnerEventsListener {
    }

    public static class KeyValuePair<K> {

        private final K key;
        private final CharSequence value;

        public KeyValuePair(K key, CharSequence value) {
            this.key = key;
            this.value = value;
        }

        public K getKey() {
            return key;
        }

        public CharSequence getValue() {
            return value;
        }

        /**
         * The spinner shows the value.
         */
        @Override
        public String toString() {
            return value == null ? "" : value.toString();
        }
    }

    /**
     * Shows the values of a map, in the map's order.
     */
    public static class KeyValueAdapter<V extends CharSequence> extends ArrayAdapter<KeyValuePair<String>> {

        private final Map<String, ? extends CharSequence> map;
        private int textColorRes;

        private KeyValueAdapter(Context context, Map<String, ? extends CharSequence> map, int layoutResId) {
            super(context, layoutResId, android.R.id.text1, new ArrayList<KeyValuePair<String>>());
            this.map = map;
        }

        public static <V extends CharSequence> KeyValueAdapter<V> create(Context context, Map<String, ? extends CharSequence> map, int layoutResId) {
            return new KeyValueAdapter<V>(context, map, layoutResId);
        }

        /**
         * Fills the adapter with the map's entries.
         */
        public void prepare() {
            List<KeyValuePair<String>> pairs = new ArrayList<>();
            for (Map.Entry<String, ? extends CharSequence> entry : map.entrySet()) {
                pairs.add(new KeyValuePair<String>(entry.getKey(), entry.getValue()));
            }
            setNotifyOnChange(false);
            clear();
            addAll(pairs);
            notifyDataSetChanged();
        }

        public void setTextColor(int colorRes) {
            textColorRes = colorRes;
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            if (textColorRes != 0 && view instanceof TextView) {
                ((TextView) view).setTextColor(ContextCompat.getColor(getContext(), textColorRes));
            }
            return view;
        }
    }

    /**
     * A key/value adapter filled at once, whose first row can be made a hint: the hint shows in
     * the closed spinner but can't be picked from the drop-down.
     */
    public static class Adapter<V extends CharSequence> extends KeyValueAdapter<V> {

        private boolean firstItemIsHint;
        private int firstItemColorRes;

        private Adapter(Context context, Map<String, ? extends CharSequence> map, int layoutResId) {
            super(context, map, layoutResId);
        }

        public static <V extends CharSequence> Adapter<V> createFromMap(Context context, Map<String, ? extends CharSequence> map, int layoutResId) {
            Adapter<V> adapter = new Adapter<V>(context, map, layoutResId);
            adapter.prepare();
            return adapter;
        }

        public void makeFirstItemSpinnerHint() {
            firstItemIsHint = true;
        }

        public void setFirstItemColor(int colorRes) {
            firstItemColorRes = colorRes;
            notifyDataSetChanged();
        }

        @Override
        public boolean isEnabled(int position) {
            return !(firstItemIsHint && position == 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            if (position == 0 && firstItemColorRes != 0 && view instanceof TextView) {
                ((TextView) view).setTextColor(ContextCompat.getColor(getContext(), firstItemColorRes));
            }
            return view;
        }
    }
}
