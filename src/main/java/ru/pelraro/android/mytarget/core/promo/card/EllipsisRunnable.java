/*
 * Runnable that, once the card's title has been laid out with two lines and its first line is cut
 * by an ellipsis, scales the title text down by the fraction of text that fit. When that scaled
 * size would not exceed the card's minimum text size, it instead tightens the CTA, icon and
 * text-container spacing and sets fixed title and description sizes.
 */
package ru.pelraro.android.mytarget.core.promo.card;

import android.util.TypedValue;

final class EllipsisRunnable implements Runnable {
    final PromoCard card;
    final int lineCount;

    EllipsisRunnable(PromoCard card, int lineCount) {
        this.card = card;
        this.lineCount = lineCount;
    }

    // When the title is ellipsized, shrinks its text size or, if that would go below the minimum, narrows the margins instead
    @Override
    public final void run() {
        if ((this.lineCount == 2) && (card.headerView.getTitleView().getLayout() != null)) {
            int ellipsisStart = card.headerView.getTitleView().getLayout().getEllipsisStart(0);
            int textLen = card.headerView.getTitleView().getText().length();

            float textSize = card.headerView.getTitleView().getTextSize();
            if ((ellipsisStart != 0) && (ellipsisStart < textLen)) {
                float minTextSize = card.dimensions.getMinTextSize();
                // Scales by the visible share of the text: 30 visible characters of 40 at 48px
                // gives 30 / 40 × 48 = 36px, which is then set in pixel units so it is not
                // converted again.
                float scaledTextSize = (float) ellipsisStart / textLen * textSize;
                if (minTextSize < scaledTextSize) {
                    card.headerView.getTitleView().setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledTextSize);
                } else {
                    card.ctaLayoutParams.rightMargin = card.dimensions.dpToPx(2);
                    card.ctaLayoutParams.topMargin = card.dimensions.dpToPx(4);
                    card.ctaButton.setLayoutParams(card.ctaLayoutParams);
                    card.iconLayoutParams.leftMargin = card.dimensions.dpToPx(2);
                    card.iconImage.setLayoutParams(card.iconLayoutParams);
                    card.textContainer.setPadding(card.dimensions.dpToPx(2), 0, card.dimensions.dpToPx(2), 0);

                    card.headerView.getTitleView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    card.descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                }
            }
        }
    }
}
