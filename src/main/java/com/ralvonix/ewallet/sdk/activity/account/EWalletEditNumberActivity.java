package com.ralvonix.ewallet.sdk.activity.account;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvonix.apiclient.api.JanaApiClient;
import com.ralvonix.ewallet.sdk.R;
import com.ralvonix.ewallet.sdk.api.user.UpdateNumberRequest;
import com.ralvonix.ewallet.sdk.constant.UiEvent;
import com.ralvonix.ewallet.sdk.database.accounts.AccountsDao;
import com.ralvonix.ewallet.sdk.database.model.PhoneNumber;
import com.ralvonix.ewallet.sdk.helper.Counter;
import com.ralvonix.ewallet.sdk.helper.OperatorCache;
import com.ralvonix.ewallet.sdk.helper.SessionHelper;
import com.ralvonix.ewallet.sdk.utility.ApiClientProvider;
import com.ralvonix.ewallet.sdk.utility.FormatUtil;

import java.util.Map;

/**
 * Edits a stored phone number given by the "phone_number" extra: its nickname and whether it is
 * enabled. Saving sends user/update_number; the local copy changes once the server accepts it.
 */
public class EWalletEditNumberActivity extends AppCompatActivity {

    private static final String TAG = EWalletEditNumberActivity.class.getSimpleName();

    EditText nicknameInput;
    SwitchCompat activeSwitch;
    private TextView operatorView;
    private View processingView;
    private PhoneNumber phoneNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ewallet_activity_edit_number);
        nicknameInput = (EditText) findViewById(R.id.edit_number_nickname);
        activeSwitch = (SwitchCompat) findViewById(R.id.edit_number_enabled);
        operatorView = (TextView) findViewById(R.id.edit_number_operator);
        processingView = findViewById(R.id.processing_view);
        processingView.setOnTouchListener(new ConsumeTouchListener(this));
        findViewById(R.id.edit_number_save).setOnClickListener(new ActionClickListener(this));
        findViewById(R.id.edit_number_close).setOnClickListener(new FinishClickListener(this));

        Counter.count(this, UiEvent.EWALLET, UiEvent.EDIT_NUMBER_FLOW, UiEvent.VIEW);

        String number = getIntent().getStringExtra("phone_number");
        if (FormatUtil.isBlank(number)) {
            finish();
            return;
        }
        AccountsDao.getInstance(this).fetchPhoneNumber(number, new PhoneNumberContinuation(this) {
            @Override
            public void run(Object unwrappedValue) {
                // A number that is not stored (any more) cannot be edited.
                if (unwrappedValue == null) {
                    finish();
                    return;
                }
                phoneNumber = (PhoneNumber) unwrappedValue;
                super.run(unwrappedValue);
            }
        });
    }

    void loadOperators() {
        operatorView.setText(phoneNumber.getOperatorName());
        OperatorCache.getOperatorData(this, null, new OperatorsCallback(this));
    }

    void onOperatorsLoaded(Map<String, String> operators, Map<String, String> circles, String operator, String circle) {
        String name = operators == null ? null : operators.get(phoneNumber.getOperatorId());
        if (!FormatUtil.isBlank(name)) {
            operatorView.setText(name);
        }
    }

    void showOperatorLoadFailed() {
        // The stored operator name stays shown.
        showToast(R.string.failed_to_load_operators);
    }

    void trackEnableToggle(boolean enabled) {
        Counter.count(this, UiEvent.EWALLET, UiEvent.EDIT_NUMBER_FLOW,
                enabled ? UiEvent.ENABLE_NUMBER : UiEvent.DISABLE_NUMBER);
    }

    /**
     * Sends the edited number; the screen closes once the server accepts it.
     */
    void submitUpdate() {
        if (phoneNumber == null) {
            return;
        }
        String nickname = nicknameInput.getText().toString().trim();
        phoneNumber.setNickname(FormatUtil.isBlank(nickname) ? null : nickname);
        phoneNumber.setEnabled(activeSwitch.isChecked());
        JanaApiClient client = ApiClientProvider.getClient(this);
        if (client == null) {
            showToast(R.string.api_client_error);
            return;
        }
        processingView.setVisibility(View.VISIBLE);
        Counter.count(this, UiEvent.EWALLET, UiEvent.EDIT_NUMBER_FLOW, UiEvent.SUBMIT);
        client.doRequest(new UpdateNumberRequest(SessionHelper.getSessionToken(this), phoneNumber),
                new PhoneNumberResponseCallback(this, phoneNumber), new ConnectionFailureCallback(this));
    }

    void hideProcessing() {
        processingView.setVisibility(View.GONE);
    }

    void showToast(int messageId) {
        Toast.makeText(this, messageId, Toast.LENGTH_LONG).show();
    }
}
