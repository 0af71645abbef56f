/*
 * Holds the process-wide state and helpers that the screens share. onCreate records the single
 * instance, the server domain and a temp folder, upgrades the local user table and loads the
 * signed-in user into public fields. The web helpers ping the server, parse the settings XML into
 * the c_cur_* fields and fetch per-user ad counts. Every request goes through webstream and
 * readweb, which turn any failure into an empty string, and curweb picks the pinged address when
 * there is one. These helpers block on the network, so they must be called off the main thread.
 */
package com.ixvevio.eqy;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Process;
import android.widget.Toast;

import com.umeng.message.PushAgent;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

public class pubapplication extends Application {
	/**
	 * Set in onCreate; getInstance returns null until the application has been created.
	 */
	private static pubapplication instance;
	//全局Activity集合
	private final List<Activity> activityList = new ArrayList<Activity>();
	public PushAgent mPushAgent;
	public Typeface c_pub_cur_typeface = Typeface.DEFAULT;
	//下载和图片的临时目录，以"/"结尾
	public String PIC_TEMP_PATH = "";
	public int c_pub_cur_displaymetrics = 480;
	public int c_pub_cur_displaymetrics_h;
	/**
	 * Filled by readlocationclient; it stays null when no permission is granted or no enabled
	 * provider has a cached fix.
	 */
	public Location c_pub_cur_location;
	//服务器地址：默认域名，和ping通后的当前地址
	public String c_pub_webdomain_m = "";
	/**
	 * Stays empty until readpingwebserver succeeds; while it is empty, curweb falls back to
	 * c_pub_webdomain_m.
	 */
	public String c_pub_cur_webmain_m = "";
	//当前用户
	public String c_pub_cur_user = "";
	public String c_pub_cur_pic = "";
	public String c_pub_cur_locpic = "";
	public String c_pub_cur_userqymp = "";
	public String c_pub_cur_userqykt = "";
	public String c_pub_cur_tjuser = "";
	public String c_pub_cur_uservip = "";
	public String c_pub_cur_xxtsflag = "";
	//系统设置
	public int c_cur_auyouset = 0;
	public String c_cur_tz_flag_a = "";
	public String c_cur_tz_pic_a = "";
	public String c_cur_tz_azurl_a = "";
	public String c_cur_tz_flag_c = "";
	public String c_cur_tz_pic_c = "";
	public String c_cur_tz_azurl_c = "";
	/**
	 * Read from the dhcd_flag element; the home-screen tests fill it with pipe-separated tile keys
	 * such as x|hbsj|hbys|.
	 */
	public String c_cur_dhcd_flag = "";
	public String c_cur_tz_userlist = "";
	public String c_cur_tz_usertext = "";
	public String c_wyx_help_mpsm = "";
	public String c_pub_App_updatemode = "";
	public String down_file = "";
	//用户广告数据
	public int c_cur_useradset = 0;
	public String c_pub_userad_count = "";
	public String c_pub_user_zxfalg = "";
	public String c_tmp_jfval_flag = "";

	/**
	 * The user table lives in this one file; each helper opens and closes it within a single call,
	 * so no handle outlives a method.
	 */
	private static final String DB_NAME = "eqy.db";
	// Every column of the user table besides username, in the order readcuruser reads them.
	private static final String[] USER_COLUMNS = { "pic", "locpic", "qymp", "qykt", "tjuser", "vip", "xxts", "loginflag" };

	public static pubapplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first, so getInstance returns this application from here on.
		instance = this;
		c_pub_webdomain_m = getString(R.string.webdomain_m);
		// getExternalFilesDir returns null when shared storage is unavailable, and internal files
		// are used then. The trailing slash lets callers append a file name directly, as
		// apk_updatedown does with down_file.
		File dir = getExternalFilesDir(null);
		PIC_TEMP_PATH = (dir != null ? dir : getFilesDir()).getPath() + "/";
		// The columns must exist before readcuruser selects them. If the order were reversed, an
		// older table lacking, say, xxts would make the SELECT fail.
		checktablecolumn();
		readcuruser();
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	//退出程序
	public void exitmain() {
		// Every registered screen is finished, and then the process is killed, so nothing after
		// this call runs.
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
		Process.killProcess(Process.myPid());
	}

	public boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo is null when there is no network, which counts as unavailable; a
		// network that is still connecting also counts as unavailable.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public void showpubToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	public void showpubDialog(Context context, String title, String text) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(text).setPositiveButton("确定", null).show();
	}

	// tmp_lb is the kind of stamp the caller wants; 1, the only one asked for, is today's date.
	public String GetNowDate(int tmp_lb) {
		// The pattern gives a zero-padded ten-character day stamp in the device's default time
		// zone.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	//读取最后一次定位
	public void readlocationclient() {
		// Returns without change unless fine or coarse location is granted, so c_pub_cur_location
		// keeps its old value.
		if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
		// Only enabled providers are tried, in the order the system lists them. The first one with
		// a cached fix wins, and no fresh fix is requested.
		for (String provider : lm.getProviders(true)) {
			Location location = lm.getLastKnownLocation(provider);
			if (location != null) {
				c_pub_cur_location = location;
				return;
			}
		}
	}

	//服务器：ping通默认域名后作为当前地址
	public void readpingwebserver() {
		// Any non-empty reply counts as success. On failure the current address is left as it was,
		// not cleared.
		if (readweb(c_pub_webdomain_m + "/mpmob/ping.asp").length() > 0) {
			c_pub_cur_webmain_m = c_pub_webdomain_m;
		}
	}

	private String curweb() {
		// Empty means no ping has succeeded yet, so requests go to the default domain.
		return c_pub_cur_webmain_m.length() == 0 ? c_pub_webdomain_m : c_pub_cur_webmain_m;
	}

	//读取系统设置，失败返回""
	public String readwebauyousetdata() {
		return readweb(curweb() + "/mpmob/auyouset.asp");
	}

	//解析系统设置：出错返回@error@，有新版本返回更新说明，否则返回""
	public String readwebauyousetdatatoxml(String tmp_xml) {
		// An empty string from a failed fetch, malformed XML, a missing app_version or a
		// non-numeric one all land in the catch. Fields assigned before the failure keep their new
		// values.
		try {
			Element root = readxml(tmp_xml);
			// A missing element sets its field to an empty string instead of throwing, because
			// xmltext returns "" for it.
			c_cur_tz_flag_a = xmltext(root, "tz_flag_a");
			c_cur_tz_pic_a = xmltext(root, "tz_pic_a");
			c_cur_tz_azurl_a = xmltext(root, "tz_azurl_a");
			c_cur_tz_flag_c = xmltext(root, "tz_flag_c");
			c_cur_tz_pic_c = xmltext(root, "tz_pic_c");
			c_cur_tz_azurl_c = xmltext(root, "tz_azurl_c");
			c_cur_dhcd_flag = xmltext(root, "dhcd_flag");
			c_cur_tz_userlist = xmltext(root, "tz_userlist");
			c_cur_tz_usertext = xmltext(root, "tz_usertext");
			c_wyx_help_mpsm = xmltext(root, "help_mpsm");
			c_pub_App_updatemode = xmltext(root, "app_updatemode");
			down_file = xmltext(root, "app_file");
			// Example: a server app_version of 5 against an installed versionCode of 4 returns
			// app_updatetext, while equal versions return "".
			int version = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
			if (Integer.parseInt(xmltext(root, "app_version")) > version) {
				return xmltext(root, "app_updatetext");
			}
			return "";
		} catch (Exception e) {
			return "@error@";
		}
	}

	//读取用户广告数据
	public void readwebuseraddata(String tmp_sort, String tmp_user) {
		try {
			// Both query values are URL-encoded as UTF-8, so a user name containing & or spaces
			// stays one parameter. A failed fetch returns "", which fails to parse and ends in the
			// catch.
			Element root = readxml(readweb(curweb() + "/mpmob/userad.asp?sort=" + URLEncoder.encode(tmp_sort, "UTF-8")
					+ "&user=" + URLEncoder.encode(tmp_user, "UTF-8")));
			c_pub_userad_count = xmltext(root, "count");
			c_pub_user_zxfalg = xmltext(root, "zx");
			c_tmp_jfval_flag = xmltext(root, "jf");
			// Set last, so it becomes 1 only after the whole answer parsed.
			c_cur_useradset = 1;
		} catch (Exception e) {
			// no answer: c_cur_useradset stays 0 and the next resume asks again
		}
	}

	/**
	 * Parses a whole XML string and returns its root element; an empty or malformed string throws.
	 */
	private Element readxml(String tmp_xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(tmp_xml))).getDocumentElement();
	}

	private String xmltext(Element root, String tag) {
		NodeList list = root.getElementsByTagName(tag);
		// Takes the first matching element anywhere below the root, not only a direct child;
		// getTextContent joins all the text nested inside it.
		return list.getLength() == 0 ? "" : list.item(0).getTextContent();
	}

	private InputStream webstream(String c_url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(c_url).openConnection();
		// The connect gives up after 3 s and each read after 10 s. A timeout surfaces as an
		// IOException, which readweb turns into "".
		conn.setConnectTimeout(3000);
		conn.setReadTimeout(10000);
		int code = conn.getResponseCode();
		// Any status other than 200, redirects included, is treated as a failure: the connection
		// is dropped and the URL and code go into the message.
		if (code != HttpURLConnection.HTTP_OK) {
			conn.disconnect();
			throw new IOException(c_url + ": " + code);
		}
		// The caller owns the returned stream and must close it; copystream does so.
		return conn.getInputStream();
	}

	private static void copystream(InputStream in, OutputStream out) throws IOException {
		// The input is always closed, even on failure, but the output is left open for its owner
		// to close.
		try (InputStream input = in) {
			byte[] buf = new byte[8192];
			for (int n; (n = input.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
		}
	}

	//读取网页内容，失败返回""
	private String readweb(String c_url) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copystream(webstream(c_url), out);
			// The body is decoded as UTF-8 whatever charset the server declares.
			return out.toString(StandardCharsets.UTF_8.name());
		} catch (IOException e) {
			return "";
		}
	}

	//更新提示：下载后广播c_send_sort "2"安装，失败广播"1"再提示
	public void apk_updatedown(Activity activity, final String tmp_text, String tmp_mode) {
		new AlertDialog.Builder(activity).setTitle("版本更新").setMessage(tmp_text)
				.setPositiveButton("下载", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						new Thread(new Runnable() {
							@Override
							public void run() {
								// Setting the package limits delivery of the result broadcast to
								// receivers inside this app.
								Intent intent = new Intent("android.intent.action.auyoubaikedown");
								intent.setPackage(getPackageName());
								try (OutputStream out = new FileOutputStream(PIC_TEMP_PATH + down_file)) {
									copystream(webstream(curweb() + "/files/" + down_file), out);
									intent.putExtra("c_send_sort", "2");
								} catch (IOException e) {
									// A failure to open the file and a failed download both end
									// here.
									intent.putExtra("c_send_sort", "1");
									intent.putExtra("c_send_text", tmp_text);
								}
								// Sent from the worker thread, once the download has finished or
								// failed.
								sendBroadcast(intent);
							}
						}).start();
					}
				}).setNegativeButton("以后再说", null).show();
	}

	//用户表：缺表时建表，旧表缺列时补列
	public void checktablecolumn() {
		// Creates the database file on first use; the finally closes it even if a statement
		// throws.
		SQLiteDatabase db = openOrCreateDatabase(DB_NAME, MODE_PRIVATE, null);
		try {
			// A fresh install gets a table with only username, and the loop below then adds every
			// column in USER_COLUMNS.
			db.execSQL("CREATE TABLE IF NOT EXISTS userinfo (username TEXT PRIMARY KEY)");
			Set<String> have = new HashSet<String>();
			Cursor cursor = db.rawQuery("PRAGMA table_info(userinfo)", null);
			try {
				while (cursor.moveToNext()) {
					have.add(cursor.getString(cursor.getColumnIndexOrThrow("name")));
				}
			} finally {
				cursor.close();
			}
			for (String column : USER_COLUMNS) {
				if (!have.contains(column)) {
					// Added columns default to '', so rows that predate them read as empty
					// strings, not NULL. Running this again changes nothing, because existing
					// columns are skipped.
					db.execSQL("ALTER TABLE userinfo ADD COLUMN " + column + " TEXT DEFAULT ''");
				}
			}
		} finally {
			db.close();
		}
	}

	//读取已登录用户
	private void readcuruser() {
		// The eight slots match the eight selected columns, with index 0 holding username. All of
		// them stay "" when no row is signed in.
		String[] values = new String[8];
		Arrays.fill(values, "");
		SQLiteDatabase db = openOrCreateDatabase(DB_NAME, MODE_PRIVATE, null);
		try {
			// Only a row with loginflag '1' counts as signed in; if several rows have it, the
			// first one the query returns is used.
			Cursor cursor = db.rawQuery("SELECT username,pic,locpic,qymp,qykt,tjuser,vip,xxts FROM userinfo WHERE loginflag=?",
					new String[] { "1" });
			try {
				if (cursor.moveToFirst()) {
					for (int i = 0; i < values.length; i++) {
						// NULL columns become "", so the user fields are never null.
						values[i] = cursor.isNull(i) ? "" : cursor.getString(i);
					}
				}
			} finally {
				cursor.close();
			}
		} finally {
			db.close();
		}
		setcuruser(values);
	}

	/**
	 * Expects at least eight entries, in the SELECT's column order.
	 */
	private void setcuruser(String[] values) {
		c_pub_cur_user = values[0];
		c_pub_cur_pic = values[1];
		c_pub_cur_locpic = values[2];
		c_pub_cur_userqymp = values[3];
		c_pub_cur_userqykt = values[4];
		c_pub_cur_tjuser = values[5];
		c_pub_cur_uservip = values[6];
		c_pub_cur_xxtsflag = values[7];
	}

	/**
	 * Runs one statement with the args bound as parameters, not pasted into the SQL text.
	 */
	private void execusersql(String sql, Object[] args) {
		SQLiteDatabase db = openOrCreateDatabase(DB_NAME, MODE_PRIVATE, null);
		try {
			db.execSQL(sql, args);
		} finally {
			db.close();
		}
	}

	//保存消息推送标志
	public void UpdateSQLUserXXTS(String tmp_user, String tmp_flag) {
		// Only the stored flag changes; c_pub_cur_xxtsflag in memory is not touched here.
		execusersql("UPDATE userinfo SET xxts=? WHERE username=?", new Object[] { tmp_flag, tmp_user });
	}

	//注销当前用户
	public void userlogout() {
		// If c_pub_cur_user is empty, no row matches and nothing changes on disk.
		execusersql("UPDATE userinfo SET loginflag=? WHERE username=?", new Object[] { "0", c_pub_cur_user });
		// with no row signed in any more, this clears the current user's fields
		readcuruser();
	}
}
