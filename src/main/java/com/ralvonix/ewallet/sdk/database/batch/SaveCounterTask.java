/*
 * Wraps one counter save as a Query task. call() writes the counter through the owning database's
 * synchronous saveCounter and returns null, as there is no result.
 */
package com.ralvonix.ewallet.sdk.database.batch;

import com.ralvonix.ewallet.sdk.database.Query;
import com.ralvonix.ewallet.sdk.helper.Counter;

class SaveCounterTask extends Query {

	final CounterDatabase owner;
	final Counter counter;

	SaveCounterTask(CounterDatabase owner, Counter counter) {
		this.owner = owner;
		this.counter = counter;
	}

	@Override
	public Void call() {
		owner.saveCounter(counter);
		return null;
	}
}
