package com.ralvonix.ewallet.sdk.ui.login;

import android.content.Intent;

/**
 * Individual login methods implement this interface if they want to consume Activity Results
 */
public interface ActivityResultHandler {

	/**
	 * Return true if consumed; MultipleLogin then skips the remaining handlers.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data);

}
