/*
 * Hosts the main TV screen: a TabHost of four fragment pages, three batch-action buttons and two
 * storage gauges. onCreate wires the views, the button listeners and the tabs. Selecting a tab
 * runs a listener that swaps fragments and shows only the batch buttons that page uses. Batch
 * selection is a static flag toggled by reverseSelectMode and announced to the pages through
 * BroadcastManager, so the buttons, the tab listener and the back key all share it. A local
 * receiver registered in onCreate and removed in onDestroy refreshes the storage gauges when
 * ACTION_APK_CHANGED arrives.
 */
package com.privarex.xiaoy.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.privarex.xiaoy.R;
import com.privarex.xiaoy.XYApp;
import com.privarex.xiaoy.broadcast.BroadcastManager;
import com.privarex.xiaoy.ui.layout.MySectorView;
import com.privarex.xiaoy.utils.FileUtils;
import com.privarex.xiaoy.utils.LOG;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MainActivity extends FragmentActivity 
{
	private static final String TAG = "MainActivity";
	/**
	 * True from onCreate until onDestroy; static, so it is shared by every instance in the
	 * process.
	 */
	public static boolean appIsStarted = false;
	
	/**用于获取焦点*/
	private Map<String, Button> indicatorMap = new HashMap<String, Button>();
		
	/** Defines all fragment information. */
	public class FragmentInfo
	{
		private int position;
		/**
		 * Used as the tab spec id, the indicatorMap key and the fragment tag, so these three must
		 * match for the listener to find a page.
		 */
		private String name;
		private Fragment fragment;
		public FragmentInfo(int position, String name, Fragment fragment)
		{
			this.position = position;
			this.name = name;
			this.fragment = fragment;
		}
		public int getPosition()
		{
			return this.position;
		}
		public String getName()
		{
			return this.name;
		}
		public Fragment getFragment()
		{
			return this.fragment;
		}
	}
	
	/**
	 * The TabHost holds the tab widget with the tab labels and a
	 * FrameLayout showing the content of the current tab.
	 */
	private TabHost mTabHost;
	private Button manyUninstallBtn;
	private Button manyDeleteBtn;
	private Button manyInstallBtn;
	private MySectorView tvCapacity;
	private MySectorView sdCapacity;
	/**
	 * View ids set on the first three tab indicators; the fourth indicator gets none.
	 */
	public final static int ID_APP_INDICATOR = 1402150030;
	public final static int ID_APK_INDICATOR = 1402150031;
	public final static int ID_RECOMMEND_INDICATOR = 1402150032;
	/**
	 * Static index of the shown tab; seeded from the intent extra and then kept in step by the tab
	 * listener.
	 */
	private static int mCurrentTab = 0;
	private FragmentTransaction ft;
	/**
	 * Name of the shown tab; null until the tab listener first runs.
	 */
	private static String currentTabName ;
	/**
	 * Static batch-selection flag shared by the tab listener, the back key and the three batch
	 * buttons; it is flipped through reverseSelectMode and reset to false directly in onCreate and
	 * on tab change.
	 */
	public static boolean is_select_mode = false;
	
	/**
	 * Records which of delete or install opened batch mode, so the other button is ignored until
	 * that mode is closed.
	 */
	private boolean selectDelete = false;
	private boolean selectInstall = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// Checks for an app update on every launch, on any network, not only Wi-Fi.
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(this);
		
		getDeviceInfo(this);
		
		// Registered before the views exist; the receiver field already holds its object because
		// field initializers run before onCreate.
		registerBroadcast();
		appIsStarted = true;
		setContentView(R.layout.activity_main);
		
		manyUninstallBtn = (Button) findViewById(R.id.many_uninstall);
		manyDeleteBtn = (Button) findViewById(R.id.many_delete);
		manyInstallBtn = (Button) findViewById(R.id.many_install);
		tvCapacity = (MySectorView) findViewById(R.id.tv_capacity);
		sdCapacity = (MySectorView) findViewById(R.id.sd_capacity);
		
		/**
		 * calculate multiple unit size
		 */
		LinearLayout.LayoutParams titleLP = new LinearLayout.LayoutParams(
				XYApp.int4scalX(150), XYApp.int4scalX(35));
		// Sizes scale from a base width through XYApp.int4scalX, and the three batch buttons share
		// one params object.
		manyUninstallBtn.setLayoutParams(titleLP);
		manyDeleteBtn.setLayoutParams(titleLP);
		manyInstallBtn.setLayoutParams(titleLP);
		
		LinearLayout.LayoutParams capacityLP = new LinearLayout.LayoutParams(
				XYApp.int4scalX(200), XYApp.int4scalX(200));
		tvCapacity.setLayoutParams(capacityLP);
		sdCapacity.setLayoutParams(capacityLP);
		
		tvCapacity.setTitle("电视");
		sdCapacity.setTitle("存储卡");		
		tvCapacity.setPaintColor(getResources().getColor(R.color.tv_capacity));
		sdCapacity.setPaintColor(getResources().getColor(R.color.sd_capacity));
		
		// Used as a TabHost index, which is the order in the list below.
		mCurrentTab = getIntent().getIntExtra("INTENT_CURRENT_TAB_ID", 0);
		// Two-press toggle. In normal mode a press marks delete as the owner, shows the done icon
		// and enters batch mode; the next press broadcasts selectDeleteDone, restores the icon and
		// leaves. If install opened batch mode, delete presses return early with nothing changed.
		manyDeleteBtn.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if(is_select_mode){
					if(!selectInstall){
						selectDelete = false;
					}else{
						return;
					}
				}else{
					selectDelete = true;
					selectInstall = false;
				}
				if (is_select_mode) 
				{
					BroadcastManager.selectDeleteDone();
					manyDeleteBtn.setBackgroundResource(R.drawable.selector_many_delete);
				} 
				else 
				{
					manyDeleteBtn.setBackgroundResource(R.drawable.selector_done);
				}
				reverseSelectMode();
			}
		});
		
		// Mirrors the delete listener with the flags swapped: after install is pressed in normal
		// mode, selectInstall is set, and delete presses return early until install is pressed
		// again.
		manyInstallBtn.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if(is_select_mode){
					if(!selectDelete){
						selectInstall = false;
					}else{
						return;
					}
				}else{
					selectInstall = true;
					selectDelete = false;
				}
				if (is_select_mode) 
				{
					BroadcastManager.selectInstallDone();
					manyInstallBtn.setBackgroundResource(R.drawable.selector_many_install);
				} 
				else 
				{
					manyInstallBtn.setBackgroundResource(R.drawable.selector_done);
				}
				reverseSelectMode();
			}
		});

		// Uninstall keeps no owner flag because it is the only batch button shown on its tab.
		manyUninstallBtn.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if (is_select_mode) 
				{
					LOG.zz(TAG,"onClick selectUninstallDone");
					BroadcastManager.selectUninstallDone();
					manyUninstallBtn.setBackgroundResource(R.drawable.selector_many_uninstall);
				}else{
					manyUninstallBtn.setBackgroundResource(R.drawable.selector_done);
				}
				reverseSelectMode();
			}
		});
		
		// Must follow the findViewById calls, since it writes into both gauges.
		updateSDCardInfo();
		
		// Reset here because the flag is static and may still be true from an earlier instance.
		is_select_mode = false;
		mTabHost = (TabHost) findViewById(R.id.mytabhost);
		mTabHost.setup();

		List<FragmentInfo> list = new ArrayList<FragmentInfo>();
		list.add(new FragmentInfo(0, "已安装软件", new MyAppsFragment() ) );
		list.add(new FragmentInfo(1, "安装包管理", new MyApkFragment() ) );
		list.add(new FragmentInfo(2, "游戏推荐", new RecommendFragment() ) );
		list.add(new FragmentInfo(3, "关于", new AboutFragment() ) );
		// List order sets tab order, and the names must match the strings tested in the tab
		// listener.
		addTabView(list);
	}
	
	/**
	 * Fills both gauges with free bytes and the free share as a whole percent. For example, 250
	 * free of 1000 blocks of 4096 bytes gives 1024000 bytes and 25. The first gauge reads primary
	 * external storage. The second reads FileUtils.getExternalPath and is skipped when that
	 * resolves to the same path, so one volume is not counted twice. A missing volume shows 0
	 * bytes and 100.
	 */
	private void updateSDCardInfo()
	{
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);// 判断sd卡是否存在
		File path = Environment.getExternalStorageDirectory();// 取得sd卡文件路径
		
		if (sdCardExist) 
		{
			StatFs sf = new StatFs(path.getPath());
			long blockSize = sf.getBlockSize();// 获取单个数据块的大小(Byte)
			long freeBlocks = sf.getAvailableBlocks();// 空闲的数据块的数量
			long allBlocks = sf.getBlockCount();// 数据块的总数量
			tvCapacity.setSurplusSize(blockSize * freeBlocks);
			LOG.zz(TAG, "blockSize * freeBlocks = " + (blockSize * freeBlocks));
			// Divided in double before the cast, since long division would give 0 for any partly
			// used volume; the cast truncates, so 99.7 shows as 99.
			tvCapacity.setCircleProgress((int)((double)freeBlocks / (double)allBlocks * 100));
		} 
		else 
		{
			tvCapacity.setSurplusSize(0);
			tvCapacity.setCircleProgress(100);
		}
		String extSDCard = FileUtils.getExternalPath();
		File extSDCardFile = new File(extSDCard);
		if(extSDCardFile.exists() && !extSDCard.equals(path.getPath()))
		{
			StatFs sf = new StatFs(extSDCardFile.getPath());
			long blockSize = sf.getBlockSize();// 获取单个数据块的大小(Byte)
			long freeBlocks = sf.getAvailableBlocks();// 空闲的数据块的数量
			long allBlocks = sf.getBlockCount();// 数据块的总数量
			sdCapacity.setSurplusSize(blockSize * freeBlocks);
			sdCapacity.setCircleProgress((int)((double)freeBlocks / (double)allBlocks * 100));
		}else{
			sdCapacity.setSurplusSize(0);
			sdCapacity.setCircleProgress(100);
		}
	}
	
	/**
	 * Every toggle is broadcast so the fragments can enter or leave batch selection together.
	 */
	private void reverseSelectMode(){
		is_select_mode = !is_select_mode;
		BroadcastManager.notifyMutiSelectMode( is_select_mode );
	}
	
	protected void addTabView(List<FragmentInfo> fragmentInfo)
	{
		/* Attach a listener for tab changes. */
		TabHost.OnTabChangeListener tabChangeListener = new TabHost.OnTabChangeListener() 
		{
			// Runs for programmatic selection too, including the first addTab and setCurrentTab,
			// not only for user moves. Changing tab clears batch mode without a broadcast. Each
			// branch then sets the tab index and which batch buttons show, restoring their normal
			// icons.
			public void onTabChanged(String tabId) 
			{
				LOG.zz("MainActivity","tabId = " + currentTabName);
				currentTabName = tabId;
				is_select_mode = false;
				if (currentTabName.equalsIgnoreCase("游戏推荐")) 
				{
					mCurrentTab = 2;
					manyUninstallBtn.setVisibility(View.GONE);
					manyDeleteBtn.setVisibility(View.GONE);
					manyInstallBtn.setVisibility(View.GONE);
				} 
				else if(currentTabName.equalsIgnoreCase("已安装软件")) 
				{
					mCurrentTab = 0;
					manyUninstallBtn.setVisibility(View.VISIBLE);
					manyDeleteBtn.setVisibility(View.GONE);
					manyInstallBtn.setVisibility(View.GONE);
					manyUninstallBtn.setBackgroundResource(R.drawable.selector_many_uninstall);
				} 
				else if(currentTabName.equalsIgnoreCase("安装包管理")) 
				{
					mCurrentTab = 1;
					manyUninstallBtn.setVisibility(View.GONE);
					manyDeleteBtn.setVisibility(View.VISIBLE);
					manyInstallBtn.setVisibility(View.VISIBLE);
					manyDeleteBtn.setBackgroundResource(R.drawable.selector_many_delete);
					manyInstallBtn.setBackgroundResource(R.drawable.selector_many_install);
				} 
				else if(currentTabName.equalsIgnoreCase("关于")) 
				{
					mCurrentTab = 3;
					manyUninstallBtn.setVisibility(View.GONE);
					manyDeleteBtn.setVisibility(View.GONE);
					manyInstallBtn.setVisibility(View.GONE);
				}

				// Detaching every tagged page first and then attaching one keeps a single page in
				// realtabcontent, and detach keeps each fragment's state so revisits reuse it.
				FragmentManager fm = getSupportFragmentManager();
				ft = fm.beginTransaction();
				// 先将所有已存在的标签页 fragment detach
				for (int i = 0; i < fragmentInfo.size(); i++) {
					Fragment f = fm.findFragmentByTag(fragmentInfo.get(i).getName());
					if (f != null) {
						ft.detach(f);
					}
				}
				// 此处为 显示要显示的fragment: 不存在则 add, 否则重新 attach
				for (int i = 0; i < fragmentInfo.size(); i++) {
					Fragment f = fm.findFragmentByTag(fragmentInfo.get(i).getName());
					if (currentTabName.equalsIgnoreCase(fragmentInfo.get(i)
							.getName())) 
					{
						// On the first visit the FragmentInfo's own instance is added under its
						// name tag; later visits find it by that tag and attach it.
						if (f == null) {
							ft.add(R.id.realtabcontent, fragmentInfo.get(i)
									.getFragment(), fragmentInfo.get(i).getName());
						}
						else {
							ft.attach(f);
						}
					}
				}
				ft.commit();
			}
		};
		mTabHost.setOnTabChangedListener(tabChangeListener);
		// The listener runs inside the first addTab and sets mCurrentTab to 0, so the tab the
		// intent asked for is kept here.
		int startTab = mCurrentTab;

		for ( int i =0; i<fragmentInfo.size();i ++ ) {
			// Indicators are Buttons so they can take D-pad focus; width and background depend on
			// the index, and only the first gets extra left padding.
			Button tvTab = new Button(getApplicationContext() );
			tvTab.setGravity(Gravity.CENTER);
			FrameLayout.LayoutParams lp;
			if (i==0){
				lp = new FrameLayout.LayoutParams(XYApp.int4scalX(190), XYApp.int4scalX(42));
				tvTab.setBackgroundResource(R.drawable.selector_app_indicator);
				tvTab.setPadding(50, 0, 0, 0);
				tvTab.setId(ID_APP_INDICATOR);
				tvTab.setLayoutParams(lp);
			} else if (i==1) {
				tvTab.setBackgroundResource(R.drawable.selector_apk_indicator);
				tvTab.setId(ID_APK_INDICATOR);
				lp = new FrameLayout.LayoutParams(XYApp.int4scalX(190), XYApp.int4scalX(42));
				tvTab.setLayoutParams(lp);
			} else if (i==2) {
				tvTab.setBackgroundResource(R.drawable.selector_recommend_indicator);
				tvTab.setId(ID_RECOMMEND_INDICATOR);
				lp = new FrameLayout.LayoutParams(XYApp.int4scalX(190), XYApp.int4scalX(42));
				tvTab.setLayoutParams(lp);
			}else if(i==3){
				tvTab.setBackgroundResource(R.drawable.selector_about_indicator);
				lp = new FrameLayout.LayoutParams(XYApp.int4scalX(170), XYApp.int4scalX(42));
				tvTab.setLayoutParams(lp);
			}
			TabHost.TabSpec tSpecNewest = mTabHost.newTabSpec( fragmentInfo.get(i).getName() );
			tSpecNewest.setIndicator(tvTab);
			// The visible page comes from the fragment transactions, so the tab content here is
			// only a DummyTabContent placeholder.
			tSpecNewest.setContent(new DummyTabContent(getBaseContext() ));
			indicatorMap.put(fragmentInfo.get(i).getName(), tvTab);
			mTabHost.addTab(tSpecNewest);
		}
		// selecting the tab triggers the tab change listener, which adds the fragment
		mTabHost.setCurrentTab(startTab);
	}

	/**
	 * Time of the last back press that showed the exit toast; 0 means none yet.
	 */
	private long lastExitTime = 0;
	@Override
	public void onBackPressed() 
	{
		CoverActivity.playLoadedSound(3);
		// Needed so requestFocus and isFocused work while the device is in touch mode.
		indicatorMap.get(currentTabName).setFocusableInTouchMode(true);
		if (indicatorMap.get(currentTabName).isFocused()) 
		{
			long now = System.currentTimeMillis();
			if(now - lastExitTime < 5 * 1000)
				super.onBackPressed();
			else{
				lastExitTime = now;
				initToast();
			}
		}
		else 
		{
			manyUninstallBtn.setBackgroundResource(R.drawable.selector_many_uninstall);
			manyInstallBtn.setBackgroundResource(R.drawable.selector_many_install);
			manyDeleteBtn.setBackgroundResource(R.drawable.selector_many_delete);
			indicatorMap.get(currentTabName).requestFocus();
		}
		if (is_select_mode) {
			reverseSelectMode();
		}
	}
	
	private void initToast( ){
		// Inflated without a parent because the toast owns the view; it is placed below center by
		// a scaled offset.
		View toastRoot = getLayoutInflater( ).inflate( R.layout.toast, null );
		TextView messageTextView = (TextView)toastRoot.findViewById( R.id.message );
		messageTextView.setText( "再次点击返回,退出客户端" );

		Toast toastStart = new Toast( MainActivity.this );
		toastStart.setGravity( Gravity.CENTER, 0, XYApp.int4scalX(150) );
		toastStart.setDuration( Toast.LENGTH_LONG );
		toastStart.setView(toastRoot);
		toastStart.show( );
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		// Paired with onPause so the analytics agent can time each visit.
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		// Matches registerBroadcast in onCreate; without it the receiver would stay registered
		// against a destroyed activity.
		unRegisterBroadcast();
		appIsStarted = false;
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) 
	{
		// Acts on key-down only, so each press plays one sound, and always passes the event on so
		// focus moves and clicks still happen.
		if(event.getAction() == KeyEvent.ACTION_DOWN)
		{
			int keyCode = event.getKeyCode();
			if (keyCode == KeyEvent.KEYCODE_MENU) 
			{
				BroadcastManager.onMenuDown();
			}
			else if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
			{
				CoverActivity.playLoadedSound(3);
			}
			else if(keyCode == KeyEvent.KEYCODE_DPAD_UP)
			{
				CoverActivity.playLoadedSound(3);
			}
			else if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
			{
				CoverActivity.playLoadedSound(3);
			}
			else if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
			{
				CoverActivity.playLoadedSound(3);
			}
			else if(keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
			{
				CoverActivity.playLoadedSound(1);
			}
		}
		return super.dispatchKeyEvent(event);
	}
	
	
	/**
	 * Builds a JSON string with the Wi-Fi MAC and a device id. The id falls back from the
	 * telephony id to the MAC, then to ANDROID_ID, whenever the previous one is empty. Any
	 * exception is printed and null is returned.
	 */
	public static String getDeviceInfo(Context context) 
	{
		try {
			JSONObject json = new JSONObject();
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);

			String device_id = tm.getDeviceId();

			WifiManager wifi = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);

			String mac = wifi.getConnectionInfo().getMacAddress();
			json.put("mac", mac);

			if (TextUtils.isEmpty(device_id)) {
				device_id = mac;
			}

			if (TextUtils.isEmpty(device_id)) {
				device_id = Settings.Secure.getString(
						context.getContentResolver(),
						Settings.Secure.ANDROID_ID);
			}

			json.put("device_id", device_id);

			return json.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	private void registerBroadcast() {
		LOG.i("MyApkAdapter.registerBroadcast()");
		IntentFilter filter = new IntentFilter();
		filter.addAction("ACTION_APK_CHANGED");
		XYApp.get().registerLocalReceiver(filter, receiver);
	}

	/**
	 * Created by a field initializer, so it exists before onCreate registers it; it refreshes both
	 * storage gauges whenever an apk change is broadcast.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			LOG.i("MainActivity.receiver :" + intent.getAction());
			if (intent.getAction().equals("ACTION_APK_CHANGED")) {
				updateSDCardInfo();
			} 
		}
	};

	private void unRegisterBroadcast() {
		LOG.i("MyApkAdapter.unRegisterBroadcast()");
		XYApp.get().unregisterLocalReceiver(receiver);
	}
}
