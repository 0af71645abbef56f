/*
 * Forwards its c_in_type and c_in_value extras to Eqymain, passing a missing one as an empty
 * string, then finishes so that back skips it.
 */
package com.ixvevio.eqy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

//启动界面：带着跳转参数打开主界面
public class Eqystart extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent mainIntent = new Intent(this, Eqymain.class);
		for (String key : new String[] { "c_in_type", "c_in_value" }) {
			String value = getIntent().getStringExtra(key);
			mainIntent.putExtra(key, value == null ? "" : value);
		}
		startActivity(mainIntent);
		finish();
	}
}
