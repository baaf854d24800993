/*
 * Query behind fetchEnabledNumbers(): call() forwards to the blocking
 * AccountsDao.getEnabledNumbers() on the background thread, so only enabled rows reach the
 * continuation.
 */
package com.ralvonix.ewallet.sdk.database.accounts;

import com.ralvonix.ewallet.sdk.database.Query;
import com.ralvonix.ewallet.sdk.database.model.PhoneNumber;

class GetEnabledNumbersTask extends Query<PhoneNumber[]> {

    final AccountsDao dao;

    GetEnabledNumbersTask(final AccountsDao dao) {
        this.dao = dao;
    }

    @Override
    public PhoneNumber[] call() {
        return getEnabledNumbers();
    }

    public PhoneNumber[] getEnabledNumbers() {
        return dao.getEnabledNumbers();
    }
}
