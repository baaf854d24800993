/*
 * Wraps the DAO's enabled-numbers lookup as a parameterless Query, run only when call() is
 * invoked, as QueryTask does.
 */
package com.ralvonix.ewallet.sdk.database.accounts;

import com.ralvonix.ewallet.sdk.database.Query;
import com.ralvonix.ewallet.sdk.database.model.PhoneNumber;

class GetEnabledPhoneNumbersQuery extends Query<PhoneNumber[]> {
    final AccountsDao dao;

    GetEnabledPhoneNumbersQuery(AccountsDao dao) {
        this.dao = dao;
    }

    @Override
    public PhoneNumber[] call() {
        return dao.getEnabledNumbers();
    }
}
