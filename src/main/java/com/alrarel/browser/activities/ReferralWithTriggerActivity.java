/*
 * Builds the invite-friends screen from static values supplied by ReferralManager, ShareManager
 * and ExperimentManager. onCreate inflates the layout first, then sets up the toolbar, headline
 * and trigger texts, the code and share buttons, and the WhatsApp button, in that order. Each
 * setup step looks up views that exist only after setContentView runs. The activity keeps no
 * fields, so the copy listener uses the referral code read when the screen was built.
 */
package com.alrarel.browser.activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.alrarel.browser.R;
import com.alrarel.browser.managers.ExperimentManager;
import com.alrarel.browser.managers.ReferralManager;
import com.alrarel.browser.managers.share.ShareManager;
import com.alrarel.browser.utilities.StringUtils;

import org.chromium.ui.widget.Toast;

public class ReferralWithTriggerActivity extends BaseAlraRelActivity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_referral_with_trigger);
    initializeToolbar();
    initializeTitleAndDescription();
    initializeShareButtons();
    initializeWhatsAppButton();
  }

  void initializeToolbar() {
    Toolbar toolbar = (Toolbar) findViewById(R.id.activity_referral_toolbar);
    setSupportActionBar(toolbar);
    final ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setDisplayShowHomeEnabled(true);
      actionBar.setTitle(getString(R.string.invite_friends));
    }
  }

  void initializeTitleAndDescription() {
    // A variant below 2 (for example 0 or 1) selects the points-based trigger wording, and 2 or
    // above selects the days-based wording. The same flag is used again below, so the description
    // and the completed-friends line always describe the same condition.
    final boolean pointsTrigger = ExperimentManager.getExperimentVariant("browser_referral_trigger_2018q3") < 2;
    final int referralPoints = ReferralManager.getReferralValue();
    final int referreePointsNeeded = ReferralManager.getReferreePointsNeeded();
    final int referreeDaysNeeded = ReferralManager.getReferreeDaysNeeded();

    final Resources resources = getResources();
    TextView headlineTextView = findViewById(R.id.activity_referral_headline);
    headlineTextView.setText(resources.getString(R.string.get_n_points,
      StringUtils.formatPointsText(referralPoints)));

    final TextView triggerDescriptionTextView = findViewById(R.id.activity_referral_trigger_desc);
    final View triggerDescriptionPartTwoSpaceView = findViewById(R.id.activity_referral_trigger_desc_part_2_space);
    final TextView triggerDescriptionPartTwoTextView = findViewById(R.id.activity_referral_trigger_desc_part_2);
    // Only the points wording has a second paragraph, so that text and its spacer are shown in
    // this branch and hidden in the other.
    if (pointsTrigger) {
      triggerDescriptionTextView.setText(
        resources.getString(R.string.referral_trigger_desc_points, StringUtils.formatPointsText(referralPoints),
          StringUtils.formatPointsText(referreePointsNeeded)));
      triggerDescriptionPartTwoSpaceView.setVisibility(View.VISIBLE);
      triggerDescriptionPartTwoTextView.setVisibility(View.VISIBLE);
    } else {
      triggerDescriptionTextView.setText(
        resources.getString(R.string.referral_trigger_desc_days, StringUtils.formatPointsText(referralPoints),
          String.valueOf(referreeDaysNeeded)));
      triggerDescriptionPartTwoSpaceView.setVisibility(View.GONE);
      triggerDescriptionPartTwoTextView.setVisibility(View.GONE);
    }

    final int referralsRegistered = ReferralManager.getReferralRegisteredCount();
    final TextView registeredTextView = findViewById(R.id.activity_referral_friends_registered);
    // The count is used twice: once to choose the plural form and once as the text in the message.
    // For example, 1 selects the singular form and 3 selects the plural form.
    registeredTextView.setText(
      resources.getQuantityString(R.plurals.referral_friends_registered, referralsRegistered,
        String.valueOf(referralsRegistered)));

    final int referralsCompleted = ReferralManager.getReferralCompletedCount();
    final TextView completedTextView = findViewById(R.id.activity_referral_friends_referred);
    // This picks the plural resource that matches the trigger chosen above. Its second format
    // argument is the points or days threshold that a friend must reach.
    if (pointsTrigger) {
      completedTextView.setText(
        resources.getQuantityString(R.plurals.referral_friends_referred_points_trigger, referralsCompleted,
          String.valueOf(referralsCompleted), StringUtils.formatPointsText(referreePointsNeeded)));
    } else {
      completedTextView.setText(
        resources.getQuantityString(R.plurals.referral_friends_referred_days_trigger, referralsCompleted,
          String.valueOf(referralsCompleted), String.valueOf(referreeDaysNeeded)));
    }
  }

  void initializeShareButtons() {
    final String referralCode = ShareManager.getReferralCode();
    final TextView userCodeView = findViewById(R.id.user_code_text);
    userCodeView.setText(referralCode);

    // The share button passes this activity to ReferralManager, which starts the share flow.
    findViewById(R.id.activity_referral_share_button).setOnClickListener(v -> ReferralManager.launchReferralShare(ReferralWithTriggerActivity.this));

    // Copying puts the code as plain text on the system clipboard and then shows a centred short
    // toast to confirm it.
    findViewById(R.id.activity_referral_copy_code_button).setOnClickListener(v -> {
      ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
      clipboard.setPrimaryClip(ClipData.newPlainText("Acme referral code", referralCode));
      Toast toast = Toast.makeText(ReferralWithTriggerActivity.this, R.string.copied_code, Toast.LENGTH_SHORT);
      toast.setGravity(Gravity.CENTER, 0, 0);
      toast.show();
    });
  }

  void initializeWhatsAppButton() {
    final View whatsAppShareCta = findViewById(R.id.activity_referral_whatsapp_button);
    final View whatsAppShareCtaSpace = findViewById(R.id.activity_referral_whatsapp_button_space);

    // The button and its spacer are hidden together so that no gap is left when WhatsApp is
    // missing. A click listener is attached only when the app is installed.
    if (ShareManager.isWhatsappInstalled()) {
      whatsAppShareCta.setVisibility(View.VISIBLE);
      whatsAppShareCtaSpace.setVisibility(View.VISIBLE);
      whatsAppShareCta.setOnClickListener(v -> ReferralManager.launchWhatsappShare(ReferralWithTriggerActivity.this));
    } else {
      whatsAppShareCta.setVisibility(View.GONE);
      whatsAppShareCtaSpace.setVisibility(View.GONE);
    }
  }

  /**
   * The toolbar home arrow acts as back. An IllegalStateException thrown by onBackPressed is
   * swallowed, and the method still returns true so the event counts as handled.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        try {
          onBackPressed();
        } catch (IllegalStateException ex) {
          // Ignored
        }
        return true;

      default:
        return super.onOptionsItemSelected(item);
    }
  }
}
