/*
 * Stores referral data in SharedPrefs, reports it through CounterClient, and builds the referral
 * share chooser intent. handleReferralAttributes writes incoming referrer values to preferences
 * and counts them. getReferrerAttributes reads the stored values back into an
 * InstallReferrerAttributes, and clearReferralCodes overwrites three of those keys with null. The
 * user's own code, written by saveReferralCode, lives under a separate key.
 * trackReferralCodeAttributes only reports values and stores nothing.
 */
package com.alrarel.browser.managers.share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.alrarel.browser.R;
import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.managers.ExperimentManager;
import com.alrarel.browser.models.install_referrer.InstallReferrerAttributes;
import com.ralvonix.ewallet.sdk.utility.Optional;
import com.alrarel.browser.utilities.SharedPrefs;
import com.alrarel.browser.utilities.StringUtils;

import org.chromium.base.ContextUtils;

public class ShareManager {

  private static final String TAG = ShareManager.class.getSimpleName();

  /**
   * Package name probed by isWhatsappInstalled.
   */
  public static final String WHATSAPP_PACKAGE = "com.whatsapp";

  public static InstallReferrerAttributes getReferrerAttributes() {
    // An absent referrer code becomes "". The other getters read with "" as their default.
    return new InstallReferrerAttributes(
        getReferralCodeFromReferrer().orElse(""),
        getReferralEventFromReferrer(),
        getSourceFromReferrer(),
        getReferralCodeInstanceIdFromReferrer(),
        getReferredUserTrackingCodeFromReferrer());
  }

  public static void saveReferralCode(String referralCode) {
    // Blank codes are ignored, so a previously saved code is kept.
    if (!StringUtils.isBlank(referralCode)) {
      setReferralCode(referralCode);
    }
  }

  public static void handleReferralAttributes(InstallReferrerAttributes referrerAttributes) {
    Optional<String> referralCode = referrerAttributes.getReferralCode();
    Optional<String> referralCodeInstanceId = referrerAttributes.getReferralCodeInstanceId();
    Optional<String> referredUserTrackingCode = referrerAttributes.getReferredUserTrackingCode();

    // Nothing is stored or counted unless a referral code is present; an instance id or tracking
    // code on its own is ignored.
    if (referralCode.isPresent()) {

      String referralCodeValue = referralCode.get();
      setReferralCodeFromReferrer(referralCodeValue);

      if (referralCodeInstanceId.isPresent()) {

        String instanceId = referralCodeInstanceId.get();

        setReferralCodeInstanceIdFromReferrer(instanceId);

        String referralCodeToTrack = referralCodeValue;
        // Empty values are reported as MISSING so the counter never receives an empty field.
        if (referralCodeToTrack.isEmpty()) {
          referralCodeToTrack = TrackingStrings.MISSING.value();
        }

        String instanceIdToTrack = instanceId;
        if (instanceIdToTrack.isEmpty()) {
          instanceIdToTrack = TrackingStrings.MISSING.value();
        }

        CounterClient.count(
            TrackingStrings.REFERRAL.value(),
            TrackingStrings.REFERRAL_CODE.value(),
            TrackingStrings.RECEIVED.value(),
            referralCodeToTrack,
            instanceIdToTrack
        );
      }

      if (referredUserTrackingCode.isPresent()) {

        String trackingCode = referredUserTrackingCode.get();

        setReferredUserTrackingCodeFromReferrer(trackingCode);

        String referralCodeToTrack = referralCodeValue;
        if (referralCodeToTrack.isEmpty()) {
          referralCodeToTrack = TrackingStrings.MISSING.value();
        }

        // Defaults to MISSING when no instance id came with the referrer.
        String instanceIdToTrack = TrackingStrings.MISSING.value();
        if (referralCodeInstanceId.isPresent()) {
          instanceIdToTrack = referralCodeInstanceId.get();
        }

        String trackingCodeToTrack = trackingCode;
        if (trackingCode.isEmpty()) {
          trackingCodeToTrack = TrackingStrings.MISSING.value();
        }

        CounterClient.count(
            TrackingStrings.REFERRAL.value(),
            TrackingStrings.REFERRED_USER_TRACKING.value(),
            referralCodeToTrack,
            instanceIdToTrack,
            trackingCodeToTrack
        );
      }
    }
  }

  /**
   * Returns a chooser wrapping a plain-text ACTION_SEND intent whose text embeds the given code.
   * The text resource is chosen by the referral_share_copy_v2 experiment variant.
   */
  public static Intent buildShareChannelIntent(String code) {
    final Context context = ContextUtils.getApplicationContext();
    Intent sendIntent = new Intent();
    sendIntent.setAction(Intent.ACTION_SEND);
    String shareText = "";
    int variant = ExperimentManager.getExperimentVariant(
            "referral_share_copy_v2"
    );
    // Variants 1 to 4 each map to their own text. Any other value, including 0, uses
    // referral_share_text_variant_3.
    switch (variant) {
      case 1:
        shareText = context.getString(R.string.referral_share_text_v2_1, code);
        break;
      case 2:
        shareText = context.getString(R.string.referral_share_text_v2_2, code);
        break;
      case 3:
        shareText = context.getString(R.string.referral_share_text_v2_3, code);
        break;
      case 4:
        shareText = context.getString(R.string.referral_share_text_v2_4, code);
        break;
      default:
        shareText = context.getString(R.string.referral_share_text_variant_3, code);
        break;
    }
    sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
    sendIntent.setType("text/plain");

    Intent shareIntent =
        Intent.createChooser(
            sendIntent, context.getResources().getText(
                org.chromium.chrome.R.string.share_link_chooser_title));
    // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a non-Activity context
    // such as the application context used here.
    shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    return shareIntent;
  }

  private static void setReferralCode(String referralCode) {
    SharedPrefs.putString("referral_code", referralCode);
  }

  // for inviter
  public static String getReferralCode() {
    // Returns "" if saveReferralCode has never stored a non-blank code.
    return SharedPrefs.getString("referral_code", "");
  }

  // for invited user
  public static Optional<String> getReferralCodeFromReferrer() {
    // Read without a default; a null result becomes an empty Optional, which getReferrerAttributes
    // turns into "".
    String referralCode = SharedPrefs.getString("referral_code_from_referrer");
    return Optional.ofNullable(referralCode);
  }
  public static void setReferralCodeFromReferrer(String referralCodeFromReferrer) {
    SharedPrefs.putString("referral_code_from_referrer", referralCodeFromReferrer);
  }

  private static String getReferredUserTrackingCodeFromReferrer() {
    return SharedPrefs.getString("referral_referred_user_tracking_code_from_referrer", "");
  }
  private static void setReferredUserTrackingCodeFromReferrer(String referredUserTrackingCodeFromReferrer) {
    SharedPrefs.putString("referral_referred_user_tracking_code_from_referrer", referredUserTrackingCodeFromReferrer);
  }

  private static String getReferralEventFromReferrer() {
    return SharedPrefs.getString("referral_event_from_referrer", "");
  }

  private static String getSourceFromReferrer() {
    return SharedPrefs.getString("referral_source_from_referrer", "");
  }

  public static String getReferralCodeInstanceIdFromReferrer() {
    return SharedPrefs.getString("referral_code_instance_id_from_referrer", "");
  }

  public static void setReferralCodeInstanceIdFromReferrer(String referralCodeInstanceId) {
    SharedPrefs.putString("referral_code_instance_id_from_referrer", referralCodeInstanceId);
  }

  public static void trackReferralCodeAttributes(InstallReferrerAttributes referrerAttributes, TrackingStrings source) {

    // When all three values are absent, only NO_INSTALL_REFERRER is counted and the method
    // returns.
    if (!referrerAttributes.getReferralCode().isPresent() && !referrerAttributes.getReferralCodeInstanceId().isPresent() && !referrerAttributes.getReferredUserTrackingCode().isPresent()) {
      CounterClient.count(source, TrackingStrings.NO_INSTALL_REFERRER);
      return;
    }

    // Each absent value is reported as MISSING. If only the code "ABC" is present, the count
    // receives ("ABC", MISSING, MISSING).
    String referralCode = TrackingStrings.MISSING.value();
    String referralCodeInstanceId = TrackingStrings.MISSING.value();
    String referredUserTrackingCode = TrackingStrings.MISSING.value();
    if (referrerAttributes.getReferralCode().isPresent()) {
      referralCode = referrerAttributes.getReferralCode().get();
    }
    if (referrerAttributes.getReferralCodeInstanceId().isPresent()) {
      referralCodeInstanceId = referrerAttributes.getReferralCodeInstanceId().get();
    }
    if (referrerAttributes.getReferredUserTrackingCode().isPresent()) {
      referredUserTrackingCode = referrerAttributes.getReferredUserTrackingCode().get();
    }

    // Unlike handleReferralAttributes, this reports the values without writing them to
    // preferences.
    CounterClient.count(source.value(), TrackingStrings.CODE_RECEIVED.value(), referralCode, referralCodeInstanceId, referredUserTrackingCode);
  }

  public static boolean isWhatsappInstalled() {
    final Context context = ContextUtils.getApplicationContext();
    PackageManager pm = context.getPackageManager();
    boolean app_installed = false;
    try {
      // getPackageInfo throws NameNotFoundException when the package is not installed, which
      // leaves the result false.
      pm.getPackageInfo(WHATSAPP_PACKAGE, 0);
      app_installed = true;
    } catch (PackageManager.NameNotFoundException e) {
      app_installed = false;
    }
    return app_installed;
  }

  public static void clearReferralCodes() {
    // Writes null to the three referrer keys. The user's own referral_code and the event and
    // source keys are left untouched.
    setReferralCodeFromReferrer(null);
    setReferralCodeInstanceIdFromReferrer(null);
    setReferredUserTrackingCodeFromReferrer(null);
  }
}
