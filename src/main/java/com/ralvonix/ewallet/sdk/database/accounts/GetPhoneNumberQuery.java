/*
 * Wraps the DAO lookup of a single stored phone number as a Query; the number string is captured
 * at construction and passed to the DAO when call() runs.
 */
package com.ralvonix.ewallet.sdk.database.accounts;

import com.ralvonix.ewallet.sdk.database.Query;
import com.ralvonix.ewallet.sdk.database.model.PhoneNumber;

class GetPhoneNumberQuery extends Query<PhoneNumber> {
    final AccountsDao dao;
    final String phoneNumber;

    GetPhoneNumberQuery(AccountsDao dao, String phoneNumber) {
        this.dao = dao;
        this.phoneNumber = phoneNumber;
    }

    @Override
    public PhoneNumber call() {
        return dao.getPhoneNumber(phoneNumber);
    }
}
