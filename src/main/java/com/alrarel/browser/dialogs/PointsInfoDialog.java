/*
 * Builds an info dialog on the shared one-button icon layout that explains collecting points by
 * browsing, choosing the body text from the current, pending and minimum-disbursement point counts
 * read from PointsManager. The close button is hidden, so the single button, which dismisses, is
 * the way to close it.
 */
package com.alrarel.browser.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.content.res.AppCompatResources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrarel.browser.R;
import com.alrarel.browser.managers.PointsManager;
import com.alrarel.browser.utilities.StringUtils;

import org.chromium.base.ContextUtils;

public class PointsInfoDialog extends BaseAlrarelDialogFragment {
    public static final String TAG = PointsInfoDialog.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_basic_one_button_icon, container);
        // INVISIBLE rather than GONE keeps the space of the close button in the layout.
        view.findViewById(R.id.close_button).setVisibility(View.INVISIBLE);
        ((TextView) view.findViewById(R.id.headline_text)).setText(getString(R.string.collect_points_by_browsing));
        ((ImageView) view.findViewById(R.id.logo_view)).setImageDrawable(AppCompatResources.getDrawable(ContextUtils.getApplicationContext(), R.drawable.fre_product_logo));

        TextView bodyText = view.findViewById(R.id.body_text);
        int currentPoints = PointsManager.getPoints();
        int minimumDisbursementPoints  = PointsManager.getPointsPerMinimumDisbursement();
        // Example: with a minimum of 500 and 120 points, pointsUntilMinimum is 380, so the
        // threshold text naming 500 is shown; at 500 points or more it is zero or below and the
        // enough-to-add text appears.
        int pointsUntilMinimum = minimumDisbursementPoints - currentPoints;
        int currentPendingPoints = PointsManager.getPendingPoints();
        // Always prioritize communicating pending points
        if (currentPendingPoints > 0) {
            bodyText.setText(R.string.adding_to_your_acct_subheader);
        } else if (minimumDisbursementPoints > 0) {
            // Reached only with no pending points and a positive minimum; if the minimum is zero
            // or less, neither text is set and the layout's default body text stays.
            if (pointsUntilMinimum > 0) {
                bodyText.setText(StringUtils.fromHtmlCompat(getString(R.string.add_points_to_your_account_threshold, minimumDisbursementPoints)));
            } else {
                bodyText.setText(R.string.collected_enough_to_add);
            }
        }

        TextView okButton = view.findViewById(R.id.button);
        okButton.setText(getString(R.string.got_it));
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });

        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        if (window != null) {
            // Removes the window's title bar; the step is skipped when the dialog has no window.
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }

        return view;
    }
}
