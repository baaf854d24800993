/*
 * Query behind fetchAllNumbers(): call() forwards to getAllNumbers(), which runs the blocking
 * AccountsDao.getAllNumbers() on the background thread and returns the array unchanged to the
 * continuation.
 */
package com.ralvonix.ewallet.sdk.database.accounts;

import com.ralvonix.ewallet.sdk.database.Query;
import com.ralvonix.ewallet.sdk.database.model.PhoneNumber;

class GetAllNumbersTask extends Query<PhoneNumber[]> {

    final AccountsDao dao;

    GetAllNumbersTask(final AccountsDao dao) {
        this.dao = dao;
    }

    @Override
    public PhoneNumber[] call() {
        return getAllNumbers();
    }

    public PhoneNumber[] getAllNumbers() {
        return dao.getAllNumbers();
    }
}
