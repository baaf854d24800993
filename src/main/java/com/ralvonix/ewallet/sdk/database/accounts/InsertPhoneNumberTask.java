/*
 * Raw Query that insertPhoneNumberAsync() posts without a continuation: call() runs the blocking
 * AccountsDao.insertPhoneNumber() on the background thread and returns null, since an insert
 * produces no result.
 */
package com.ralvonix.ewallet.sdk.database.accounts;

import com.ralvonix.ewallet.sdk.database.Query;
import com.ralvonix.ewallet.sdk.database.model.PhoneNumber;

class InsertPhoneNumberTask extends Query {

    final AccountsDao dao;
    final PhoneNumber number;

    InsertPhoneNumberTask(final AccountsDao dao, final PhoneNumber number) {
        this.dao = dao;
        this.number = number;
    }

    @Override
    public Object call() {
        return insert();
    }

    public Void insert() {
        dao.insertPhoneNumber(number);
        return null;
    }
}
