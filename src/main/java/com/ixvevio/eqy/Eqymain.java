package com.ixvevio.eqy;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ixvevio.eqy.tools.MD5;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class Eqymain extends Activity {
	/**
	 * The views are bound in onInit after load_Thread(20) has already been started there; this
	 * works because load_handler runs on the main thread and so handles the reply only after
	 * onCreate has returned.
	 */
	LinearLayout alllay_eqymain_qytj;
	ImageView img_eqymain_tzpic_c,img_eqymain_tzpic,img_eqymain_userlogo,img_eqymain_uphint;
	TextView txt_eqymain_title,txt_eqymain_hyhint,txt_framecountshow_adcount;
	TextView txt_cyqmain_yxmore;
	LinearLayout lay_eqymain_tz_c,lay_cyqmain_yxtj;
	Button btn_eqymain_reg;
	/**
	 * The three overlays are inflated in onInit and stay null until then, so callopenweb,
	 * callopenwebtwo and the click handlers must not run before onInit.
	 */
	private View menulistFramelayout = null;
	private View loadshowFramelayout = null;
	private View countshowFramelayout = null;
	private ListView listV_framemenulist=null;
	/**
	 * Rows are appended by getmenuData and handed to the SimpleAdapter, so a list position maps
	 * straight to the same index here; the click handler reads the db_b action number from it.
	 */
	List<Map<String, Object>> menulist_data = new ArrayList<Map<String, Object>>();
	/**
	 * Written on the worker thread in load_Thread; the main thread reads the reply from the
	 * Message bundle, not from this field.
	 */
	String cur_tmp_returnxml;
	/**
	 * Filled from the launch extras in onCreate and read once by onGoInJump.
	 */
	private String c_in_type="";
	private String c_in_value="";
	//强制退出变量
	private static boolean isExit = false; //表示是否退出
	/**
	 * Both flags are static; onDestroy clears them, so a new instance starts with no exit
	 * pending.
	 */
	private static boolean hasTask = false;//表示是否需要关闭
	//下载更新接收器
	Receiver_DownAPK down_receiver; 
	
	//处理后台线程返回的数据
	private Handler load_handler = new Handler(){
    	   // Runs on the main thread; msg.what is the same code that was passed to load_Thread,
    	   // and any other code is ignored.
    	   @Override
    	   public void handleMessage(Message msg) {
    		   String tmp_xml_aa;
    		   switch (msg.what) { 
               case 20:  //返回系统设置数据
            	   // msg_a holds the raw settings text; readwebauyousetdatatoxml returns "@error@"
            	   // on failure, an empty string when there is no update text, or the text handed
            	   // to the update prompt.
            	   tmp_xml_aa = msg.getData().getString("msg_a");
            	   tmp_xml_aa = ((pubapplication) getApplication()).readwebauyousetdatatoxml(tmp_xml_aa);
            	   // Putting c_cur_auyouset back to 0 on error makes onResume call load_Thread(20)
            	   // again, since onInit and onResume only fetch while it is 0.
            	   if(tmp_xml_aa.equalsIgnoreCase("@error@")){
           				((pubapplication) getApplication()).c_cur_auyouset = 0;
           			}else{
           				// The first notice image shows only when its flag is not "0" and its
           				// picture path has more than one character; the title text is cleared so
           				// only the image shows.
           				if (!((pubapplication) getApplication()).c_cur_tz_flag_a.equalsIgnoreCase("0") && ((pubapplication) getApplication()).c_cur_tz_pic_a.length() > 1) {
           					img_eqymain_tzpic.setImageDrawable(null);
           					ImageManager2.from(Eqymain.this).displayImage(img_eqymain_tzpic, ((pubapplication) getApplication()).c_cur_tz_pic_a, -1, 0, 0, 1, 1);
           					txt_eqymain_title.setText("");
           				}
           				// The second notice follows the same rule, but its layout starts GONE in
           				// onInit and is only made visible here.
           				if (!((pubapplication) getApplication()).c_cur_tz_flag_c.equalsIgnoreCase("0") && ((pubapplication) getApplication()).c_cur_tz_pic_c.length() > 1) {
           					img_eqymain_tzpic_c.setImageDrawable(null);
           					ImageManager2.from(Eqymain.this).displayImage(img_eqymain_tzpic_c, ((pubapplication) getApplication()).c_cur_tz_pic_c, -1, 0, 0, 1, 1);
           					lay_eqymain_tz_c.setVisibility(View.VISIBLE);
           				}
           				// indexOf must return more than 0, so a token at the very start of
           				// c_cur_dhcd_flag does not count; for "x|more|" the index is 1 and the
           				// more link is shown.
           				if (((pubapplication) getApplication()).c_cur_dhcd_flag.indexOf("|more|")>0) {
           					txt_cyqmain_yxmore.setVisibility(View.VISIBLE);
           				}
           				// The "|tj|" token reveals both statistics layouts, which onInit hides.
           				if (((pubapplication) getApplication()).c_cur_dhcd_flag.indexOf("|tj|")>0) {
           					alllay_eqymain_qytj.setVisibility(View.VISIBLE);
           					lay_cyqmain_yxtj.setVisibility(View.VISIBLE);
						}
           				// Non-empty text means an update exists: update mode "1" is changed to "2"
           				// without a prompt, mode "2" skips the prompt, and any other mode calls
           				// apkupdatedownhint with the text.
           				if (tmp_xml_aa.length() > 0) {
           					if(((pubapplication) getApplication()).c_pub_App_updatemode.equalsIgnoreCase("1")){
           						((pubapplication) getApplication()).c_pub_App_updatemode = "2";
           					}else{
           						if(!((pubapplication) getApplication()).c_pub_App_updatemode.equalsIgnoreCase("2")){
           							apkupdatedownhint(tmp_xml_aa, ((pubapplication) getApplication()).c_pub_App_updatemode);
           						}
           					}
           					// The update hint icon is shown whenever update text exists, whatever
           					// the update mode.
           					img_eqymain_uphint.setVisibility(View.VISIBLE);
           				}
           			}
            	   // The push alias is the lower-cased user name and is registered only while
            	   // c_pub_cur_xxtsflag is not "1"; a successful callback sets that flag in memory
            	   // and through UpdateSQLUserXXTS, so later settings replies skip the call.
            	   if (((pubapplication) getApplication()).c_pub_cur_user.length() > 0) {
            		   if (!((pubapplication) getApplication()).c_pub_cur_xxtsflag.equalsIgnoreCase("1")) {
            			   ((pubapplication) getApplication()).mPushAgent.addAlias(((pubapplication) getApplication()).c_pub_cur_user.toLowerCase(), "ixvevio_cyq", new UTrack.ICallBack() {
            	
            				   @Override
            				   public void onMessage(boolean isSuccess, String message) {
            					   // On failure nothing is stored, so the next settings reply
            					   // tries to register again.
            					   if(isSuccess){
            						   ((pubapplication) getApplication()).c_pub_cur_xxtsflag="1";
            						   ((pubapplication) getApplication()).UpdateSQLUserXXTS(((pubapplication) getApplication()).c_pub_cur_user,"1");
            					   }
            				   }
            		
            	        	});
            		   }
            	   }
            	break;
               // The worker has already stored the ad data through readwebuseraddata; here only
               // c_pub_user_zxfalg equal to "1" matters, and it logs the user out.
               case 3: //用户广告数据返回
            	   if (((pubapplication) getApplication()).c_pub_user_zxfalg.equalsIgnoreCase("1")) {
            		   ((pubapplication) getApplication()).userlogout();
            	   }
            	   break;
    		   }
    	   }
	};
    /** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	// requestWindowFeature has to come before setContentView, because the platform refuses
    	// window features once content has been added.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eqymain);
      //添加到全局Activity集合
		pubapplication.getInstance().addActivity(this);
        // On API 11 and higher the thread policy only logs disk and network access made on this
        // thread, while the VM policy ends the process when a SQLite object is leaked.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) { 
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
					.detectDiskReads().detectDiskWrites().detectNetwork() 
					.penaltyLog().build()); 
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
					.detectLeakedSqlLiteObjects()
					.penaltyLog().penaltyDeath().build()); 
		}
        
        //集成到友盟后台推送 start
        ((pubapplication)getApplication()).mPushAgent=PushAgent.getInstance(this);
        ((pubapplication)getApplication()).mPushAgent.onAppStart();
        ((pubapplication)getApplication()).mPushAgent.enable(null);
        //集成到友盟后台推送 end
        
        //得到传进来的数据
		Bundle b = this.getIntent().getExtras();
		// onGoInJump calls equalsIgnoreCase and length on both values, so whoever launches this
		// activity is expected to supply both extras.
		c_in_type = b.getString("c_in_type");
		c_in_value= b.getString("c_in_value");
        // onInit must come first: it inflates loadshowFramelayout, which callopenwebtwo in
        // onGoInJump shows and hides.
        onInit();
        onGoInJump();
    }

	//初始化系统
	private void onInit(){
		// checktablecolumn runs only while nobody is logged in.
		if (((pubapplication) getApplication()).c_pub_cur_user.length() == 0) {
			((pubapplication) getApplication()).checktablecolumn();
		}
		//读取定位客户端
    	((pubapplication) getApplication()).readlocationclient();
    	//服务器地址为空时重新读取
		if(((pubapplication) getApplication()).c_pub_cur_webmain_m.length() == 0){
	    	((pubapplication) getApplication()).readpingwebserver();
		}
		//获取系统设置内容
        if(((pubapplication) getApplication()).c_cur_auyouset == 0){
    		((pubapplication) getApplication()).c_cur_auyouset = 1;
			// c_cur_auyouset is set to 1 before the thread starts, so an onResume that runs during
			// the fetch does not start a second one.
			load_Thread(20);
    	}
    	// Only while the stored width equals 480 is the screen measured, and then both width and
    	// height are replaced with the real pixel sizes.
    	if ((((pubapplication) getApplication()).c_pub_cur_displaymetrics == 480)) {
    		DisplayMetrics dm = new DisplayMetrics();  
    		getWindowManager().getDefaultDisplay().getMetrics(dm);
    		((pubapplication) getApplication()).c_pub_cur_displaymetrics = dm.widthPixels;
    		((pubapplication) getApplication()).c_pub_cur_displaymetrics_h = dm.heightPixels;
		}
    	//loadshow
    	loadshowFramelayout = super.getLayoutInflater().inflate(R.layout.loadshow,
        		null);
    	// Overlays are added as full-size children of the root RelativeLayout in the order
    	// loading, count, menu; later children draw on top, so the menu overlay covers the other
    	// two.
    	RelativeLayout eqymain_RLayout = (RelativeLayout) findViewById(R.id.eqymain_RLayout);
    	eqymain_RLayout.addView(loadshowFramelayout, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
    	loadshowFramelayout.setVisibility(View.GONE);
    	//countshow
    	countshowFramelayout = super.getLayoutInflater().inflate(R.layout.framecountshow,
        		null);
    	// The count overlay shows the user's ad count in red with the app typeface; its text is
    	// set each time it is opened from the personal statistics tile.
    	eqymain_RLayout.addView(countshowFramelayout, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
    	countshowFramelayout.setVisibility(View.GONE);
    	txt_framecountshow_adcount=(TextView)countshowFramelayout.findViewById(R.id.txt_framecountshow_adcount);
    	txt_framecountshow_adcount.setTypeface(((pubapplication) getApplication()).c_pub_cur_typeface);
    	txt_framecountshow_adcount.setTextColor(Color.RED);
    	TextView txt_no_framecountshow=(TextView)countshowFramelayout.findViewById(R.id.txt_no_framecountshow);
    	// Both the text link and the close image only hide the overlay.
    	txt_no_framecountshow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	countshowFramelayout.setVisibility(View.GONE);
            }
    	});
    	ImageView bth_del_framecountshow=(ImageView)countshowFramelayout.findViewById(R.id.bth_del_framecountshow);
    	bth_del_framecountshow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	countshowFramelayout.setVisibility(View.GONE);
            }
    	});
    	// Logged-in users go to UserFeng with an empty id and sort and c_fs 3; everyone else gets
    	// a login toast.
    	Button btn_framecountshow_show=(Button)countshowFramelayout.findViewById(R.id.btn_framecountshow_show);
    	btn_framecountshow_show.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	if (((pubapplication) getApplication()).c_pub_cur_user.length() > 0) {
					Intent mainIntent = new Intent();
					mainIntent.setClass(Eqymain.this, UserFeng.class);
					Bundle bundle = new Bundle();
					bundle.putString("c_id", "");
					bundle.putString("c_title", "以上是我转发内容情况");
					bundle.putString("c_sort","");
					bundle.putInt("c_fs", 3);
					mainIntent.putExtras(bundle);
					startActivity(mainIntent);
				} else {
					((pubapplication) getApplication())
							.showpubToast("您还没有登录，请先注册登录才能使用！");
				}
            }
    	});
    	//menulist
    	menulistFramelayout = super.getLayoutInflater().inflate(R.layout.framemenulist,
        		null);
    	eqymain_RLayout.addView(menulistFramelayout, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
    	menulistFramelayout.setVisibility(View.GONE);
    	onListMenuInit();
    	
    	txt_eqymain_title=(TextView)findViewById(R.id.txt_eqymain_title);
    	txt_eqymain_hyhint=(TextView)findViewById(R.id.txt_eqymain_hyhint);
    	// Membership label from c_pub_cur_userqymp: "1" and "2" have their own labels and every
    	// other value gets the third; onResume sets it again with the admin on/off detail.
    	if (((pubapplication) getApplication()).c_pub_cur_userqymp.equalsIgnoreCase("1")) {
    		txt_eqymain_hyhint.setText("管理员");
		}else if (((pubapplication) getApplication()).c_pub_cur_userqymp.equalsIgnoreCase("2")) {
			txt_eqymain_hyhint.setText("企业用户");
		}else {
			txt_eqymain_hyhint.setText("未开通");
		}
    	img_eqymain_userlogo=(ImageView)findViewById(R.id.img_eqymain_userlogo);
    	// Without a logged-in user the avatar opens UserLogin; otherwise UserMain is brought
    	// forward with REORDER_TO_FRONT instead of starting a new copy when one exists.
    	img_eqymain_userlogo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	if(((pubapplication) getApplication()).c_pub_cur_user.length() == 0){
            		Intent mainIntent = new Intent();
        	    	mainIntent.setClass(Eqymain.this,UserLogin.class);
        	    	startActivity(mainIntent);
            	}else{
            		Intent mainIntent = new Intent(Eqymain.this,UserMain.class);
    				mainIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                	startActivity(mainIntent);
            	}
            }
    	});
		// A local avatar path longer than one character wins over the remote picture; no_person_c
		// is the placeholder, at a 120 by 120 size.
		if(((pubapplication) getApplication()).c_pub_cur_locpic.length() > 1){
			ImageManager2.from(this).displayImage(img_eqymain_userlogo,((pubapplication) getApplication()).c_pub_cur_locpic, R.drawable.no_person_c, 120, 120, 0, 2);
		}else if(((pubapplication) getApplication()).c_pub_cur_pic.length() > 1){
			ImageManager2.from(this).displayImage(img_eqymain_userlogo,((pubapplication) getApplication()).c_pub_cur_pic, R.drawable.no_person_c, 120, 120, 0, 2);
		}
		img_eqymain_tzpic=(ImageView)findViewById(R.id.img_eqymain_tzpic);
    	// Click dispatch on c_cur_tz_flag_a: "0" does nothing, any other flag needs a URL longer
    	// than one character, and only 1, 2, 3, 4 and 6 act; an unknown flag with a URL does
    	// nothing.
    	img_eqymain_tzpic.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	if (!((pubapplication) getApplication()).c_cur_tz_flag_a.equalsIgnoreCase("0")) {
					if (((pubapplication) getApplication()).c_cur_tz_azurl_a.length() > 1) {
						if (((pubapplication) getApplication()).c_cur_tz_flag_a.equalsIgnoreCase("1")) {
							// Flag "1" opens the URL in webmain; flag "4" opens it with the user
							// name appended, for example "…?u=" becomes "…?u=ab" for user "ab".
							callopenweb(((pubapplication) getApplication()).c_cur_tz_azurl_a, 0, 0, "", "","",0);
						}else if (((pubapplication) getApplication()).c_cur_tz_flag_a.equalsIgnoreCase("4")) {
							String tmp_url = ((pubapplication) getApplication()).c_cur_tz_azurl_a;
							if (((pubapplication) getApplication()).c_pub_cur_user.length() > 0) {
								tmp_url = tmp_url + ((pubapplication) getApplication()).c_pub_cur_user;
							}
							callopenweb(tmp_url, 0, 0, "", "","",0);
						} else if (((pubapplication) getApplication()).c_cur_tz_flag_a.equalsIgnoreCase("2")) {
							// Flag "2" hands the URL to any app that can view it.
							Uri uri = Uri.parse(((pubapplication) getApplication()).c_cur_tz_azurl_a);
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(intent);
						} else if (((pubapplication) getApplication()).c_cur_tz_flag_a.equalsIgnoreCase("3")) {
							try {
								// Flag "3" treats the URL field as a package id for a market
								// details page; the catch turns a failed start into a toast.
								Uri uri = Uri.parse("market://details?id=" + ((pubapplication) getApplication()).c_cur_tz_azurl_a);
								Intent intent = new Intent(Intent.ACTION_VIEW, uri);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);
							} catch (Exception e) {
								((pubapplication) getApplication()).showpubToast("您手机上还没有安装应用市场，无法下载！");
							}
						} else if (((pubapplication) getApplication()).c_cur_tz_flag_a.equalsIgnoreCase("6")) {
							try {
								// Flag "6" opens the market page for this app's own package.
								Uri uri = Uri.parse("market://details?id=" + getPackageName());
								Intent intent = new Intent(Intent.ACTION_VIEW, uri);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);
							} catch (Exception e) {
								((pubapplication) getApplication()).showpubToast("您手机上还没有安装应用市场，无法评价！");
							}
						}
					} else {
						((pubapplication) getApplication()).showpubToast("暂时没有最新活动内容，不能打开！");
					}
				}
            }
    	});
		img_eqymain_tzpic_c=(ImageView)findViewById(R.id.img_eqymain_tzpic_c);
    	lay_eqymain_tz_c=(LinearLayout)findViewById(R.id.lay_eqymain_tz_c);
    	// Hidden until load_handler finds a usable second notice; its click rules match the first
    	// notice, read from the _c fields.
    	lay_eqymain_tz_c.setVisibility(View.GONE);
    	lay_eqymain_tz_c.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	if (!((pubapplication) getApplication()).c_cur_tz_flag_c.equalsIgnoreCase("0")) {
            		if (((pubapplication) getApplication()).c_cur_tz_azurl_c.length() > 1) {
            			if (((pubapplication) getApplication()).c_cur_tz_flag_c.equalsIgnoreCase("1")){
            				callopenweb(((pubapplication) getApplication()).c_cur_tz_azurl_c, 0, 0, "", "","",0);
                		}else if (((pubapplication) getApplication()).c_cur_tz_flag_c.equalsIgnoreCase("4")){
                			String tmp_url = ((pubapplication) getApplication()).c_cur_tz_azurl_c;
            				if (((pubapplication) getApplication()).c_pub_cur_user.length() > 0) {
								tmp_url = tmp_url + ((pubapplication) getApplication()).c_pub_cur_user;
							}
            				callopenweb(tmp_url, 0, 0, "", "","",0);
            			}else if (((pubapplication) getApplication()).c_cur_tz_flag_c.equalsIgnoreCase("2")){
            				Uri uri = Uri.parse(((pubapplication) getApplication()).c_cur_tz_azurl_c);
                			Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                			startActivity(intent);
                		}else if (((pubapplication) getApplication()).c_cur_tz_flag_c.equalsIgnoreCase("3")){
                			try{	
                				Uri uri = Uri.parse("market://details?id=" + ((pubapplication) getApplication()).c_cur_tz_azurl_c);
                				Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                				startActivity(intent);
                			}catch(Exception e){
                				((pubapplication) getApplication()).showpubToast("您手机上还没有安装应用市场，无法下载！");
                			}
                		}else if (((pubapplication) getApplication()).c_cur_tz_flag_c.equalsIgnoreCase("6")){
                			try{	
                				Uri uri = Uri.parse("market://details?id=" + getPackageName());
                				Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                				startActivity(intent);
                			}catch(Exception e){
                				((pubapplication) getApplication()).showpubToast("您手机上还没有安装应用市场，无法评价！");
                			}
                		}
                	}else {
						((pubapplication) getApplication()).showpubToast("暂时没有最新活动内容，不能打开！");
					}
                }
            }
    	});
    	//进入会员登录界面
    	btn_eqymain_reg=(Button)findViewById(R.id.btn_eqymain_reg);
    	// The register button stays hidden; both branches of onResume hide it again.
    	btn_eqymain_reg.setVisibility(View.GONE);
    	btn_eqymain_reg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	Intent mainIntent = new Intent();
    	    	mainIntent.setClass(Eqymain.this,UserLogin.class);
    	    	startActivity(mainIntent);
            }
    	});

    	img_eqymain_uphint=(ImageView)findViewById(R.id.img_eqymain_uphint);
    	img_eqymain_uphint.setVisibility(View.GONE);
    	RelativeLayout ray_eqymain_menu=(RelativeLayout)findViewById(R.id.ray_eqymain_menu);
    	ray_eqymain_menu.setVisibility(View.INVISIBLE);
    	// Without a login the menu area opens UserLogin; otherwise each click toggles the menu
    	// overlay between GONE and VISIBLE.
    	ray_eqymain_menu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	if(((pubapplication) getApplication()).c_pub_cur_user.length() == 0){
            		Intent mainIntent = new Intent();
        	    	mainIntent.setClass(Eqymain.this,UserLogin.class);
        	    	startActivity(mainIntent);
            	}else{
            		if(menulistFramelayout.getVisibility() == View.GONE){
    					menulistFramelayout.setVisibility(View.VISIBLE);
    				}else{
    					menulistFramelayout.setVisibility(View.GONE);
    				}
            	}
            }
    	});
    	//我的名片
    	LinearLayout lay_eqymain_mywmp=(LinearLayout)findViewById(R.id.lay_eqymain_mywmp);
    	// Login-gated tiles open UserLogin when c_pub_cur_user is empty; this one then opens
    	// UserCard.
    	lay_eqymain_mywmp.setOnClickListener(new OnClickListener() {
              @Override
              public void onClick(View v) {
            	if(((pubapplication) getApplication()).c_pub_cur_user.length() == 0){
            		Intent mainIntent = new Intent();
        	    	mainIntent.setClass(Eqymain.this,UserLogin.class);
        	    	startActivity(mainIntent);
            	}else{
            		Intent mainIntent = new Intent(Eqymain.this,UserCard.class);
                	startActivity(mainIntent);
            	}
              }
      	});
    	//企业通信录
    	LinearLayout lay_eqymain_qylxl=(LinearLayout)findViewById(R.id.lay_eqymain_qylxl);
    	// Opens ListmainMP with type "2" and sort "3"; the company card tile below uses sort "5".
    	lay_eqymain_qylxl.setOnClickListener(new OnClickListener() {
              @Override
              public void onClick(View v) {
            	if(((pubapplication) getApplication()).c_pub_cur_user.length() == 0){
            		Intent mainIntent = new Intent();
        	    	mainIntent.setClass(Eqymain.this,UserLogin.class);
        	    	startActivity(mainIntent);
            	}else{
            		Intent mainIntent = new Intent(Eqymain.this,ListmainMP.class);
            		Bundle bundle = new Bundle();
    				bundle.putString("c_in_type", "2");
    				bundle.putString("c_in_sort", "3");
    				bundle.putString("c_in_where", "");
    				mainIntent.putExtras(bundle);
            		startActivity(mainIntent);
            	}
              }
      	});
    	//企业名片
    	LinearLayout lay_eqymain_qymp=(LinearLayout)findViewById(R.id.lay_eqymain_qymp);
    	lay_eqymain_qymp.setOnClickListener(new OnClickListener() {
              @Override
              public void onClick(View v) {
            	if(((pubapplication) getApplication()).c_pub_cur_user.length() == 0){
            		Intent mainIntent = new Intent();
        	    	mainIntent.setClass(Eqymain.this,UserLogin.class);
        	    	startActivity(mainIntent);
            	}else{
            		// Only a c_pub_cur_userqymp of exactly "0" is refused with a dialog; any other
            		// value opens the list.
            		if(((pubapplication) getApplication()).c_pub_cur_userqymp.equalsIgnoreCase("0")){
            			((pubapplication) getApplication()).showpubDialog(Eqymain.this, "提示","对不起，您还没有开通企业会员不能查看企业通讯录名单！\n您可以联系上级管理员开通或升级成企业会员即可查看。");
            		}else{
                		Intent mainIntent = new Intent(Eqymain.this,ListmainMP.class);
                		Bundle bundle = new Bundle();
        				bundle.putString("c_in_type", "2");
        				bundle.putString("c_in_sort", "5");
        				bundle.putString("c_in_where", "");
        				mainIntent.putExtras(bundle);
                		startActivity(mainIntent);
            		}
            	}
              }
      	});

    	LinearLayout lay_eqymain_hbsj=(LinearLayout)findViewById(R.id.lay_eqymain_hbsj);
    	lay_eqymain_hbsj.setOnClickListener(new OnClickListener() {
              @Override
              public void onClick(View v) {
            	// Feature tiles check their dhcd token, for example "|hbsj|", under the same
            	// index-above-zero rule and show a closed dialog otherwise.
            	if (((pubapplication) getApplication()).c_cur_dhcd_flag.indexOf("|hbsj|") > 0) {
					// Both ListmainQY tiles here pass tag "8"; this one passes c_in_yszt "0" and
					// the next one "1".
					Intent mainIntent = new Intent(Eqymain.this, ListmainQY.class);
					Bundle bundle = new Bundle();
					bundle.putString("c_in_type", "");
					bundle.putString("c_in_tag", "8");
					bundle.putString("c_in_xl", "");
					bundle.putString("c_in_yszt", "0");//显示状态0
					bundle.putInt("c_in_flag", 0);
					mainIntent.putExtras(bundle);
					startActivity(mainIntent);
				} else {
					((pubapplication) getApplication())
							.showpubDialog(Eqymain.this, "提示", "对不起，暂时关闭，不能使用！");
				}
              }
      	});
    	LinearLayout lay_eqymain_hbys=(LinearLayout)findViewById(R.id.lay_eqymain_hbys);
    	lay_eqymain_hbys.setOnClickListener(new OnClickListener() {
              @Override
              public void onClick(View v) {
            	if (((pubapplication) getApplication()).c_cur_dhcd_flag.indexOf("|hbys|") > 0) {
					Intent mainIntent = new Intent(Eqymain.this, ListmainQY.class);
					Bundle bundle = new Bundle();
					bundle.putString("c_in_type", "");
					bundle.putString("c_in_tag", "8");
					bundle.putString("c_in_xl", "");
					bundle.putString("c_in_yszt", "1");//显示状态1
					bundle.putInt("c_in_flag", 0);
					mainIntent.putExtras(bundle);
					startActivity(mainIntent);
				} else {
					((pubapplication) getApplication())
							.showpubDialog(Eqymain.this, "提示", "对不起，暂时关闭，不能使用！");
				}
              }
      	});
    	//礼品兑换
    	LinearLayout lay_eqymain_lpdz=(LinearLayout)findViewById(R.id.lay_eqymain_lpdz);
    	lay_eqymain_lpdz.setOnClickListener(new OnClickListener() {
              @Override
              public void onClick(View v) {
            	// Gift tile: ListmainHL with tag "6".
            	if (((pubapplication) getApplication()).c_cur_dhcd_flag.indexOf("|lpdz|") > 0) {
					Intent mainIntent = new Intent(Eqymain.this, ListmainHL.class);
					Bundle bundle = new Bundle();
					bundle.putString("c_in_type", "");
					bundle.putString("c_in_tag", "6");
					bundle.putString("c_in_xl", "");
					bundle.putInt("c_in_flag", 0);
					mainIntent.putExtras(bundle);
					startActivity(mainIntent);
				} else {
					((pubapplication) getApplication())
							.showpubDialog(Eqymain.this, "提示", "对不起，暂时关闭，不能使用！");
				}
              }
      	});
    	LinearLayout lay_eqymain_wzzs=(LinearLayout)findViewById(R.id.lay_eqymain_wzzs);
    	lay_eqymain_wzzs.setOnClickListener(new OnClickListener() {
              @Override
              public void onClick(View v) {
            	// Article tile: Listmain with empty type, value and sort.
            	if (((pubapplication) getApplication()).c_cur_dhcd_flag.indexOf("|wz|") > 0) {
					Intent mainIntent = new Intent(Eqymain.this, Listmain.class);
					Bundle bundle = new Bundle();
					bundle.putString("c_in_type", "");
					bundle.putString("c_in_value", "");
					bundle.putString("c_in_wzsort", "");
					mainIntent.putExtras(bundle);
					startActivity(mainIntent);
				} else {
					((pubapplication) getApplication())
							.showpubDialog(Eqymain.this, "提示", "对不起，暂时关闭，不能使用！");
				}
              }
      	});
    	LinearLayout lay_eqymain_spsy=(LinearLayout)findViewById(R.id.lay_eqymain_spsy);
    	lay_eqymain_spsy.setOnClickListener(new OnClickListener() {
              @Override
              public void onClick(View v) {
            	// Short-video and liked-video tiles start their lists with no extras.
            	if (((pubapplication) getApplication()).c_cur_dhcd_flag.indexOf("|xsp|") > 0) {
					Intent mainIntent = new Intent(Eqymain.this, ListmainXSP.class);
					startActivity(mainIntent);
				} else {
					((pubapplication) getApplication())
							.showpubDialog(Eqymain.this, "提示", "对不起，暂时关闭，不能使用！");
				}
              }
      	});
    	//点赞视频
    	LinearLayout lay_eqymain_spdz=(LinearLayout)findViewById(R.id.lay_eqymain_spdz);
    	lay_eqymain_spdz.setOnClickListener(new OnClickListener() {
              @Override
              public void onClick(View v) {
            	if (((pubapplication) getApplication()).c_cur_dhcd_flag.indexOf("|dzsp|") > 0) {
					Intent mainIntent = new Intent(Eqymain.this, ListmainDZSP.class);
					startActivity(mainIntent);
				} else {
					((pubapplication) getApplication())
							.showpubDialog(Eqymain.this, "提示", "对不起，暂时关闭，不能使用！");
				}
              }
      	});
    	//推荐更多
    	txt_cyqmain_yxmore=(TextView)findViewById(R.id.txt_cyqmain_yxmore);
    	// INVISIBLE keeps the link's space in the layout; load_handler shows it when the "|more|"
    	// token is present.
    	txt_cyqmain_yxmore.setVisibility(View.INVISIBLE);
    	txt_cyqmain_yxmore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	Intent mainIntent = new Intent(Eqymain.this,FindView.class);
				// FindView is brought forward with REORDER_TO_FRONT instead of starting another
				// copy when one exists.
				mainIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(mainIntent);
            }
    	});
    	//企业宣传
    	LinearLayout lay_eqymain_qyxc=(LinearLayout)findViewById(R.id.lay_eqymain_qyxc);
    	// The company tiles all open ListmainQY with tag "7" and differ only in c_in_xl: 71, 72,
    	// 73, 75, 76 and 74 in this order of tiles; none of them needs a login.
    	lay_eqymain_qyxc.setOnClickListener(new OnClickListener() {
              @Override
              public void onClick(View v) {
            	  Intent mainIntent = new Intent(Eqymain.this,ListmainQY.class);
      				Bundle bundle = new Bundle();
      				bundle.putString("c_in_type", "");
      				bundle.putString("c_in_tag", "7");
      				bundle.putString("c_in_xl", "71");
      				bundle.putString("c_in_yszt", "");
      				bundle.putInt("c_in_flag", 0);
      				mainIntent.putExtras(bundle);
      				startActivity(mainIntent);
              }
      	});
    	//产品介绍
    	LinearLayout lay_eqymain_cpjs=(LinearLayout)findViewById(R.id.lay_eqymain_cpjs);
    	lay_eqymain_cpjs.setOnClickListener(new OnClickListener() {
              @Override
              public void onClick(View v) {
            	  Intent mainIntent = new Intent(Eqymain.this,ListmainQY.class);
      				Bundle bundle = new Bundle();
      				bundle.putString("c_in_type", "");
      				bundle.putString("c_in_tag", "7");
      				bundle.putString("c_in_xl", "72");
      				bundle.putString("c_in_yszt", "");
      				bundle.putInt("c_in_flag", 0);
      				mainIntent.putExtras(bundle);
      				startActivity(mainIntent);
              }
      	});
    	//活动促销
    	LinearLayout lay_eqymain_hdcx=(LinearLayout)findViewById(R.id.lay_eqymain_hdcx);
    	lay_eqymain_hdcx.setOnClickListener(new OnClickListener() {
              @Override
              public void onClick(View v) {
            	  Intent mainIntent = new Intent(Eqymain.this,ListmainQY.class);
      				Bundle bundle = new Bundle();
      				bundle.putString("c_in_type", "");
      				bundle.putString("c_in_tag", "7");
      				bundle.putString("c_in_xl", "73");
      				bundle.putString("c_in_yszt", "");
      				bundle.putInt("c_in_flag", 0);
      				mainIntent.putExtras(bundle);
      				startActivity(mainIntent);
              }
      	});
    	//招贤纳士
    	LinearLayout lay_eqymain_ryzp=(LinearLayout)findViewById(R.id.lay_eqymain_ryzp);
    	lay_eqymain_ryzp.setOnClickListener(new OnClickListener() {
              @Override
              public void onClick(View v) {
            	  Intent mainIntent = new Intent(Eqymain.this,ListmainQY.class);
      				Bundle bundle = new Bundle();
      				bundle.putString("c_in_type", "");
      				bundle.putString("c_in_tag", "7");
      				bundle.putString("c_in_xl", "75");
      				bundle.putString("c_in_yszt", "");
      				bundle.putInt("c_in_flag", 0);
      				mainIntent.putExtras(bundle);
      				startActivity(mainIntent);
              }
      	});
    	LinearLayout lay_eqymain_nzhz=(LinearLayout)findViewById(R.id.lay_eqymain_nzhz);
    	lay_eqymain_nzhz.setOnClickListener(new OnClickListener() {
              @Override
              public void onClick(View v) {
            	  Intent mainIntent = new Intent(Eqymain.this,ListmainQY.class);
      				Bundle bundle = new Bundle();
      				bundle.putString("c_in_type", "");
      				bundle.putString("c_in_tag", "7");
      				bundle.putString("c_in_xl", "76");
      				bundle.putString("c_in_yszt", "");
      				bundle.putInt("c_in_flag", 0);
      				mainIntent.putExtras(bundle);
      				startActivity(mainIntent);
              }
      	});
    	//活动邀请
    	LinearLayout lay_eqymain_hdyq=(LinearLayout)findViewById(R.id.lay_eqymain_hdyq);
    	lay_eqymain_hdyq.setOnClickListener(new OnClickListener() {
              @Override
              public void onClick(View v) {
            	  Intent mainIntent = new Intent(Eqymain.this,ListmainQY.class);
      				Bundle bundle = new Bundle();
      				bundle.putString("c_in_type", "");
      				bundle.putString("c_in_tag", "7");
      				bundle.putString("c_in_xl", "74");
      				bundle.putString("c_in_yszt", "");
      				bundle.putInt("c_in_flag", 0);
      				mainIntent.putExtras(bundle);
      				startActivity(mainIntent);
              }
      	});
    	TextView txt_cyqmain_cjmore=(TextView)findViewById(R.id.txt_cyqmain_cjmore);
    	// This link is hidden and nothing here makes it visible; its empty c_in_xl would request
    	// tag "7" without a sub-list.
    	txt_cyqmain_cjmore.setVisibility(View.GONE);
    	txt_cyqmain_cjmore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	Intent mainIntent = new Intent(Eqymain.this,ListmainQY.class);
				Bundle bundle = new Bundle();
				bundle.putString("c_in_type", "");
				bundle.putString("c_in_tag", "7");
				bundle.putString("c_in_xl", "");
				bundle.putString("c_in_yszt", "");
				bundle.putInt("c_in_flag", 0);
				mainIntent.putExtras(bundle);
				startActivity(mainIntent);
            }
    	});

    	lay_cyqmain_yxtj=(LinearLayout)findViewById(R.id.lay_cyqmain_yxtj);
    	// Both statistics layouts start GONE and only the "|tj|" token in the settings reply shows
    	// them.
    	lay_cyqmain_yxtj.setVisibility(View.GONE);
    	alllay_eqymain_qytj=(LinearLayout)findViewById(R.id.alllay_eqymain_qytj);
    	alllay_eqymain_qytj.setVisibility(View.GONE);
    	//个人统计
    	LinearLayout lay_eqymain_grtj=(LinearLayout)findViewById(R.id.lay_eqymain_grtj);
    	lay_eqymain_grtj.setOnClickListener(new OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			// The count overlay is filled with c_pub_userad_count each time it opens, so it
    			// shows the value held at click time.
    			txt_framecountshow_adcount.setText(((pubapplication) getApplication()).c_pub_userad_count);
    			countshowFramelayout.setVisibility(View.VISIBLE);
    		}
    	});
    	//企业统计
    	LinearLayout lay_eqymain_qytj=(LinearLayout)findViewById(R.id.lay_eqymain_qytj);
    	lay_eqymain_qytj.setOnClickListener(new OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			// Only a c_pub_cur_userqymp of exactly "0" is refused; other users get a signed
    			// statistics page.
    			if (((pubapplication) getApplication()).c_pub_cur_userqymp.equalsIgnoreCase("0")) {
    				((pubapplication) getApplication()).showpubDialog(Eqymain.this, "提示","对不起，您还没有开通企业会员不能查看企业推广统计！\n您可以联系上级管理员开通或升级成企业会员即可查看。");
    			}else {
    				// The mobile server address falls back to c_pub_webdomain_m when it is empty.
    				String tmp_weburl = ((pubapplication) getApplication()).c_pub_cur_webmain_m;
    				if (tmp_weburl.length() == 0) {
    					tmp_weburl = ((pubapplication) getApplication()).c_pub_webdomain_m;
    				}
    				//wyx_qymp_kt_user_date  --> "wyx_qymp_"+ kt + user + date
    				String tmp_user =((pubapplication) getApplication()).c_pub_cur_tjuser;
    				String tmp_kt =((pubapplication) getApplication()).c_pub_cur_userqykt;
    				// Admins (userqymp "1") sign with their own user name; other members use
    				// c_pub_cur_tjuser.
    				if (((pubapplication) getApplication()).c_pub_cur_userqymp.equalsIgnoreCase("1")) {
    					tmp_user =((pubapplication) getApplication()).c_pub_cur_user;
					}
    				String tmp_date = ((pubapplication) getApplication()).GetNowDate(1);
    				// The check value is the lower-case MD5 of "wyx_qymp_" + kt + user + date;
    				// with kt "1" and user "ab" the hashed text is "wyx_qymp_1ab" followed by the
    				// date from GetNowDate(1), and the same kt, user and date also go in the
    				// query.
    				String tmp_wzzh = "wyx_qymp_"+ tmp_kt + tmp_user + tmp_date;
    				tmp_wzzh = MD5.lowMD5(tmp_wzzh);
    				callopenweb(tmp_weburl + "/mpmob/qytj.asp?kt="+tmp_kt+"&qymp="+((pubapplication) getApplication()).c_pub_cur_userqymp+"&user="+tmp_user+"&date="+tmp_date+"&ac="+tmp_wzzh, 0, 0, "", "","",0);
    			}
    		}
    	});
    	
	}
	
	//处理跳转界面页面
	private void onGoInJump(){
		// Types "1" and "2" open a URL in coopwebmain when the value is longer than one character;
		// type "2" first appends the user name, which is an empty string when nobody is logged in.
		if ((c_in_type.equalsIgnoreCase("1") || c_in_type.equalsIgnoreCase("2")) && c_in_value.length() > 1) {
			if (c_in_type.equalsIgnoreCase("2")) {
				c_in_value = c_in_value + ((pubapplication) getApplication()).c_pub_cur_user;
			}
			callopenwebtwo(c_in_value);
		} else if (c_in_type.equalsIgnoreCase("3") && c_in_value.length() > 1) {
			// Type "3" names a screen; keys match without regard to case, and an unknown key does
			// nothing.
			if (c_in_value.equalsIgnoreCase("usermain")) {
				Intent mainIntent = new Intent(Eqymain.this,UserMain.class);
				mainIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(mainIntent);
			}else if (c_in_value.equalsIgnoreCase("usercard")) {
				Intent mainIntent = new Intent(Eqymain.this,UserCard.class);
				startActivity(mainIntent);
			}else if (c_in_value.equalsIgnoreCase("usermonery")) {
				Intent mainIntent = new Intent(Eqymain.this,UserMonery.class);
				startActivity(mainIntent);
			}else if (c_in_value.equalsIgnoreCase("userpyqhb")) {
				// WxpyqAdd is started with c_go_lb 3 for "userpyqhb" and 1 for "uservmphb".
				Intent mainIntent = new Intent(Eqymain.this,WxpyqAdd.class);
				Bundle bundle_cs = new Bundle();
				bundle_cs.putInt("c_go_lb", 3);
				mainIntent.putExtras(bundle_cs);
				startActivity(mainIntent);
			}else if (c_in_value.equalsIgnoreCase("uservmphb")) {
				Intent mainIntent = new Intent(Eqymain.this,WxpyqAdd.class);
				Bundle bundle_cs = new Bundle();
				bundle_cs.putInt("c_go_lb", 1);
				mainIntent.putExtras(bundle_cs);
				startActivity(mainIntent);
			}else if (c_in_value.equalsIgnoreCase("useradset")) {
				Intent mainIntent = new Intent(Eqymain.this,UserAdSet.class);
				startActivity(mainIntent);
			}else if (c_in_value.equalsIgnoreCase("listmainxm")) {
				// Both list keys pass type "1" with empty sort and where, to ListmainMP or
				// ListmainCYQ.
				Intent mainIntent = new Intent(Eqymain.this,ListmainMP.class);
				Bundle bundle = new Bundle();
				bundle.putString("c_in_type", "1");
				bundle.putString("c_in_sort", "");
				bundle.putString("c_in_where", "");
				mainIntent.putExtras(bundle);
				startActivity(mainIntent);
			}else if (c_in_value.equalsIgnoreCase("listmaincyq")) {
				Intent mainIntent = new Intent(Eqymain.this,ListmainCYQ.class);
				Bundle bundle = new Bundle();
				bundle.putString("c_in_type", "1");
				bundle.putString("c_in_sort", "");
				bundle.putString("c_in_where", "");
				mainIntent.putExtras(bundle);
				startActivity(mainIntent);
			}else if (c_in_value.equalsIgnoreCase("useryypj")) {
				try{	
    				Uri uri = Uri.parse("market://details?id=" + getPackageName());
    				Intent intent = new Intent(Intent.ACTION_VIEW,uri);
    				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    				startActivity(intent);
    			}catch(Exception e){
    				((pubapplication) getApplication()).showpubToast("您手机上还没有安装应用市场，无法评价！");
    			}
			}
		}
		
	}

	//menulist初始化工作
	private void onListMenuInit(){
    	// The menu overlay closes from its text link and after any item click.
    	TextView txt_no_framemenulist=(TextView)menulistFramelayout.findViewById(R.id.txt_no_framemenulist);
    	txt_no_framemenulist.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	menulistFramelayout.setVisibility(View.GONE);
            }
    	});
    	listV_framemenulist = (ListView) menulistFramelayout.findViewById(R.id.listV_framemenulist);
    	// Each row shows the db_a text in txt_list_item_4; getmenuData fills menulist_data in
    	// place and returns it, so the adapter and the click handler read the same list.
    	SimpleAdapter listadapter = new SimpleAdapter(this, getmenuData(),
				R.layout.city_list_item_4, new String[] { "db_a" },
				new int[] { R.id.txt_list_item_4 });
		listV_framemenulist.setAdapter(listadapter);
		//点击菜单项
		listV_framemenulist.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// db_b is parsed as an integer: 1 opens feedback with an empty preset text, 2
				// opens the help page; any other number only closes the overlay.
				String tmp_num = menulist_data.get(position).get("db_b").toString();
				switch (Integer.valueOf(tmp_num)) {
				case 1:
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					intent.setClass(Eqymain.this, UserYjfk.class);
					bundle.putString("c_go_txt","");
					intent.putExtras(bundle);
					startActivity(intent);
					break;
				case 2:
					String tmp_weburl = ((pubapplication) getApplication()).c_pub_cur_webmain_m;
					if (tmp_weburl.length() == 0) {
						tmp_weburl = ((pubapplication) getApplication()).c_pub_webdomain_m;
					}
					// The help page is the server address, or the fallback domain, followed by
					// c_wyx_help_mpsm.
					callopenwebtwo(tmp_weburl + ((pubapplication) getApplication()).c_wyx_help_mpsm);
					break;
				}
				menulistFramelayout.setVisibility(View.GONE);
			}
		});
	}
	//menulist数据初始化
	private List<Map<String, Object>> getmenuData() {
		// Every call appends two more rows; onListMenuInit calls it once, so the list holds
		// exactly the two items.
		Map<String, Object> map;
		map = new HashMap<String, Object>();
		map.put("db_a", "意见反馈");
		map.put("db_b", "1");
		menulist_data.add(map);
		map = new HashMap<String, Object>();
		map.put("db_a", "名片帮助");
		map.put("db_b", "2");
		menulist_data.add(map);
		return menulist_data;
	}
	//打开web等待界面
	private void callopenwebtwo(String c_url){
		// Without a network only a toast is shown; with one, the loading overlay is shown,
		// coopwebmain gets the URL with empty user fields, zero share settings and grade "0", and
		// the overlay is hidden one second later.
		if (((pubapplication) getApplication()).isNetworkAvailable()) {
			closeloadshowpar(true);
			Intent intent = new Intent();
			intent.setClass(Eqymain.this, coopwebmain.class);
			Bundle bundle = new Bundle();
			bundle.putString("c_cur_url", c_url);
			bundle.putString("c_cur_user", "");// user
			bundle.putString("c_cur_username", "");// user
			bundle.putString("c_cur_userpic", "");// pic
			bundle.putString("c_cur_usersex", "");// sex
			bundle.putString("c_cur_area", "");// area
			bundle.putString("c_cur_areaname", "");// areaname
			bundle.putString("c_cur_wzgrade", "0");// grade
			bundle.putInt("c_share", 0);// 分享功能
			bundle.putString("c_share_pic", "");// 分享时的截图
			bundle.putInt("c_share_sort", 0);// 分享图片的方式
			bundle.putInt("c_share_ms", 0);// 分享模式
			intent.putExtras(bundle);
			startActivity(intent);
			closeloadshowpar(false);
		} else {
			((pubapplication) getApplication()).showpubToast(getResources()
					.getString(R.string.net_message));
		}
	}
	/**
	 * Same flow as callopenwebtwo but starts webmain with zoom, share flag, URL and share texts;
	 * tmp_fh is not put into the bundle.
	 */
	private void callopenweb(String c_url,int tmp_z,int tmp_s,String tmp_s_url,String tmp_s_name,String tmp_s_text,int tmp_fh) {
		if (((pubapplication) getApplication()).isNetworkAvailable()) {
			closeloadshowpar(true);
			Intent intent = new Intent();
			intent.setClass(Eqymain.this, webmain.class);
			Bundle bundle = new Bundle();
			bundle.putInt("c_zoom", tmp_z);
			bundle.putInt("c_share",tmp_s);//分享功能
			bundle.putString("c_cur_url", c_url);
			bundle.putString("c_share_url", tmp_s_url);
			bundle.putString("c_share_name",tmp_s_name);
			bundle.putString("c_share_text", tmp_s_text);
			intent.putExtras(bundle);
			startActivity(intent);
			closeloadshowpar(false);
		} else {
			((pubapplication) getApplication()).showpubToast(getResources()
					.getString(R.string.net_message));
		}
	}
	//显示或隐藏等待界面
	private void closeloadshowpar(boolean b_flag) {
		// Showing is immediate, while hiding waits 1000 ms on a Handler of the calling thread, so
		// the overlay is still up while the next activity opens.
		if (b_flag) {
			loadshowFramelayout.setVisibility(View.VISIBLE);
		} else {
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					//要执行的操作
					loadshowFramelayout.setVisibility(View.GONE);
				}
			}, 1000);
			
		}
	}

	//更新下载
	private void apkupdatedownhint(String tmp_text,String tmp_mode){
		//动态注册下载监听器
		if (down_receiver != null) unregisterReceiver(down_receiver);
		down_receiver = new Receiver_DownAPK();
		// The receiver is registered before apk_updatedown starts, so broadcasts sent during the
		// download are not missed. Each call unregisters the previous receiver before it creates
		// and registers a new one.
		IntentFilter filter = new IntentFilter();
		// The filter takes only this custom action; from API 33 the receiver is registered as not
		// exported, which keeps broadcasts from other apps out.
		filter.addAction("android.intent.action.auyoubaikedown");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(down_receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(down_receiver, filter);
		}
		//apk_updatedown
		((pubapplication) getApplication()).apk_updatedown(this, tmp_text, tmp_mode);
	}
	//安装下载的客户端
	public void apk_update(){
		// Installs the file at PIC_TEMP_PATH + down_file through a VIEW intent with the
		// package-archive MIME type, which the platform package installer handles.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(((pubapplication) getApplication()).PIC_TEMP_PATH+((pubapplication) getApplication()).down_file)), "application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * Without a network only a toast is shown and c_cur_auyouset keeps whatever value the caller
	 * set.
	 */
	private void load_Thread(final int tmp_lb) {
	    if (((pubapplication) getApplication()).isNetworkAvailable()) {
	    	Thread t = new Thread(new Runnable() {
	    	@Override
	         public void run() {
	          // A Looper is prepared on this worker thread before the calls below run on it.
	          Looper.prepare();
	            //将msg给主Activity
			    Message msg = new Message();
			    msg.what = tmp_lb;
			    Bundle bundle = new Bundle();
	            switch (tmp_lb)  {
	                case 20:  //读取系统设置数据
	                	// One retry when the first read returns an empty string; a second empty
	                	// reply is sent on and the handler treats it as no update text.
	                	cur_tmp_returnxml = ((pubapplication) getApplication()).readwebauyousetdata();
	                	if (cur_tmp_returnxml.length() < 1) {
	        				cur_tmp_returnxml = ((pubapplication) getApplication()).readwebauyousetdata();
	        			}
	                	bundle.putString("msg_a", cur_tmp_returnxml);
				        msg.setData(bundle);
	                    break;
	                case 3:  //读取当前用户广告数据
	                	((pubapplication) getApplication()).readwebuseraddata("18",((pubapplication) getApplication()).c_pub_cur_user);
	                	bundle.putString("msg_a", "");
				        msg.setData(bundle);
	                    break;
	            }
		        // The Message goes to load_handler, whose queue belongs to the main thread, so the
		        // reply is handled there.
		        load_handler.sendMessage(msg);
		        // Nothing is posted to this thread's queue, so it quits and loop() returns at once.
		        Looper.myLooper().quitSafely();
		        Looper.loop();
	         }
	    	});
	    	t.start();
	    } else {
	    	((pubapplication) getApplication()).showpubToast(getResources().getString(R.string.net_message));
	    }
	}
	
	@Override
	protected void onResume() {
		// Each resume repeats the server read when its address is still empty and restarts the
		// settings fetch when an earlier one ended in error.
		if(((pubapplication) getApplication()).c_pub_cur_webmain_m.length() == 0){
			((pubapplication) getApplication()).readpingwebserver();
		}
		if(((pubapplication) getApplication()).c_cur_auyouset == 0){
    		((pubapplication) getApplication()).c_cur_auyouset = 1;
			load_Thread(20);
    	}
		// load_Thread(3) runs on every resume while c_cur_useradset is 0; this class never changes
		// that field.
		if(((pubapplication) getApplication()).c_cur_useradset == 0){
			load_Thread(3);
    	}
		// This check needs more than one character, while the other login checks in this class
		// need only a non-empty name.
		if(((pubapplication) getApplication()).c_pub_cur_user.length() > 1){
			btn_eqymain_reg.setVisibility(View.GONE);
			//读取本地头像，如果不存在加载远程服务器头像
			if(((pubapplication) getApplication()).c_pub_cur_locpic.length() > 1){
				ImageManager2.from(this).displayImage(img_eqymain_userlogo,((pubapplication) getApplication()).c_pub_cur_locpic, R.drawable.no_person_c, 120, 120, 0, 2);
			}else if(((pubapplication) getApplication()).c_pub_cur_pic.length() > 1){
				ImageManager2.from(this).displayImage(img_eqymain_userlogo,((pubapplication) getApplication()).c_pub_cur_pic, R.drawable.no_person_c, 120, 120, 0, 2);
			}
			
			// Admins get an on or off suffix from c_pub_cur_userqykt equal to "1"; this overrides
			// the label set in onInit.
			if (((pubapplication) getApplication()).c_pub_cur_userqymp.equalsIgnoreCase("1")) {
				if (((pubapplication) getApplication()).c_pub_cur_userqykt.equalsIgnoreCase("1")) {
					txt_eqymain_hyhint.setText("管理员-开");
				}else {
					txt_eqymain_hyhint.setText("管理员-关");
				}
			}else if (((pubapplication) getApplication()).c_pub_cur_userqymp.equalsIgnoreCase("2")) {
				txt_eqymain_hyhint.setText("企业用户");
			}else {
				txt_eqymain_hyhint.setText("未开通");
			}

			// A non-empty c_cur_tz_userlist holds a notice text for chosen users; it is matched at
			// most once and then cleared.
			if (((pubapplication) getApplication()).c_cur_tz_userlist.length() > 0) {
				boolean tmp_f = false;
				//对于签到用户特殊处理
				if (((pubapplication) getApplication()).c_cur_tz_userlist.equalsIgnoreCase("3") && (((pubapplication) getApplication()).c_tmp_jfval_flag.equalsIgnoreCase("1") || ((pubapplication) getApplication()).c_tmp_jfval_flag.equalsIgnoreCase("2"))) {
					tmp_f =true;
				}
				//VIP等级1——>6的通告，否则按用户名列表匹配
				if ( !tmp_f && (((pubapplication) getApplication()).c_cur_tz_userlist.equalsIgnoreCase("1") || ((pubapplication) getApplication()).c_cur_tz_userlist.equalsIgnoreCase("2") || ((pubapplication) getApplication()).c_cur_tz_userlist.equalsIgnoreCase("3") || ((pubapplication) getApplication()).c_cur_tz_userlist.equalsIgnoreCase("4") || ((pubapplication) getApplication()).c_cur_tz_userlist.equalsIgnoreCase("5") || ((pubapplication) getApplication()).c_cur_tz_userlist.equalsIgnoreCase("6") )
						&& ((pubapplication) getApplication()).c_pub_cur_uservip.equalsIgnoreCase(((pubapplication) getApplication()).c_cur_tz_userlist)) {
					tmp_f = true;
				}else if (!tmp_f) {
					// Otherwise the list is treated as comma-separated names: for list "ab,cd" and
					// user "CD" the text ",ab,cd," contains ",cd,", so the notice is shown; a list
					// of "3" with no VIP match only matches a user named "3".
					String tmp_use = "," + ((pubapplication) getApplication()).c_cur_tz_userlist + ",";
					if (tmp_use.indexOf("," + ((pubapplication) getApplication()).c_pub_cur_user.toLowerCase() + ",") >= 0) {
						tmp_f = true;
					}
				}
				// Clearing the list after the dialog keeps the notice from showing on the next
				// resume.
				if (tmp_f) {
					((pubapplication) getApplication()).showpubDialog(this, "通告",((pubapplication) getApplication()).c_cur_tz_usertext);
					((pubapplication) getApplication()).c_cur_tz_userlist = "";
				}
			}
		}else{
			// Logged out: the register button stays hidden and the avatar goes back to the
			// placeholder.
			btn_eqymain_reg.setVisibility(View.GONE);
			img_eqymain_userlogo.setImageResource(R.drawable.no_person_c);
		}
		// The analytics agent is told of resume and pause after the platform callbacks.
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override 
	protected void onDestroy() { 
		super.onDestroy();
		// Cancelling the timer drops any pending reset task, so the static flags are reset here
		// instead.
		if (down_receiver != null) unregisterReceiver(down_receiver);
		tExit.cancel();
		isExit = false;
		hasTask = false;
	}
	
	// 监听退出键，防止用户不小心退出系统
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// First back press arms isExit and shows the quit toast; a second press before the
		// two-second task runs finishes this activity and calls exitmain.
		if ((keyCode == KeyEvent.KEYCODE_BACK))
		{
			if (!isExit)
			{
				isExit = true; // 准备退出
				((pubapplication) getApplication()).showpubToast(getResources().getString(R.string.quit_message));
				if (!hasTask) {
					// A TimerTask can be scheduled only once, so each first press schedules a new
					// one that runs task. hasTask stays true until task has reset isExit.
					hasTask = true;
					tExit.schedule(new TimerTask() { public void run() { task.run(); } }, 2000); //如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务
				}
			} else {
				finish();
				((pubapplication) getApplication()).exitmain();
			}
		}

		// Returns false for every key, the back key included.
		return false;
	}
	
	//定时退出任务，当用户按下一次退出键，此定时任务将等待2秒的时间重置isExit的值
	Timer tExit = new Timer();
	/**
	 * Run from inside the wrapper TimerTask scheduled in onKeyDown, so this same instance can
	 * reset the flags again after every first press.
	 */
	TimerTask task = new TimerTask() { 
		public void run() {
			isExit = false; // 取消退出
			hasTask = false;
		}
	};
	
	//内部类广播
	//更新下载状态广播
	public class Receiver_DownAPK extends BroadcastReceiver { 
		 @Override 
		 public void onReceive(Context context, Intent intent) { 
			 // c_send_sort "1" repeats the update-mode rule from load_handler with the sent text,
			 // and "2" installs the downloaded file; other values are ignored.
			 String tmp_sort = intent.getStringExtra("c_send_sort"); 
			 String tmp_text = intent.getStringExtra("c_send_text");
			 if(tmp_sort.equals("1")){ 
				 if(((pubapplication) getApplication()).c_pub_App_updatemode.equalsIgnoreCase("1")){
					 ((pubapplication) getApplication()).c_pub_App_updatemode = "2";
				 }else{
					 if(!((pubapplication) getApplication()).c_pub_App_updatemode.equalsIgnoreCase("2")){
						 // Calling apkupdatedownhint from here unregisters this receiver and
						 // registers a fresh one before the next download starts.
						 apkupdatedownhint(tmp_text, ((pubapplication) getApplication()).c_pub_App_updatemode);
					 }
				 }
			 }else if(tmp_sort.equals("2")){
				 apk_update();
			 }
		 } 
	} 
		
		
		
}
