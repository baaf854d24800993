/*
 * Base activity for the app's screens that forwards each onTrimMemory level to MemoryManager after
 * the platform has handled it.
 */
package com.alrarel.browser.activities;

import android.content.ComponentCallbacks2;
import android.support.v7.app.AppCompatActivity;

import com.alrarel.browser.managers.MemoryManager;

public class BaseAlraRelActivity extends AppCompatActivity implements ComponentCallbacks2 {

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		
		MemoryManager.onTrimMemory(level);
	}
	
}
