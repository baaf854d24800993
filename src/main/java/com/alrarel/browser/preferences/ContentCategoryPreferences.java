/*
 * Builds a news-feed settings screen that hides the stock preference views and shows its own
 * layout of category chips, local-news chips and language checkboxes. Choices live in three pairs
 * of sets: saved (last stored state), selected (what the screen shows now) and previouslySelected
 * (a snapshot taken on each save for undo). Taps update the selected sets and enable Save only
 * when settingsChanged reports a difference. Save stores languages through InterestsContentHelper
 * straight away and categories through a callback that updates the saved set and moves UI work
 * onto the main thread. On success a snackbar offers undo; on failure it offers retry.
 */
package com.alrarel.browser.preferences;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrarel.browser.R;
import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.customviews.ContentPreferencesLanguageEntry;
import com.alrarel.browser.customviews.FlowLayout;
import com.alrarel.browser.customviews.FlowLayoutItem;
import com.alrarel.browser.helpers.InterestsContentHelper;
import com.alrarel.browser.models.Interest;
import com.alrarel.browser.utilities.Continuation;
import com.alrarel.browser.utilities.LocaleHelper;
import com.alrarel.browser.utilities.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.chromium.base.ContextUtils;
import org.chromium.ui.widget.Toast;

public class ContentCategoryPreferences extends PreferenceFragment {

    private static final String TAG = ContentCategoryPreferences.class.getSimpleName();
    /**
     * Intent extra key; its string value becomes intentSource and is sent with the count for each
     * newly added category.
     */
    public static final String SOURCE = "source";

    private Interest[] contentCategoryList;
    private Interest[] contentLocalNewsList;
    private LayoutInflater inflater;
    private FlowLayout contentCategoriesHolder;
    private FlowLayout contentLocalNewsHolder;
    private LinearLayout localNewsContainer;
    private List<FlowLayoutItem> contentCategoryViews = new ArrayList<FlowLayoutItem>();
    private List<FlowLayoutItem> contentLocalNewsViews = new ArrayList<FlowLayoutItem>();
    private Button saveButton;
    private CoordinatorLayout snackBarCoordinatorLayout;
    private Snackbar saveConfirmation;
    private RelativeLayout loadingState;
    /**
     * Stays empty when the launching intent has no SOURCE extra.
     */
    private String intentSource = "";
    private List<ContentPreferencesLanguageEntry> languagePreferenceEntries = new ArrayList<ContentPreferencesLanguageEntry>();
    /**
     * Last category set known to be stored; refilled only when a category save reports success, so
     * settingsChanged compares against it.
     */
    private Set<String> savedCategories = new HashSet<String>();
    /**
     * Current category choice on screen; taps can never empty it, because flipCategoryState
     * refuses to remove the last member.
     */
    private Set<String> selectedCategories = new HashSet<String>();
    /**
     * Snapshot of savedCategories taken at the start of each save, so the undo action can restore
     * the state from before that save.
     */
    private Set<String> previouslySelectedCategories = new HashSet<String>();
    private Set<String> savedLanguages = new HashSet<String>();
    private Set<String> selectedLanguages = new HashSet<String>();
    private Set<String> previouslySelectedLanguages = new HashSet<String>();
    private LinearLayout languageSelectorContainer;
    private LinearLayout languageSection;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Activity activity = getActivity();
        activity.setTitle(R.string.news_feed_settings);
        // Runs before onCreateView in the fragment lifecycle, which is needed because
        // populateCategories reads contentCategoryList and selectedCategories.
        fetchContentCategories();
        if(activity.getIntent().hasExtra(SOURCE)) {
            intentSource = activity.getIntent().getStringExtra(SOURCE);
        }
    }

    private void fetchContentCategories() {
        contentCategoryList = Interest.getAllInterestsForView(getActivity());
        contentLocalNewsList = Interest.getAllLocalNewsInterestsForView(getActivity());
        // Replaces the field's initial empty set with the stored names, or with a Top Stories
        // default when nothing is stored.
        savedCategories = getSelectedCategories();
        selectedCategories.addAll(savedCategories);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast relies on the superclass returning a LinearLayout root.
        LinearLayout rootLayout = (LinearLayout) super.onCreateView(inflater, container, savedInstanceState);
        this.inflater = inflater;

        // hide all the PreferenceCategory
        for (int i = 0; i < rootLayout.getChildCount(); i++) {
            // Hides every stock preference child so only the custom layout added below is visible.
            rootLayout.getChildAt(i).setVisibility(View.GONE);
        }

        // Inflated with no parent and then attached by hand with addView.
        View contentView = inflater.inflate(R.layout.content_category_preferences_view, null);
        findViews(contentView);
        rootLayout.addView(contentView);

        // findViews must run first because these calls use the holders and containers it looks up;
        // setupSaveButton comes last and leaves Save disabled.
        populateCategories();
        populateLocalNews();
        presetLanguageSelectors();
        setupSaveButton();

        return rootLayout;
    }

    private void findViews(View contentView) {
        contentCategoriesHolder = (FlowLayout) contentView.findViewById(R.id.content_category_preferences_flow);
        localNewsContainer = (LinearLayout) contentView.findViewById(R.id.content_category_local_news_container);
        contentLocalNewsHolder = (FlowLayout) contentView.findViewById(R.id.content_category_local_news_flow);
        saveButton = (Button) contentView.findViewById(R.id.content_category_preferences_save_button);
        snackBarCoordinatorLayout =(CoordinatorLayout)contentView.findViewById(R.id.content_category_preferences_coordinator);
        loadingState = (RelativeLayout) contentView.findViewById(R.id.loading_screen_content_settings);
        TextView description = (TextView) contentView.findViewById(R.id.content_category_preferences_description);
        languageSelectorContainer = (LinearLayout)contentView.findViewById(R.id.content_category_lang_container);
        languageSection = (LinearLayout)contentView.findViewById(R.id.content_category_lang_section);
        description.setText(StringUtils.fromHtmlCompat(getString(R.string.news_feed_settings_description)));
    }

    private void setupSaveButton(){
        saveButton.setText(R.string.save);
        // Save stays disabled until a tap produces a difference from the saved state.
        saveButton.setEnabled(false);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickSaveButton();
            }
        });
    }

    private void onClickSaveButton(){
        // Snapshots are taken before the saves below overwrite savedCategories and savedLanguages,
        // otherwise undo would restore the new values.
        previouslySelectedCategories.clear();
        previouslySelectedCategories.addAll(savedCategories);
        previouslySelectedLanguages.clear();
        previouslySelectedLanguages.addAll(savedLanguages);
        //send a count for each new topic
        for(String category : selectedCategories) {
            // Counts only categories absent from the previous saved set: saved {A} and selected
            // {A, B} gives one count, for B.
            if(!previouslySelectedCategories.contains(category)){
                CounterClient.count(TrackingStrings.CONTENT.value(),
                        intentSource, category);
            }
        }
        // savedLanguages is updated at once, while savedCategories changes only when the category
        // callback reports success.
        saveSelectedLanguages(selectedLanguages);
        saveSelectedCategories(selectedCategories, false);
        // One preferences-updated count is sent per save click, whether or not any new category
        // was counted.
        CounterClient.count(TrackingStrings.CONTENT,TrackingStrings.PREFERENCES_UPDATED);
    }

    private void presetLanguageSelectors(){
        final CompoundButton.OnCheckedChangeListener changeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle rebuilds selectedLanguages from the state of every entry, not just
                // the one that changed; enableSave ends true if any entry is checked.
                boolean enableSave = false;
                for (ContentPreferencesLanguageEntry entry : languagePreferenceEntries) {
                    if (entry.isChecked()) {
                        // At least one language is enabled, we can now check if the settings is changed
                        selectedLanguages.add((String)entry.getTag());
                        enableSave = true;
                    } else {
                        // The language is unchecked
                        selectedLanguages.remove((String)entry.getTag());
                    }
                }
                // Saving is enabled only if the settings changed and at least one language is checked.
                enableSave = settingsChanged() ? enableSave : false;
                // Unchecking every language disables Save even when that differs from the saved
                // set.
                saveButton.setEnabled(enableSave);
                if (enableSave) {
                    saveButton.setText(R.string.save);
                    // The listener is reinstalled because a successful save turns this button into
                    // Done with a listener that finishes the activity.
                    saveButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onClickSaveButton();
                        }
                    });
                }
            }
        };
        savedLanguages = InterestsContentHelper.getSavedContentLanguages();
        selectedLanguages.addAll(savedLanguages);
        Map<String, String> supportLanguages = LocaleHelper.getSupportedLanguages();
        // Entries follow the LangCode enum order and are created only for codes present in the
        // supported-language map.
        for (LocaleHelper.LangCode code: LocaleHelper.LangCode.values()) {
            if (supportLanguages.containsKey(code.languageCode)) {
                ContentPreferencesLanguageEntry entry = new ContentPreferencesLanguageEntry(getActivity());
                entry.setLanguage(code.languageCode, code.languageName);
                // The checked state is set before the listener is attached, so building the list
                // does not run the change logic.
                entry.setChecked(savedLanguages.contains(code.languageCode));
                entry.setCheckChangedListener(changeListener);
                entry.setTag(code.languageCode);
                languageSelectorContainer.addView(entry);
                languagePreferenceEntries.add(entry);
            }
        }

        // With fewer than two languages there is no choice to make, so the whole section is
        // hidden.
        if (languagePreferenceEntries.size() < 2) {
            languageSection.setVisibility(View.GONE);
        }
    }

    private void resetLanguageSelection(){
        // Used after undo to put each checkbox back in line with the restored savedLanguages.
        for (ContentPreferencesLanguageEntry entry : languagePreferenceEntries) {
            entry.setChecked(savedLanguages.contains((String)entry.getTag()));
        }
    }

    private void saveSelectedLanguages(Set<String> languages){
        InterestsContentHelper.setContentLanguages(languages);
        savedLanguages.clear();
        // Copies into the existing set rather than replacing it, so other code holding
        // savedLanguages sees the update.
        savedLanguages.addAll(languages);
    }

    private void showSaveConfirmation(){
        // The snackbar stays up until dismissed; a later category tap dismisses it, so undo is
        // offered only until the next edit.
        saveConfirmation = Snackbar.make(snackBarCoordinatorLayout, R.string.news_feed_settings_updated, Snackbar.LENGTH_INDEFINITE)
                .setActionTextColor(ContextCompat.getColor(ContextUtils.getApplicationContext(), R.color.mb_green))
                .setAction(R.string.undo, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectedCategories.clear();
                        selectedCategories.addAll(previouslySelectedCategories);
                        // Passing isUndo=true makes a successful undo reset the button to a
                        // disabled Save instead of showing another confirmation.
                        saveSelectedCategories(selectedCategories, true);

                        selectedLanguages.clear();
                        selectedLanguages.addAll(previouslySelectedLanguages);
                        saveSelectedLanguages(selectedLanguages);

                        // Chips are rebuilt so their selected state reflects the restored
                        // selectedCategories.
                        populateCategories();
                        populateLocalNews();
                        resetLanguageSelection();
                    }
                });
        saveConfirmation.show();
    }

    private void showSaveFailure(final boolean isUndo){
        // Reuses the saveConfirmation field, so a category tap also dismisses this failure bar.
        saveConfirmation = Snackbar.make(snackBarCoordinatorLayout, R.string.content_save_failure, Snackbar.LENGTH_INDEFINITE)
                .setActionTextColor(ContextCompat.getColor(ContextUtils.getApplicationContext(), R.color.mb_green))
                .setAction(R.string.retry, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Retry resends only categories, with the current selectedCategories and
                        // the original isUndo flag; languages were already stored before the
                        // failed call.
                        saveSelectedCategories(selectedCategories, isUndo);
                        saveConfirmation.dismiss();
                    }
                });
        saveConfirmation.show();
    }

    private void populateCategories() {
        // Clearing first lets undo call this again without duplicating chips.
        contentCategoriesHolder.removeAllViews();
        contentCategoryViews.clear();

        for (final Interest category : contentCategoryList) {
            FlowLayoutItem categoryItemView = (FlowLayoutItem)inflater.inflate(R.layout.news_feed_category_item, null);
            categoryItemView = populateCategoryItem(category, categoryItemView);
            contentCategoryViews.add(categoryItemView);
        }

        contentCategoriesHolder.setChildViews(contentCategoryViews);
    }

    private void populateLocalNews() {
        contentLocalNewsHolder.removeAllViews();
        contentLocalNewsViews.clear();

        // With no local-news interests the whole local-news block is hidden.
        if (contentLocalNewsList.length == 0) {
            localNewsContainer.setVisibility(View.GONE);
        } else {
            localNewsContainer.setVisibility(View.VISIBLE);

            for (final Interest category : contentLocalNewsList) {
                FlowLayoutItem categoryItemView = (FlowLayoutItem) inflater.inflate(R.layout.news_feed_category_item, null);
                categoryItemView = populateCategoryItem(category, categoryItemView);
                contentLocalNewsViews.add(categoryItemView);
            }

            contentLocalNewsHolder.setChildViews(contentLocalNewsViews);
        }
    }

    private FlowLayoutItem populateCategoryItem(final Interest category, FlowLayoutItem categoryItemView) {
        TextView categoryTitle = (TextView)categoryItemView.findViewById(R.id.category_name);
        categoryTitle.setText(category.getViewString(ContextUtils.getApplicationContext()));
        // A chip is shown selected when its interest name is in selectedCategories.
        categoryItemView.setSelected(
                selectedCategories.contains(category.getName()));
        categoryItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flip can be refused for the last selected category, so the enabled state is
                // touched only when the chip's state actually changed.
                boolean wasSelected = view.isSelected();
                flipCategoryState(view, category.getName());
                boolean enable = settingsChanged();
                if (view.isSelected() != wasSelected) {
                    saveButton.setEnabled(enable);
                }
                // Text and listener are reset because a previous successful save may have turned
                // the button into Done.
                if (enable) {
                    saveButton.setText(R.string.save);
                    saveButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onClickSaveButton();
                        }
                    });
                }

                // Any confirmation or failure snackbar is dismissed once the user edits again.
                if ( ContentCategoryPreferences.this.saveConfirmation != null ) {
                    if (ContentCategoryPreferences.this.saveConfirmation.isShown()) {
                        ContentCategoryPreferences.this.saveConfirmation.dismiss();
                    }
                }
            }
        });

        return categoryItemView;
    }

    private void flipCategoryState(View view, String category) {
        // Keeps at least one category: with selected {TOP_STORIES}, tapping Top Stories shows a
        // toast and changes nothing.
        if(selectedCategories.size() == 1 && selectedCategories.contains(category)) {
            Toast.makeText(ContextUtils.getApplicationContext(), R.string.select_one_category, Toast.LENGTH_SHORT).show();
        } else {
            view.setSelected(! view.isSelected());
            if(selectedCategories.contains(category)) {
                selectedCategories.remove(category);
            } else {
                  selectedCategories.add(category);
            }
        }
    }

    public boolean settingsChanged() {
        // Set equality ignores order, so reselecting the same items in another order counts as
        // unchanged.
        return !selectedCategories.equals(savedCategories) || !selectedLanguages.equals(savedLanguages);
    }

    /**
     * Only the title and message are set; the caller supplies buttons and shows the dialog.
     */
    public AlertDialog.Builder getConfirmationDialog(Context context) {
        return new AlertDialog.Builder(context)
                .setTitle(R.string.news_feed_settings_page_dialog_title)
                .setMessage(R.string.news_feed_settings_page_dialog_text);
    }

    /**
     * The parameter shadows the field of the same name; from onClickSaveButton and from undo it is
     * the selectedCategories field itself.
     */
    private void saveSelectedCategories(final Set<String> selectedCategories, final boolean isUndo) {
        // The loading overlay is hidden again only inside the posted runnables, so it stays up if
        // the activity is gone when the callback runs.
        loadingState.setVisibility(View.VISIBLE);
        InterestsContentHelper.setInterestCategoriesByName(
                selectedCategories,
                new Continuation<Boolean>() {
                    @Override
                    public void run(final Boolean successful) {
                        if (successful) {
                            // savedCategories is updated before the activity check, so the stored
                            // state is tracked even when no UI update follows.
                            savedCategories.clear();
                            savedCategories.addAll(selectedCategories);
                            final Activity activity = getActivity();
                            if(activity != null) {
                                // UI work is posted with runOnUiThread so it runs on the main
                                // thread whichever thread calls the continuation.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadingState.setVisibility(View.GONE);
                                        // Disable saveButton since there's no new change
                                        saveButton.setEnabled(false);
                                        // After a normal save the button becomes an enabled Done
                                        // that finishes the activity, and the undo snackbar is
                                        // shown.
                                        if (!isUndo) {
                                            saveButton.setText(R.string.done);
                                            saveButton.setEnabled(true);
                                            saveButton.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    activity.finish();
                                                }
                                            });
                                            showSaveConfirmation();
                                        } else {
                                            // After a successful undo the button goes back to a
                                            // disabled Save, because the screen again matches the
                                            // stored state.
                                            setupSaveButton();
                                        }
                                    }
                                });
                            }
                        } else {
                            final Activity activity = getActivity();
                            if(activity != null) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadingState.setVisibility(View.GONE);
                                        showSaveFailure(isUndo);
                                    }
                                });
                            }
                        }
                    }
                },
                true
        );
    }

    private Set<String> getSelectedCategories() {
        Set<String> userSelectedCategories = InterestsContentHelper.getUserSelectedInterestNames();
        // A null or empty stored set falls back to a new set holding only Top Stories, so there is
        // always at least one category.
        if(userSelectedCategories == null || userSelectedCategories.size() == 0) {
            // Select top stories by default
            userSelectedCategories = new HashSet<String>();
            userSelectedCategories.add(Interest.TOP_STORIES.getName());
        }
        return userSelectedCategories;
    }
}
