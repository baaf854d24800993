package com.alrarel.browser.dialogs;

import com.alrarel.browser.R;
import com.alrarel.browser.models.point_boost.PointBoost;

/**
 * Factory for a customized form of {@link BasicOneButtonIconDialog} set up to display
 * the information about points boosts.
 */
public class PointBoostInfoDialogRedesign {

    /**
     * Retrieve basic dialog setup with point boost info.
     */
    public static BasicOneButtonIconDialog getInstance(PointBoost pointBoost) {
        // A boost may have no dialog translation, so the builder gets an empty body rather than
        // null. The label is passed as is.
        String description = pointBoost.getDialogTranslation();
        if (description == null) {
            description = "";
        }

        return BasicOneButtonIconDialog.newInstance(
                new BasicDialogInfo.Builder(
                        BasicDialogTag.POINT_BOOST_INFO,
                        pointBoost.getLabelTranslation(),
                        description
                ).icon(R.drawable.ic_coin_sm_m
                ).confirmText(R.string.got_it
                ).build()
        );
    }
}
