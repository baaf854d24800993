package com.ralvonix.ewallet.sdk.helper;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

/**
 * Looks up the device contact name of a phone number.
 */
public class ContactNameResolver {

    private static final String TAG = ContactNameResolver.class.getSimpleName();

    /**
     * @return the contact's display name, or null when the number is blank, not in the contacts,
     *         or the contacts cannot be read (e.g. no permission).
     */
    public static String lookupContactName(Context context, String phoneNumber) {
        if (context == null || phoneNumber == null || phoneNumber.trim().isEmpty()) {
            return null;
        }
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri,
                    new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME }, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (SecurityException e) {
            Log.w(TAG, "No permission to read contacts");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
