/*
 * Raw Query behind fetchPhoneNumber(): call() runs the blocking AccountsDao.getPhoneNumber() on
 * the background thread, yielding the first matching row or null for a blank or unknown number.
 */
package com.ralvonix.ewallet.sdk.database.accounts;

import com.ralvonix.ewallet.sdk.database.Query;
import com.ralvonix.ewallet.sdk.database.model.PhoneNumber;

class GetPhoneNumberTask extends Query {

    final AccountsDao dao;
    final String phoneNumber;

    GetPhoneNumberTask(final AccountsDao dao, final String phoneNumber) {
        this.dao = dao;
        this.phoneNumber = phoneNumber;
    }

    @Override
    public Object call() {
        return getPhoneNumber();
    }

    public PhoneNumber getPhoneNumber() {
        return dao.getPhoneNumber(phoneNumber);
    }
}
