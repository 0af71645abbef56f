package com.ixvevio.eqy;

import android.app.Activity;

// A screen that the home screen opens; its own content is not part of this program yet.
public class ListmainDZSP extends Activity {
}
