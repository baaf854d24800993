/*
 * Lists UI and flow events as enum constants and turns them into lowercase string keys, one at a
 * time through key() or in bulk through keysOf().
 */
package com.ralvonix.ewallet.sdk.constant;

import java.util.Locale;

@SuppressWarnings("SpellCheckingInspection")
public enum UiEvent {

    ACTION_CLICK, AFFIRMATIVE_CLICK, ASKED,
    CLOSE_CLICK,

    BACK_PRESSED, BLANK,
    COMPLETE,

    EWALLET, DEVICE_INFO, LOCALE_INFO,
    INITIALIZE,
    SELECT_REG_FLOW,
    START_REG_FLOW, START_MAIN_WALLET, REG_FLOW, ADD_NUMBER_FLOW, GIFTING_FLOW,
    ACCOUNT_COMPLETE_DIALOG, ADD_NUMBER_DIALOG, RECHARGE_LOCKED_DIALOG, RECHARGE_A_FRIEND_DIALOG,
    PHONE_NUMBER, CONF_CODE, SELECT_OPERATOR,
    SUBMIT, REQUESTED, SUCCESS, GRANTED, DENIED, FAILURE,
    VIEW, TOPUP_FLOW, EDIT_NUMBER_FLOW,
    DIALOG_CLOSE, DIALOG_DETATCH, DIALOG_SHOW,
    CONTACTS_PERMISSION, KNOWN_DEVICE_BLOCK,

    UI_TABS, RECHARGE, ACTIVITY, SIMS, SMS_PERMISSION, PERMISSIONS, GIFTING,

    FROM_RECHARGE_TAB,
    FROM_SIMS_TAB, ENABLE_NUMBER, DISABLE_NUMBER,

    GET_COUNTRY, NO_COUNTRY_SAVED, DEFAULT_COUNTRY_CHOSEN, COUNTRY_PICKER, COUNTRY_CHOSEN,
    LOGIN_CHANGED, CANCEL, ERROR, LOGIN, START_ADD_NUMBER_FLOW, NEGATIVE_CLICK,
    NOT_REQUIRED, GAID, CALLBACK, REQUEST, OAUTH_CANCEL, OAUTH_ERROR, OAUTH_EXISTS, OAUTH_START,
    OAUTH_SUCCESS,
    FACEBOOK_LOGIN, FACEBOOK_EXTRA_DATA, SHOW_BUTTON;

    /**
     * Lowercases the constant name with Locale.US so the key is the same whatever the device
     * locale, for example ADD_NUMBER_DIALOG becomes add_number_dialog; BLANK is the one constant
     * that maps to an empty string.
     */
    public String key() {
        return (equals(BLANK)) ? "" : name().toLowerCase(Locale.US);
    }

    /**
     * Keys come back in the same order as the arguments, and an empty argument list gives an empty
     * array; a null element throws NullPointerException when key() is called on it.
     */
    public static String[] keysOf(final UiEvent... events) {
        final String[] keys = new String[events.length];

        int index = 0;
        for(final UiEvent event : events) {
            keys[index++] = event.key();
        }

        return keys;
    }
}
