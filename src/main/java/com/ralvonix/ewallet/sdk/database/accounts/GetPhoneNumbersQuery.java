/*
 * Wraps the DAO fetch of all stored phone numbers as a parameterless Query, executed only when
 * call() is invoked.
 */
package com.ralvonix.ewallet.sdk.database.accounts;

import com.ralvonix.ewallet.sdk.database.Query;
import com.ralvonix.ewallet.sdk.database.model.PhoneNumber;

class GetPhoneNumbersQuery extends Query<PhoneNumber[]> {
    final AccountsDao dao;

    GetPhoneNumbersQuery(AccountsDao dao) {
        this.dao = dao;
    }

    @Override
    public PhoneNumber[] call() {
        return dao.getAllNumbers();
    }
}
