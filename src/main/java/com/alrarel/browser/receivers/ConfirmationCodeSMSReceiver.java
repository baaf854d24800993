/*
 * Listens for incoming SMS broadcasts and pulls a four-digit confirmation code out of them for a
 * caller-supplied callback. register creates and registers an instance dynamically, onReceive
 * turns each PDU in the broadcast into a message, and the two parseConfirmationCode overloads
 * reduce a message body to a code or null. Only the first code found in a broadcast is delivered.
 */
package com.alrarel.browser.receivers;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

import com.alrarel.browser.utilities.StringUtils;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConfirmationCodeSMSReceiver extends BroadcastReceiver
{
    private static final String TAG = ConfirmationCodeSMSReceiver.class.getSimpleName();
    private static final Pattern confirmationCodeRegex = Pattern.compile("^.* (\\p{javaDigit}{4})$");
    private static final Pattern unicodeOutliers = Pattern.compile("[^\\x00-\\x7F]", Pattern.CASE_INSENSITIVE);

    private ConfirmationCodeCallback confirmationCallback;

    public ConfirmationCodeSMSReceiver(ConfirmationCodeCallback confirmationCallback) {
        this.confirmationCallback = confirmationCallback;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static ConfirmationCodeSMSReceiver register(Context context, ConfirmationCodeCallback callback) {
        ConfirmationCodeSMSReceiver retval = null;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.provider.Telephony.SMS_RECEIVED");
            retval = new ConfirmationCodeSMSReceiver(callback);
            context.registerReceiver(retval, filter);
        }
        return retval;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (intent != null) {
            String action = intent.getAction();
            if ("android.provider.Telephony.SMS_RECEIVED".equals(action) && confirmationCallback != null) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    Object[] pdus = (Object[]) extras.get("pdus");
                    if (pdus != null) {
                        // A long SMS can arrive as several PDUs; each one is parsed on its own, so
                        // a code split across parts is not found.
                        for (Object pdu : pdus) {
                            android.telephony.SmsMessage message = SmsMessage.createFromPdu((byte[]) pdu);
                            String confirmationCode = null;
                            try {
                                confirmationCode = parseConfirmationCode(message);
                            } catch (UnsupportedEncodingException e) {
                                // An encoding failure leaves the code null, so the loop simply
                                // moves on to the next PDU.
                                Log.e(TAG, e.getMessage(), e);
                            }
                            if (!StringUtils.isBlank(confirmationCode)) {
                                confirmationCallback.onConfirmationReceived(confirmationCode);
                                // Stopping here means the callback fires at most once per
                                // broadcast.
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    private static String parseConfirmationCode(String text) throws UnsupportedEncodingException {
        String retval = null;
        // Every non-ASCII character becomes a space, so only ASCII digits can satisfy the digit
        // class, and a body like "Código 1234" becomes "C digo 1234", which still matches.
        String sanitized = unicodeOutliers.matcher(text).replaceAll(" ");
        if (!StringUtils.isBlank(sanitized)) {
            // The pattern needs the whole text, on one line, to end with a space and exactly four
            // digits: "Your code is 1234" yields 1234, while "Code: 12345", or a body with a line
            // break before the code, yields null.
            Matcher confirmationCodeMatcher = confirmationCodeRegex.matcher(sanitized);
            if (confirmationCodeMatcher.find()) {
                retval = confirmationCodeMatcher.group(1);
            }
        }
        return retval;
    }

    private static String parseConfirmationCode(SmsMessage message) throws UnsupportedEncodingException {
        byte[] messageBytes = message.getMessageBody().getBytes("UTF-8");
        return parseConfirmationCode(new String(messageBytes, "UTF-8"));
    }

    public interface ConfirmationCodeCallback {
        void onConfirmationReceived(String text);
    }
}
