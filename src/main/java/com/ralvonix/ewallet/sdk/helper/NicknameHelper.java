package com.ralvonix.ewallet.sdk.helper;

import android.content.Context;

import com.ralvonix.ewallet.sdk.R;
import com.ralvonix.ewallet.sdk.database.accounts.AccountsDao;
import com.ralvonix.ewallet.sdk.database.model.PhoneNumber;

import java.util.HashSet;
import java.util.Set;

public class NicknameHelper {

	/**
	 * When adding phone numbers, we automatically generate nicknames based on the operator's name.
	 * (e.g.) "My AirTel", "My Vodafone"
	 * If other phones already use a nickname of this format,
	 * we append a counter, starting at 1, until the nickname is unused.
	 */
	public static String generateNickname(Context context, PhoneNumber phoneNumber) {
		// "My AirTel"
		String nickname = context.getString(R.string.my_s, phoneNumber.getOperatorName());

		// Fetch all phone numbers with this nickname
		PhoneNumber[] existingPhones = AccountsDao
				.getInstance(context)
				.searchNumbersByNickname(nickname);

		int count = 0;

		Set<String> otherNicknames = new HashSet<>();

		for (PhoneNumber existingPhone : existingPhones) {
			// Rows with the same number are this phone itself. They are not counted as clashes, so
			// editing a phone keeps its own plain nickname.
			if (!phoneNumber.getNumber().equals(existingPhone.getNumber())) {
				// This is another phone with the same nickname
				// (when editing phones, the unedited version will also be returned by above query)
				count++;
				otherNicknames.add(existingPhone.getNickname());
			}
		}

		if (count > 0) {
			// There are other nicknames with this format.
			// Keep trying to append a counter until it isn't being used anymore.
			int index = 1;
			do {
				// index++ passes the current value and then increments it, so the first suffix is
				// 1.
				nickname = context.getString(R.string.my_s_d, phoneNumber.getOperatorName(), index++);
			} while (otherNicknames.contains(nickname));
		}

		// Return the plain nickname, or the first unused one with a counter
		return nickname;
	}

	/**
	 * The generated nickname for the number; see {@link #generateNickname}.
	 */
	public static String getNicknameForNumber(Context context, PhoneNumber phoneNumber) {
		return generateNickname(context, phoneNumber);
	}

}
