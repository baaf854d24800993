/*
 * Shows a small menu for one content category on a suggestions card, with rows to remove the
 * category from the user's interests, open the category settings page, or open a support form. A
 * caller must set the category tag through setCategory, which also derives the stored name, and
 * must pass a SuggestionsUiDelegate before the feedback row is tapped. Removing a category
 * rewrites the saved interest set, notifies listeners and shows a snackbar whose action runs the
 * undo path, which puts the name back. The top-stories category cannot be removed, so its remove
 * row is hidden.
 */
package com.alrarel.browser.dialogs;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.content.res.AppCompatResources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrarel.browser.AlraRelBrowserActivity;
import com.alrarel.browser.R;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.helpers.InterestsContentHelper;
import com.alrarel.browser.managers.ThreadManager;
import com.alrarel.browser.models.Interest;
import com.alrarel.browser.preferences.ContentCategoryPreferences;
import com.alrarel.browser.utilities.StringUtils;

import java.util.Set;

import org.chromium.base.ContextUtils;
import org.chromium.chrome.browser.preferences.PreferencesLauncher;
import org.chromium.chrome.browser.snackbar.Snackbar;
import org.chromium.chrome.browser.snackbar.SnackbarManager;
import org.chromium.chrome.browser.suggestions.SuggestionsUiDelegate;
import org.chromium.content_public.browser.LoadUrlParams;

public class ContentOverflowDialog extends BaseAlrarelDialogFragment {
    public static final String TAG = ContentOverflowDialog.class.getSimpleName();

    /**
     * Tag identifying the category; it is used to look up the Interest and its display string, and
     * it is passed in change notifications.
     */
    private String category;

    /**
     * Name form of the category, derived from the tag in setCategory; this is the value stored in
     * the user's selected interest set.
     */
    private String categoryName;

    /**
     * Supplies the navigation delegate used by the feedback row; it stays null until setUiDelegate
     * is called.
     */
    private SuggestionsUiDelegate uiDelegate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_content_overflow, container);

        ImageView categoryIcon = (ImageView) view.findViewById(R.id.interest_icon);
        // Needs category to be set already. An icon id of 0 means the interest has no icon, so the
        // layout's default image is left in place.
        Interest categoryData = Interest.getInterestByTag(category, getContext());
        int categoryIconDrawable = categoryData.getIconId();
        if (categoryIconDrawable != 0) {
            Drawable icon = AppCompatResources.getDrawable(ContextUtils.getApplicationContext(), categoryIconDrawable);
            categoryIcon.setImageDrawable(icon);
        }

        // This local TextView shadows the categoryName field; the field itself is not changed
        // here.
        TextView categoryName = (TextView) view.findViewById(R.id.interest_name_text);
        categoryName.setText(InterestsContentHelper.getCategoryViewString(category));

        TextView removeCategory = (TextView) view.findViewById(R.id.remove_interest_text);
        removeCategory.setText(getString(R.string.remove_interest,
                InterestsContentHelper.getCategoryViewString(category)));

        View removeContainer = view.findViewById(R.id.remove_interest_container);
        removeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeCategory();
                // dismissAllowingStateLoss lets the dialog close even if the host's state has
                // already been saved; the other rows close the same way.
                dismissAllowingStateLoss();
            }
        });

        View manageSubs = view.findViewById(R.id.manage_subs_container);
        manageSubs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PreferencesLauncher.launchSettingsPage(getActivity(),
                        ContentCategoryPreferences.class.getName(),
                        TrackingStrings.CONTENT_CARD_OVERFLOW.value());
                dismissAllowingStateLoss();
            }
        });

        View sendFeedback = view.findViewById(R.id.send_feedback_container);
        sendFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The form opens through the suggestions navigation delegate, so uiDelegate must
                // be set by the time this row is tapped.
                String url = "http://support.example/customer/portal/emails/new";
                LoadUrlParams loadUrlParams = new LoadUrlParams(url, 0);
                uiDelegate.getNavigationDelegate().openUrl(1, loadUrlParams);
                dismissAllowingStateLoss();
            }
        });

        Window window = this.getDialog().getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }

        // Top stories is not removable. Its remove row is hidden, and the manage row takes its top
        // padding from a dimension resource while keeping its other paddings.
        if (Interest.TOP_STORIES.getTag(getContext()).equals(category)) {
            removeContainer.setVisibility(View.GONE);
            int paddingTop = getResources()
                    .getDimensionPixelSize(R.dimen.dialog_content_overflow_top_margin);
            manageSubs.setPadding(manageSubs.getPaddingLeft(), paddingTop,
                    manageSubs.getPaddingRight(), manageSubs.getPaddingBottom());
        }

        return view;
    }

    /**
     * Works on the name, not the tag. It removes categoryName from the saved selection if present,
     * saves the set back, then notifies with removed=true and the remaining count; for example,
     * removing one of four selected names passes 3.
     */
    private void removeCategory() {
        Set<String> interestCategories =
                InterestsContentHelper.getUserSelectedInterestNames();
        if (interestCategories.contains(categoryName)) {
            interestCategories.remove(categoryName);
        }
        InterestsContentHelper.setInterestCategoriesByName(interestCategories,
                null, false);
        InterestsContentHelper.notifySingleCategoryChanged(category, true,
                interestCategories.size());
        showRemoveCategorySnackBar();
    }

    private void showRemoveCategorySnackBar() {
        // Runs on the UI thread because it builds and shows views. The category's display string
        // is wrapped in bold tags and rendered from HTML.
        ThreadManager.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String string = getString(R.string.removed_interest,
                        "<b>" + InterestsContentHelper.getCategoryViewString(category) + "</b>");
                SnackbarManager.SnackbarController snackbarController =
                        new SnackbarManager.SnackbarController() {
                    @Override
                    public void onAction(Object actionData) {
                        // The snackbar's undo action restores the category; a dismissal without
                        // the action keeps the removal.
                        undoRemoveCategory();
                    }

                    @Override
                    public void onDismissNoAction(Object ctx) {}
                };

                Snackbar snackbar =
                        Snackbar.make(StringUtils.fromHtmlCompat(string), snackbarController,
                                      0, 1026);
                snackbar.setDuration(5000);
                snackbar.setAction(getString(R.string.undo), null);
                AlraRelBrowserActivity activity = (AlraRelBrowserActivity)getActivity();
                // getActivity returns null once the fragment is detached, for example after the
                // dismiss that follows removal; in that case no snackbar is shown.
                if (activity != null) {
                    activity.getSnackbarManager().showSnackbar(snackbar);
                }
            }
        });
    }

    /**
     * Mirrors removeCategory: it adds the name back, where adding a name already present leaves
     * the set unchanged, saves the set, and notifies with removed=false and the new count.
     */
    private void undoRemoveCategory() {
        Set<String> interestCategories =
                InterestsContentHelper.getUserSelectedInterestNames();
        interestCategories.add(categoryName);
        InterestsContentHelper.setInterestCategoriesByName(interestCategories,
                null, false);
        InterestsContentHelper.notifySingleCategoryChanged(category, false,
                interestCategories.size());
    }

    /**
     * Must be called before the view is created; it stores the tag and derives the name used in
     * the saved interest set.
     */
    public void setCategory(String category) {
        this.category = category;
        this.categoryName = InterestsContentHelper.getCategoryName(category);
    }

    public void setUiDelegate(SuggestionsUiDelegate uiDelegate) {
        this.uiDelegate = uiDelegate;
    }
}
