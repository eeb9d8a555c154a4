/*
 * Activity that only runs the base onCreate and sets no layout of its own.
 */
package com.brasavik.texasroadhouse;

import android.app.Activity;
import android.os.Bundle;

public class Social extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
