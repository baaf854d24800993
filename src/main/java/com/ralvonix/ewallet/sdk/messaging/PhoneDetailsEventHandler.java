/*
 * Handles a phone details push message. The data map is parsed into a PhoneNumber and passed to
 * PhoneNumberDao.updatePhoneNumberBlocking. Unlike the balance and credit handlers, it posts no
 * bus event after saving. A null payload, or a map that PhoneNumber.fromMap turns into null, is
 * logged as a warning and nothing is written.
 */
package com.ralvonix.ewallet.sdk.messaging;

import android.content.Context;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;
import com.ralvonix.ewallet.sdk.database.model.PhoneNumber;
import com.ralvonix.ewallet.sdk.helper.PhoneNumberDao;

import java.util.Map;

/**
 * Handler to save updated details about a phone number.
 */
public class PhoneDetailsEventHandler implements MessageHandler {
    private static final String TAG = PhoneDetailsEventHandler.class.getSimpleName();

    @Override
    public void handle(Context context, RemoteMessage msg) {
        final Map<String, String> data = msg.getData();

        if (data == null) {
            Log.w(TAG, "Null data payload for event");
            return;
        }

        // persist updated information
        PhoneNumber phoneNumber = PhoneNumber.fromMap(data);
        if (phoneNumber == null) {
            Log.w(TAG, "Got invalid phone record");
        } else {
            Log.i(TAG, "Saving new information for number " + phoneNumber.getNumber());
            PhoneNumberDao.updatePhoneNumberBlocking(context, phoneNumber);
        }
    }
}
