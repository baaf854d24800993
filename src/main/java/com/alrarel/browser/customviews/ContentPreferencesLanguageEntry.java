/*
 * A list row that pairs a language code with a localized name label and a checkbox, so a caller
 * can set, read and watch the checked state for that code.
 */
package com.alrarel.browser.customviews;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrarel.browser.R;

public class ContentPreferencesLanguageEntry extends RelativeLayout {

    private TextView languageName;
    private AppCompatCheckBox languageCheckbox;
    /**
     * Held only as a key for callers to read back; it stays null until setLanguage is called.
     */
    private String languageCode;

    public ContentPreferencesLanguageEntry(Context context) {
        super(context);

        init(context);
    }

    public ContentPreferencesLanguageEntry(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public ContentPreferencesLanguageEntry(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    private void init(Context context) {
        // Inflating into this view attaches the layout's children here, so the lookups below find
        // them; every constructor runs this before any other method can touch the fields.
        inflate(context, R.layout.widget_content_preferences_language_entry, this);

        languageName = (TextView) findViewById(R.id.widget_content_preferences_language_entry_text);
        languageCheckbox = (AppCompatCheckBox) findViewById(R.id.widget_content_preferences_language_entry_checkbox);
    }

    /**
     * nameId is a string resource id, which setText(int) resolves to the displayed name.
     */
    public void setLanguage(String langCode, int nameId) {
        languageCode = langCode;
        languageName.setText(nameId);
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setChecked(boolean checked) {
        languageCheckbox.setChecked(checked);
    }

    public boolean isChecked() {
        return languageCheckbox.isChecked();
    }

    /**
     * The listener also fires when setChecked changes the state, not only on user taps.
     */
    public void setCheckChangedListener(CompoundButton.OnCheckedChangeListener listener) {
        languageCheckbox.setOnCheckedChangeListener(listener);
    }
}
