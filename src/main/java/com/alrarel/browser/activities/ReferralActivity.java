/*
 * Builds the invite-friends screen from ReferralManager and ShareManager settings. onCreate finds
 * every view first, then fills the header in a single-sided or two-sided form. It then sets up the
 * toolbar, the optional copyable referral code, the share button and, when WhatsApp is installed,
 * a separate WhatsApp share button. Visibility and text are decided once from manager state at
 * creation, while the click listeners read the referral code or launch a share only when tapped.
 */
package com.alrarel.browser.activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrarel.browser.R;
import com.alrarel.browser.managers.ReferralManager;
import com.alrarel.browser.managers.share.ShareManager;
import com.alrarel.browser.utilities.StringUtils;

import org.chromium.ui.widget.Toast;

/**
 * Activity class for displaying the referral information and functionality
 */
public class ReferralActivity extends BaseAlraRelActivity {

    private TextView ctaText;
    private RelativeLayout singleSidedView;
    private RelativeLayout twoSidedView;
    private TextView youPoints;
    private TextView friendPoints;
    private TextView twoSidedCtaTitle;
    private TextView twoSidedCta;
    private Button ctaButton;
    private TextView referralCode;
    private TextView orText;
    private LinearLayout referralCodeView;
    private Button whatsappButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_referral_redesign);
        // Must run first, since every later setup step uses the fields it fills.
        findViews();
        setReferralHeaderView();
        setupToolbar();
        setupReferralCode();
        initClickListener();
        initWhatsappView();
    }

    private void findViews() {
        ctaText = findViewById(R.id.activity_referral_redesign_cta_text);
        singleSidedView = findViewById(R.id.activity_single_sided_referral_view);
        twoSidedView = findViewById(R.id.activity_two_sided_referral_view);
        youPoints = findViewById(R.id.two_sided_referral_you_points);
        friendPoints = findViewById(R.id.two_sided_referral_friend_points);
        twoSidedCtaTitle = findViewById(R.id.activity_referral_two_sided_cta_title);
        twoSidedCta = findViewById(R.id.two_sided_referral_cta);
        ctaButton = findViewById(R.id.activity_referral_redesign_refer_button);
        whatsappButton = findViewById(R.id.activity_referral_redesign_whatsapp_button);
        orText = findViewById(R.id.or_text);
        referralCodeView = findViewById(R.id.copy_code_view);
        referralCode = findViewById(R.id.user_code_text);
    }

    private void setupToolbar(){
        Toolbar toolbar = findViewById(R.id.activity_referral_redesign_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setElevation(0.0F);
            actionBar.setTitle(getString(R.string.invite_friends));
        }
    }

    private void setReferralHeaderView(){
        int referralPoints = ReferralManager.getReferralValue();
        // Two-sided referrals show both rewards and hide the single-sided block; otherwise only
        // the per-invite reward is shown and the two-sided block is hidden, so exactly one of the
        // two views is visible.
        if (ReferralManager.isTwoSidedReferrer()) {
            singleSidedView.setVisibility(View.GONE);
            twoSidedView.setVisibility(View.VISIBLE);

            twoSidedCtaTitle.setText(Html.fromHtml(
                    getString(R.string.activity_referral_title_two_sided, StringUtils.formatPointsText(referralPoints))));
            twoSidedCta.setText(getString(R.string.activity_referral_friend_text,
                    ReferralManager.getTwoSidedReferreePoints()));
            // getQuantityString picks the plural form from the raw count while the text shows the
            // formatted number, so in English a count of 1 selects the singular form and 250 the
            // plural.
            youPoints.setText(getResources().getQuantityString(R.plurals.plus_x_points, referralPoints, StringUtils.formatPointsText(referralPoints)));
            int referreePoints = ReferralManager.getTwoSidedReferreePoints();
            friendPoints.setText(getResources().getQuantityString(R.plurals.plus_x_points, referreePoints, StringUtils.formatPointsText(referreePoints)));
        } else {
            singleSidedView.setVisibility(View.VISIBLE);
            ctaText.setText(Html.fromHtml(getResources().getString(R.string.invite_control_desc_each,
                    StringUtils.formatPointsText(referralPoints))));
            twoSidedView.setVisibility(View.GONE);
        }
    }

    private void setupReferralCode(){
        // The code row and the or divider are shown only with manual referrals; otherwise they
        // keep the visibility set in the layout.
        if (ReferralManager.isManualReferralsEnabled()) {
            referralCode.setText(ShareManager.getReferralCode());
            orText.setVisibility(View.VISIBLE);
            referralCodeView.setVisibility(View.VISIBLE);
            // The code is read again from ShareManager at tap time and copied to the clipboard as
            // plain text, then a short toast confirms the copy.
            referralCodeView.setOnClickListener(view -> {
                ClipboardManager clipboard =
                        (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData data =
                        ClipData.newPlainText("Acme referral code", ShareManager.getReferralCode());
                clipboard.setPrimaryClip(data);
                Toast.makeText(getApplicationContext(), R.string.copied_code, Toast.LENGTH_SHORT).show();

            });
        }

    }

    private void initClickListener(){
        // The activity itself is passed to the share launcher on each tap.
        ctaButton.setOnClickListener(view -> ReferralManager.launchReferralShare(this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                try {
                    // An IllegalStateException from onBackPressed is swallowed, and the home item
                    // still counts as handled.
                    onBackPressed();
                } catch (IllegalStateException e) {
                }
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    private void initWhatsappView(){
        // With WhatsApp installed, the main button gets the secondary background and blue text and
        // the WhatsApp button is made visible; otherwise both buttons keep their layout styling
        // and visibility.
        if(ShareManager.isWhatsappInstalled()){
            ctaButton.setBackgroundResource(R.drawable.mb_button_secondary_bg);
            ctaButton.setTextColor(ContextCompat.getColor(this, R.color.mb_primary_blue));
            whatsappButton.setVisibility(View.VISIBLE);
            whatsappButton.setAllCaps(false);
            whatsappButton.setOnClickListener(
                    view-> ReferralManager.launchWhatsappShare(this));

        }
    }
}
