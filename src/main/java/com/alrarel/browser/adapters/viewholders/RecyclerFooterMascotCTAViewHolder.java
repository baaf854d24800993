package com.alrarel.browser.adapters.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrarel.browser.R;

/**
 * Holds the footer call-to-action views. The view lookups happen once here, so later binds only
 * set content.
 */
public class RecyclerFooterMascotCTAViewHolder extends RecyclerView.ViewHolder {
    private ImageView ctaMascotImage;
    private TextView ctaTextView;
    private Button ctaButtonView;

    public RecyclerFooterMascotCTAViewHolder(View itemView) {
        super(itemView);
        findViews(itemView);
    }

    private void findViews(View v) {
        ctaMascotImage = (ImageView) v.findViewById(R.id.cta_mascot_image);
        ctaTextView = (TextView) v.findViewById(R.id.cta_text);
        ctaButtonView = (Button) v.findViewById(R.id.cta_button);
    }

    /**
     * Each bind replaces the text, image and click listener, so a recycled holder never keeps a
     * previous item's handler.
     */
    public void initUI(int mascotImage, String ctaText, String buttonText, View.OnClickListener onClickListener) {
        ctaMascotImage.setImageResource(mascotImage);
        ctaTextView.setText(ctaText);
        ctaButtonView.setText(buttonText);
        ctaButtonView.setOnClickListener(onClickListener);
    }

    public void setMascotLayoutParams(RelativeLayout.LayoutParams params) {
        ctaMascotImage.setLayoutParams(params);
    }

    /**
     * Throws ClassCastException unless the mascot image is a direct child of a RelativeLayout.
     */
    public RelativeLayout.LayoutParams getMascotLayoutParams() {
        return ((RelativeLayout.LayoutParams) ctaMascotImage.getLayoutParams());
    }
}
