/*
 * Lets the user type a promo code and checks it through PromoCodesManager. Typing toggles the
 * apply and clear buttons. Apply shows a loading overlay, sends the code in upper case, and the
 * callback either shows a generic error or acts on the returned status. An ACTIVE code is stored
 * as a referral or as a promo code, then the listener is told and the dialog is dismissed. Other
 * statuses keep the dialog open with a red tint and error text. onStart sizes the window and
 * forces the keyboard up; closeKeyboard hides it at the activity level.
 */
package com.alrarel.browser.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrarel.browser.R;
import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.managers.PromoCodesManager;
import com.alrarel.browser.managers.ReferralManager;
import com.alrarel.browser.managers.share.ShareManager;
import com.alrarel.browser.models.promo_codes.PromoCode;

import java.util.Locale;

public class EnterPromoCodeDialog extends BaseAlrarelDialogFragment {

    public static final String TAG = EnterPromoCodeDialog.class.getSimpleName();

    private EditText enterPromoEditText;
    private ImageView clearTextButton;
    private TextView errorText;
    private Button cancelButton;
    private Button applyButton;

    private onPromoCodeVerifiedListener onPromoCodeVerifiedListener;
    private DialogInterface.OnDismissListener onDismissListener;

    private View loadingOverlay;

    public interface onPromoCodeVerifiedListener {
        void onPromoCodeVerified(PromoCode promoCode);
    }

    /**
     * Cancelable, so the back key or an outside tap goes through onCancel, which hides the
     * keyboard.
     */
    public static EnterPromoCodeDialog newInstance() {
        EnterPromoCodeDialog dialogFragment = new EnterPromoCodeDialog();
        Bundle args = new Bundle();
        dialogFragment.setArguments(args);
        dialogFragment.setAllowStateLoss(true);
        dialogFragment.setCancelable(true);
        return dialogFragment;
    }

	/**
	 * findViews must run before the setUp methods, since each one uses the bound view fields.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		View view = View.inflate(getContext(), R.layout.dialog_enter_promo_code, null);
		builder.setView(view);

		findViews(view);

		setUpClearButton();
		setUpCancelButton();
		setUpApplyButton();
		setUpEnterPromoEditText();

		return builder.create();
	}

	/**
	 * The external listener is called after the framework handling, for every dismissal: cancel
	 * button, accepted code, or user cancel.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (onDismissListener != null) {
			onDismissListener.onDismiss(dialog);
		}
	}

	/**
	 * Reached only by back or an outside tap; explicit dismiss calls close the keyboard
	 * themselves.
	 */
	@Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
	    closeKeyboard();
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window;
        if ((window = getDialog().getWindow()) != null ) {
            Point point = new Point();
            window.getWindowManager().getDefaultDisplay().getSize(point);
            // Width is 87.5% of the display, truncated to an int: for example, a 1080 px wide
            // display gives 945 px. Height follows the content.
            window.setLayout((int)(point.x * 0.875), ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    private void setUpEnterPromoEditText() {
		enterPromoEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Also runs when the clear button empties the field, so clearing disables apply as
				// well.
				final boolean filled = s.length() > 0;
				updateClearButton(filled);
				applyButton.setEnabled(filled);
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// setFilters replaces any filters from the layout. AllCaps upper-cases input and
		// LengthFilter keeps at most 8 characters, so pasting "abcdefghij" into an empty field
		// leaves "ABCDEFGH".
		InputFilter allCaps = new InputFilter.AllCaps();
		InputFilter lengthFilter = new InputFilter.LengthFilter(8);
		enterPromoEditText.setFilters(new InputFilter[]{allCaps, lengthFilter});
	}

	private void setUpApplyButton() {
		applyButton.setEnabled(false); // only enable when text is typed
		applyButton.setOnClickListener(v -> {
			// Upper-cased again with Locale.US so the submitted code does not depend on the device
			// locale.
			String entered = enterPromoEditText.getText().toString().toUpperCase(Locale.US);
			CounterClient.count(TrackingStrings.PROMO_CODES.value(), TrackingStrings.APPLY_SUBMIT.value(), entered);
			loadingOverlay.setVisibility(View.VISIBLE);
			errorText.setVisibility(View.INVISIBLE);
			closeKeyboard();
			PromoCodesManager.checkPromoCodePreReg(entered, null, promoCodeOptional -> {
				// An empty result never reaches updateUiForPromoCodeResponse, so the overlay has
				// to be hidden here.
				if(!promoCodeOptional.isPresent()){
					showError(R.string.something_wrong_try_again);
					loadingOverlay.setVisibility(View.GONE);
					return;
				}else{
					updateUiForPromoCodeResponse(promoCodeOptional.get());
				}
			});
		});
	}

	/**
	 * Every branch ends with the overlay hidden, including ACTIVE after the dismissal. Any status
	 * besides the three named ones shows the generic error and logs the raw status.
	 */
	private void updateUiForPromoCodeResponse(PromoCode promoCodeResponse) {
		switch (promoCodeResponse.getStatus()) {
			case ACTIVE:
				hideError();
				promoApplied(promoCodeResponse);
				dismissAllowingStateLoss();
				closeKeyboard();
                break;
			case EXPIRED:
                showError(R.string.code_expired);
                CounterClient.count(TrackingStrings.PROMO_CODES.value(), TrackingStrings.EXPIRED.value(), promoCodeResponse.getPromoCodeID());
				break;
			case NONEXISTANT:
				showError(R.string.code_not_recognized);
                CounterClient.count(TrackingStrings.PROMO_CODES.value(), TrackingStrings.NONEXISTANT.value(), promoCodeResponse.getPromoCodeID());
				break;
            default:
				showError(R.string.something_wrong_try_again);
				CounterClient.count(TrackingStrings.PROMO_CODES.value(), TrackingStrings.ERROR.value(), promoCodeResponse.getStatus().getPromoStatus(), promoCodeResponse.getPromoCodeID());
				break;
		}
		loadingOverlay.setVisibility(View.GONE);
	}

	/**
	 * Does nothing once the fragment has no context, so no error is shown after detachment.
	 */
	private void showError(int errorStringId) {
		Context context = getContext();
		if (context != null) {
			ViewCompat.setBackgroundTintList(enterPromoEditText, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.mb_accent_red)));
			errorText.setText(context.getString(errorStringId));
			errorText.setVisibility(View.VISIBLE);
		}
	}

	private void hideError() {
		// Acts only while the error text is VISIBLE or GONE; it restores the purple tint and hides
		// the text.
		if (errorText.getVisibility() != View.INVISIBLE) {
			Context context = getContext();
			if (context != null) {
				ViewCompat.setBackgroundTintList(enterPromoEditText, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.mb_accent_purple)));
				errorText.setVisibility(View.INVISIBLE);
			}
		}
	}

	private void promoApplied(PromoCode promoCodeResponse) {
		// Stored as a referral only when manual referrals are enabled and the server marked the
		// code as a referral; otherwise it is saved as a promo code. The listener is called in
		// both cases.
		if (ReferralManager.isManualReferralsEnabled() && promoCodeResponse.isInferredByServerAsReferral()) {
		    ShareManager.setReferralCodeFromReferrer(promoCodeResponse.getPromoCodeID());
            CounterClient.count(TrackingStrings.PROMO_CODES.value(), TrackingStrings.APPLIED.value(), promoCodeResponse.getPromoCodeID(), TrackingStrings.REFERRAL.value());
        } else {
            PromoCodesManager.setPromoCode(promoCodeResponse);
            CounterClient.count(TrackingStrings.PROMO_CODES.value(), TrackingStrings.APPLIED.value(), promoCodeResponse.getPromoCodeID(), TrackingStrings.PROMO_CODE.value());
        }
        if (onPromoCodeVerifiedListener != null) {
			onPromoCodeVerifiedListener.onPromoCodeVerified(promoCodeResponse);
		}
	}

	private void setUpCancelButton() {
		cancelButton.setOnClickListener(v -> {
            CounterClient.count(TrackingStrings.PROMO_CODES, TrackingStrings.CANCEL);
            closeKeyboard();
            dismissAllowingStateLoss();
		});
	}

    /**
     * Changes the host activity's soft input mode, not the dialog window's, and does nothing once
     * detached.
     */
    private void closeKeyboard() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }

    private void findViews(View view) {
		enterPromoEditText = (EditText) view.findViewById(R.id.enter_promo_code);
		clearTextButton = (ImageView) view.findViewById(R.id.promo_code_clear);
		errorText = (TextView) view.findViewById(R.id.error_text);
		cancelButton = (Button) view.findViewById(R.id.cancel_button);
		applyButton = (Button) view.findViewById(R.id.apply_button);
		loadingOverlay = view.findViewById(R.id.loading_overlay);
	}

	private void updateClearButton(boolean fieldHasText){
		clearTextButton.setVisibility(fieldHasText ? View.VISIBLE : View.GONE);
	}

	private void setUpClearButton() {
		clearTextButton.setVisibility(View.GONE);
		// Setting empty text also fires onTextChanged, which disables apply.
		clearTextButton.setOnClickListener(v -> {
			hideError();
			enterPromoEditText.setText("");
			updateClearButton(false);
		});
	}

	/**
	 * The listener is called only for codes whose status is ACTIVE.
	 */
	public void setOnPromoCodeAppliedListener(onPromoCodeVerifiedListener listener) {
		onPromoCodeVerifiedListener = listener;
	}

	public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
		this.onDismissListener = onDismissListener;
	}
}
