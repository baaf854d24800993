/*
 * Wraps inserting one PhoneNumber through the DAO as a Query, deferring the write until call()
 * runs.
 */
package com.ralvonix.ewallet.sdk.database.accounts;

import com.ralvonix.ewallet.sdk.database.Query;
import com.ralvonix.ewallet.sdk.database.model.PhoneNumber;

class SavePhoneNumberTask extends Query<Void> {
    final AccountsDao dao;
    final PhoneNumber phoneNumber;

    SavePhoneNumberTask(AccountsDao dao, PhoneNumber phoneNumber) {
        this.dao = dao;
        this.phoneNumber = phoneNumber;
    }

    @Override
    public Void call() {
        dao.insertPhoneNumber(phoneNumber);
        // A Void query has no value to report, so a callback attached through QueryTask receives
        // null.
        return null;
    }
}
