/*
 * Fills the screen with a WebView and loads the address passed as the c_cur_url string extra;
 * coopwebmain inherits this unchanged.
 */
package com.ixvevio.eqy;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

//网页界面：显示c_cur_url的页面
public class webmain extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		setContentView(webView);
		webView.loadUrl(getIntent().getExtras().getString("c_cur_url"));
	}
}
