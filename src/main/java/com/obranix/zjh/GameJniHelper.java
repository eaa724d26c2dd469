/*
 * Bridges native game code and Android. Static methods post request codes, with Bundle or obj
 * payloads, to the Handler given to init; they also read device, package and channel details and
 * build cache paths on external storage for avatars and recordings. In the other direction, a
 * phone-state listener, broadcast receivers and a background timer push the signal level, wifi
 * level, battery percent and clock time into native code through the native setters. init must run
 * first, because nearly every method uses the stored Handler and Context. onResume registers the
 * receivers and onPause unregisters them, so the two calls must stay paired.
 */
package com.obranix.zjh;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.format.Time;
import android.util.Log;
import android.widget.Toast;

import com.dratenor.jmgx.R;
import com.dratenor.jmgx.RRWMJ;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

public class GameJniHelper {
	/**
	 * Request codes carried in Message.what to the Handler given to init. Each value must stay
	 * distinct so the receiver can tell them apart. They are not in numeric order: for example,
	 * WEIXIN_SHARE_PICTURE is 20499 and sits between GET_WHICH_SCENE and LOCATIONSTATUS_REQUEST.
	 */
	public static final int VIBRATE_REQUEST = 20481;
	public static final int TOAST_LONG_REQUEST = 20482;
	public static final int TOAST_SHORT_REQUEST = 20483;
	public static final int SHOW_AVATAR_REQUEST = 20484;
	public static final int SHOW_WEBVIEW = 20485;
	public static final int WEIXIN_SHARE = 20486;
	public static final int WEIXIN_SHARE_PICTURE = 20499;
	public static final int SHOW_PAY_REQUEST = 20487;
	public static final int LOGIN_REQUEST = 20488;
	public static final int SHOW_AVATAR_CAMERA_REQUEST = 20489;
	public static final int SHOW_GUILD_AVATAR_CAMERA_REQUEST = 20496;
	public static final int SET_URL = 20497;
	public static final int GET_WHICH_SCENE = 20498;
	public static final int LOCATIONSTATUS_REQUEST = 20500;
	public static final int RECORDSTATUS_REQUEST = 20501;
	public static final int RECORDBRATEANDQUALITY_REQUEST = 20502;
	private static final String TAG = "GameJniHelper";
	/**
	 * A fixed id, so each pushNotification replaces the previous notification, and
	 * removeNotification cancels it.
	 */
	private static final int NOTIFICATION_ID = 1;
	/**
	 * Both are assigned only by init. Until then they are null, and any method that uses them
	 * throws NullPointerException.
	 */
	private static Handler mHandler; 
	private static Context mContext; 
	private static MyPhoneStateListener myListener;
	
	private static TelephonyManager teleManager;
	private static WifiManager wifiManager;
 
	/**
	 * Turns the radio signal into a 0–4 bar level for native code, but reports it only while
	 * mobile data is connected.
	 */
	public static class MyPhoneStateListener extends PhoneStateListener {
		@Override
		public void onSignalStrengthsChanged(SignalStrength signalStrength) {
			super.onSignalStrengthsChanged(signalStrength);
			// GSM readings are already in asu and are used directly. CDMA dBm is converted with
			// (dBm + 113) / 2; for example, -85 dBm gives 28 / 2 = 14.
			int asu = 0;
			if (signalStrength.isGsm()) {
				if (signalStrength.getGsmSignalStrength() != 99) {
					asu = signalStrength.getGsmSignalStrength();
				} else {
					asu = signalStrength.getGsmSignalStrength();
				}
			} else {
				asu = (signalStrength.getCdmaDbm() + 113)/2;
			}
			// Buckets asu into bars: 99 means unknown and gives 0. For example, asu 7 gives 2, asu
			// 10 gives 3, and 14 gives 4.
			int level = 0;
			if (asu <= 2 || asu == 99) 
				level = 0;
			else if (asu >= 12) 
				level = 4;
			else if (asu >= 9) 
				level = 3;
			else if (asu >= 6) level = 2;			
			else if (asu >= 2) level = 1;	
			// With mobile data off, a strong signal still reports 0 bars.
			if (teleManager.getDataState() == TelephonyManager.DATA_CONNECTED) {
				nativeSetSignal(level);
			} else {
				nativeSetSignal(0);
			}
		}

		/**
		 * Data-state changes are subscribed to in init, but this override only calls super. The
		 * bar level changes only from signal-strength events or from rssiReceiver.
		 */
		@Override
		public void onDataConnectionStateChanged(int state) {
			super.onDataConnectionStateChanged(state);
		}
	}
	
	/**
	 * Stores the handler and context, subscribes the listener and starts the clock thread. Each
	 * call starts another thread and builds a new listener, so this is meant to run once.
	 */
	public static void init(Handler handler, Context context) {
		mHandler = handler;
		mContext = context;	
		myListener = new MyPhoneStateListener();
		teleManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		teleManager.listen(myListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS | PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);
		wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		startTimerThread();
	}

	/**
	 * rssiReceiver is registered three times, once per filter, so it reacts to RSSI, wifi-state
	 * and connectivity changes. The SMS action strings must match the intents built in sendSMS.
	 */
	public static void onResume() {
		teleManager.listen(myListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS | PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);
		mContext.registerReceiver(rssiReceiver, new IntentFilter(WifiManager.RSSI_CHANGED_ACTION));
		mContext.registerReceiver(rssiReceiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));		
		mContext.registerReceiver(batteryChangedReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		mContext.registerReceiver(rssiReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		mContext.registerReceiver(smsSentReceiver, new IntentFilter("SENT_SMS_ACTION"));
		mContext.registerReceiver(smsDeliveredReceiver, new IntentFilter("DELIVERED_SMS_ACTION"));
	}

	/**
	 * Must follow onResume. unregisterReceiver throws IllegalArgumentException for a receiver that
	 * is not registered. One call removes every filter registered for rssiReceiver.
	 */
	public static void onPause() {
		teleManager.listen(myListener, PhoneStateListener.LISTEN_NONE);
		mContext.unregisterReceiver(rssiReceiver);
		mContext.unregisterReceiver(batteryChangedReceiver);
		mContext.unregisterReceiver(smsSentReceiver);
		mContext.unregisterReceiver(smsDeliveredReceiver);
	}

	// Pushes the current hour and minute to native code every 10 seconds
	private static void startTimerThread() {
		new Thread(new Runnable() {
			public void run() {
				// The first push comes after a 10 s delay. The loop ends only if the thread is
				// interrupted, and the exception is swallowed. nativeSetTime runs on this
				// background thread, not on the UI thread.
				try {
					Thread.sleep(10000);
					while (true) {
						Time time = new Time();
						time.setToNow();
						nativeSetTime(time.hour, time.minute);
						Thread.sleep(10000);
					}
				} catch (Exception e) {
				}
			}
		}).start();
	}
	
	/**
	 * A null BSSID means no access point is associated, which gives 0. Otherwise
	 * calculateSignalLevel with 4 levels maps the RSSI to 0–3.
	 */
	private static int obtainWifiInfo() {
		int level = 0;
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		if (wifiInfo.getBSSID() != null) {
			level = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 4);
		}
		return level;
	}
	
	/**
	 * The result code is the one SmsManager sets when it fires the sent PendingIntent. RESULT_OK
	 * shows a short toast; any other code shows a long toast.
	 */
	private static BroadcastReceiver smsSentReceiver= new BroadcastReceiver(){
	    @Override
	    public void onReceive(Context context, Intent arg1) {
	        switch (getResultCode()) {
	        case Activity.RESULT_OK:
	            Toast.makeText(context, "短信发送成功", Toast.LENGTH_SHORT).show();
	            break;
	        default:
	            Toast.makeText(mContext, "短信发送失败", Toast.LENGTH_LONG).show();
	            break;
	        }
	   }
	 };

	 /**
	  * Fires once per delivery report and toasts without checking the result code.
	  */
	 private static BroadcastReceiver smsDeliveredReceiver=new BroadcastReceiver(){

	  @Override
	  public void onReceive(Context context, Intent arg1) {
	   Toast.makeText(mContext, "短信接受成功", Toast.LENGTH_LONG).show();
	  }
	 };
	
	/**
	 * Wifi takes precedence. If wifi is connected but the adapter is not enabled, the wifi level
	 * is 0. A connected mobile network reports a fixed 3 bars rather than the measured level.
	 * Otherwise the signal is 0. The mobile branches never update the wifi level.
	 */
	private static BroadcastReceiver rssiReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager connectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mobNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifiNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI); 
			if (wifiNetInfo.isConnected()) {
				if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
					nativeSetWifi(obtainWifiInfo());
				} else {
					nativeSetWifi(0);
				}
			} else if (mobNetInfo != null && mobNetInfo.isConnected()) {
				nativeSetSignal(3);
			} else {
				nativeSetSignal(0);
			}
		}
	};
	
	/**
	 * Multiplying before dividing keeps integer precision: level 45 with scale 50 gives 4500 / 50
	 * = 90. scale defaults to 100 when the extra is absent.
	 */
	private static BroadcastReceiver batteryChangedReceiver = new BroadcastReceiver() {		
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
				int level = intent.getIntExtra("level", 0);
				int scale = intent.getIntExtra("scale", 100);				
				nativeSetBattery(100 * level / scale);
			}
		}
	};

	/**
	 * These overloads need an Activity to reach the vibrator. A repeat index of 1 loops the
	 * pattern from its second element; -1 plays it once.
	 */
	public static void Vibrate(Activity act, long ms) {
		Vibrator vb = (Vibrator) act.getSystemService(Activity.VIBRATOR_SERVICE);
		vb.vibrate(ms);
	}

	public static void Vibrate(Activity act, long[] pattern, boolean isRepeat) {
		Vibrator vb = (Vibrator) act.getSystemService(Activity.VIBRATOR_SERVICE);
		vb.vibrate(pattern, isRepeat ? 1 : -1);
	}

	/**
	 * Posts a request instead of vibrating here, so native callers need no Activity reference.
	 */
	public static void setVibrate() {
		Message msg = mHandler.obtainMessage();
		msg.what = VIBRATE_REQUEST;
		msg.sendToTarget();
	}
	
	
	/**
	 * Writes to fileName relative to the external storage root and overwrites, because append is
	 * false. The string is encoded with the platform default charset. Failures are printed, not
	 * thrown.
	 */
	public static void putStringToFile(String fileName, String str) {
		if (!RRWMJ.hasSdcard()) {
			Log.d("putStringToFile","no sdcard");
			return;
		}
				
		FileOutputStream mOutputStream = null;
		try {
			File file = new File(Environment.getExternalStorageDirectory(), fileName);
			if (!file.exists()) {
				file.createNewFile();
			}
			mOutputStream = new FileOutputStream(file, false);
			mOutputStream.write(str.getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				mOutputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns "" when there is no storage, the file is absent or reading fails. The buffer is
	 * sized from file.length() and filled with a single read, then decoded with the default
	 * charset. The content is logged.
	 */
	public static String getStringFromFile(String fileName) {
		String result = "";
		if (!RRWMJ.hasSdcard()) {
			Log.d("getStringFromFile","no sdcard");
			return result;
		}		
		FileInputStream inputStream = null;
		try {
			File file = new File(Environment.getExternalStorageDirectory(), fileName);
			if ( file.exists() ) {
				inputStream = new FileInputStream(file);   
				byte[] by = new byte[(int)file.length()];
				inputStream.read(by);
				result = new String(by);
			}
		}catch(Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
		Log.d("result", ": " + result);
		return result;
	}
	
	/**
	 * Bundle keys url, type, title and content are what the receiving handler must read.
	 */
	public static void weixinShare(String url, int type, String title, String content) {
		Message msg = mHandler.obtainMessage();
		msg.what = WEIXIN_SHARE;
		Bundle mbundle = new Bundle();
		mbundle.putString("url", url);
		mbundle.putInt("type", type);
		mbundle.putString("title", title);
		mbundle.putString("content", content);
        msg.setData(mbundle);
		msg.sendToTarget();
	}
	
	/**
	 * The scene flag travels under the key "type", next to "filePath".
	 */
	public static void weixinSharePicture(int sceneFlag, String filePath) {
		Message msg = mHandler.obtainMessage();
		msg.what = WEIXIN_SHARE_PICTURE;
		Bundle mbundle = new Bundle();
		mbundle.putInt("type", sceneFlag);
		mbundle.putString("filePath", filePath);
        msg.setData(mbundle);
		msg.sendToTarget();
	}
	
	/**
	 * All six arguments pass through unchanged. The bundle keys form the contract with the
	 * handler.
	 */
	public static void doPay(int type, String uid, String name, int money, String exData, String skey) {
		Message msg = mHandler.obtainMessage();
		msg.what = SHOW_PAY_REQUEST;
		Bundle mbundle = new Bundle();
		mbundle.putInt("type", type);
		mbundle.putString("uid", uid);
		mbundle.putString("name", name);
		mbundle.putInt("money", money);
		mbundle.putString("exData", exData);
		mbundle.putString("skey", skey);
        msg.setData(mbundle);
		msg.sendToTarget();
	}
	
	/**
	 * The login type is stored under the key "uid", and that is the key the handler must read.
	 */
	public static void doLogin(int type) {
		Message msg = mHandler.obtainMessage();
		msg.what = LOGIN_REQUEST;
		Bundle mbundle = new Bundle();
		mbundle.putInt("uid", type);
        msg.setData(mbundle);
		msg.sendToTarget();
	}

	/**
	 * A length of 0 selects a long toast; any other value selects a short one. The text travels in
	 * msg.obj.
	 */
	private static void showToast(String message, int length) {
		Message msg = mHandler.obtainMessage();
		if (length == 0) {
			msg.what = TOAST_LONG_REQUEST;
		} else {
			msg.what = TOAST_SHORT_REQUEST;
		}
		msg.obj = message;
		msg.sendToTarget();
	}
	
	public static String getVerName() {
		return Utils.getVerName(mContext);
	}
	
	public static int getVerCode() {
		return Utils.getVerCode(mContext);
	}
	
	/**
	 * Integer.parseInt throws NumberFormatException when the configured value is not a number. The
	 * same holds for getGameServer.
	 */
	public static int getLoginSetting() {
		return Integer.parseInt(Utils.getChannelId(mContext, "LOGIN_SETTING"));
	}
	
	public static int getGameServer() {
		return Integer.parseInt(Utils.getChannelId(mContext, "GAME_SERVER"));
	}
	
	public static String getLoginString() {
		return Utils.getChannelId(mContext, "LOGIN_STRING");
	}
	
	public static String getPackageName() {
		return RRWMJ.app.getPackageName();
	}

	public static String getChannelId() {
		int mm = 2;
		String sChannel = Utils.getChannelId(mContext, "GAME_CHANNEL_ID");
		if (mm == 1) {
			sChannel = getMMChannel();
		}
		return sChannel;
	}
	
	public static String getMMChannel() {
		return getMobileChannel(mContext);
	}

	// Uses the channel from mmiap.xml inside the APK when present, otherwise the configured one
	public static String getMobileChannel(Context context) {
		// Concatenating with "" yields the text "null" if the lookup returns null. The configured
		// id is read through mContext, while the APK path comes from the context argument.
		String sChannelId = Utils.getChannelId(GameJniHelper.mContext, "GAME_CHANNEL_ID");
		String channel = sChannelId + "";
		ZipInputStream zipis = null;
		try {
			String packageCodePath = context.getPackageCodePath();
			zipis = new ZipInputStream(new FileInputStream(packageCodePath));
			// Scans every entry in the installed APK. If several entries match, the last one
			// parsed wins. The parser reads from zipis positioned at the current entry. Any
			// exception keeps the value found so far.
			for(ZipEntry ze = null; (ze = zipis.getNextEntry()) != null;){
				String entryName = ze.getName();
				
				if (!ze.isDirectory() && entryName.equalsIgnoreCase("mmiap.xml")) {
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					DocumentBuilder builder = factory.newDocumentBuilder();
					Element el = (Element) builder.parse(zipis).getElementsByTagName("data").item(0);
					el = (Element) el.getElementsByTagName("channel").item(0);
					channel = el.getTextContent();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (zipis != null)
					zipis.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return channel;
	}

	/**
	 * Both PendingIntents use request code 0 and flags 0, so repeated calls reuse matching
	 * existing ones.
	 */
	public static void sendSMS(String phoneNumber, String message) {
		SmsManager smsmanager = SmsManager.getDefault();
		Intent sentIntent = new Intent("SENT_SMS_ACTION");
		PendingIntent sentPI = PendingIntent.getBroadcast(mContext, 0, sentIntent, 0);
		Intent deliveredIntent = new Intent("DELIVERED_SMS_ACTION");
		PendingIntent deliveredPI = PendingIntent.getBroadcast(mContext, 0, deliveredIntent, 0);
		// 70 characters is the single-segment limit for UCS-2 SMS text. Longer messages are split
		// by divideMessage, and each part shares the same PendingIntents, so the receivers fire
		// once per part.
		if (message.length() > 70) {
            ArrayList<String> msgs = smsmanager.divideMessage(message);
            for(String msg : msgs) {
            	smsmanager.sendTextMessage(phoneNumber, null, msg, sentPI, deliveredPI);
            }
		} else {
			smsmanager.sendTextMessage(phoneNumber, null, message, sentPI, deliveredPI);
		}	
	}
	
	/**
	 * Opens the URL in a new task and then finishes the current screen. The cast requires mContext
	 * to be an Activity.
	 */
	public static void openURL(String url){
		Intent it = new Intent(Intent.ACTION_VIEW);
		it.setData(Uri.parse(url));
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(it);
		((Activity)mContext).finish();
	}
	
	private static void showWebViewWindow(String url) {
		Message msg = mHandler.obtainMessage();
		msg.what = SHOW_WEBVIEW;
		msg.obj = url;
		msg.sendToTarget();
	}

	private static void setUrl(String url) {
		Message msg = mHandler.obtainMessage();
		msg.what = SET_URL;
		msg.obj = url;
		msg.sendToTarget();
	}
	
	private static void getWhichScene(String data) {
		Message msg = mHandler.obtainMessage();
		msg.what = GET_WHICH_SCENE;
		msg.obj = data;
		msg.sendToTarget();
	}

	public static String getAppMetaStr(String name) {
		return getAppMetaStr(mContext, name);
	}
	
	public static int getAppMetaInt(String name) {
		return getAppMetaInt(mContext, name);
	}
	
	/**
	 * Returns "0" only when the package lookup fails. A missing key gives null from
	 * Bundle.getString.
	 */
	public static String getAppMetaStr(Context context, String name) {
		String value = "0";
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			value = info.metaData.getString(name);
		} catch (PackageManager.NameNotFoundException e) {
		}		
		return value;
	}
	
	/**
	 * A missing key gives 0, the same value as a failed lookup.
	 */
	public static int getAppMetaInt(Context context, String name) {
		int value = 0;
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			value = info.metaData.getInt(name);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return value;
	}
	
	public static String getPhoneDeviceType() {
		return android.os.Build.MODEL;
	}
	
	/**
	 * Returns "" when the wifi service, connection info or address is unavailable.
	 */
	public static String getPhoneMAC() {
		String result = "";				
		WifiManager wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wi = wm == null ? null : wm.getConnectionInfo();
		if (wi != null) {
			result = wi.getMacAddress();
			if (result == null) {
				result = "";
			}
		}	
		return result;
	}
	
	/**
	 * A null device id is normalised to "". getPhoneIMSI does the same for the subscriber id.
	 */
	public static String getPhoneIMEI() {
		TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		String result = tm.getDeviceId();
		if (result == null) {
			result = "";
		}
		return result;
	}
	
	public static String getPhoneIMSI() {
		TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		String result = tm.getSubscriberId();  
		if (result == null) {
			result = "";
		}
		return result;
	}
	
	public static String getPhoneOSVersion() {
		String result = android.os.Build.VERSION.RELEASE;
		if (result == null) {
			result = "";
		}
		return result;
	}
	
	public static String getApkInstallPath() {
		String path = "";
		int flags = PackageManager.GET_UNINSTALLED_PACKAGES;
		try {			
			ApplicationInfo info = mContext.getPackageManager().getApplicationInfo(getPackageName(), flags);
			if (info != null) {
				path = info.sourceDir;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return path;
	}
    
	/**
	 * Unlike the other phone getters, this returns null as it is when no number is available.
	 */
	public static String getTelNumber() {
		TelephonyManager phoneMgr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		return phoneMgr.getLine1Number();
	}
		
	/**
	 * Returns "yes" at the first network whose type name is "WIFI" and which is connected;
	 * otherwise it returns "no".
	 */
	public static String getWiFiActive() {		
		 ConnectivityManager connectivity = (ConnectivityManager) mContext.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		    if (connectivity != null) {
		    	NetworkInfo[] networkInfo =  connectivity.getAllNetworkInfo();
		    	if (networkInfo != null) {
		    		for (int i = 0; i < networkInfo.length; i++) {
		    			if (networkInfo[i].getTypeName().equals("WIFI") && networkInfo[i].isConnected()) {
		    				return "yes";
		    			}
		    		}
		    	}
		    }    
		    return "no"; 
	}
	
	/**
	 * Builds <storage root>/<package name> without creating it, and returns "" when no card is
	 * present.
	 */
	public static String getGamePath() {
		String path = "";
		if (!RRWMJ.hasSdcard()) {
			return path;
		} 
		try {
			path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getPackageName();
		} catch(Exception e){
		}
		return path;
	}
	
	/**
	 * Returns null, not "", when storage is not mounted.
	 */
	public static String getSDCardPath() {
		String sFlag = Environment.getExternalStorageState();
		if (sFlag.equals(Environment.MEDIA_MOUNTED)) {
			File path = Environment.getExternalStorageDirectory();
			return path.toString();			
		} else {
			return null;
		}	
	}
	
	private static void showAvatarDialog(int uid) {
		Message msg = mHandler.obtainMessage();
		msg.what = SHOW_AVATAR_REQUEST;
		msg.obj = uid;
		msg.sendToTarget();
	}
	
	private static void showAvatarDialogCamera(int uid) {
		Message msg = mHandler.obtainMessage();
		msg.what = SHOW_AVATAR_CAMERA_REQUEST;
		msg.obj = uid;
		msg.sendToTarget();
	}
	
	/**
	 * Splits the first four characters of the MD5.getMD5Str result into two directory levels under
	 * the filesystem root. For uid 42, if the string began with 3f9a, the result would be
	 * /3f/9a/image_42.png. A string shorter than four characters throws inside the try and gives
	 * "". If the check fails, the bare png name is returned.
	 */
	public static String getAvatarShortPath(int uid) {
		String userHeader = "";
		String pngName = "image_" + uid + ".png";
		String md5sString = MD5.getMD5Str(pngName);
		userHeader = pngName;
		if (md5sString != "" && md5sString != null ) {			
			try {								
				userHeader = "/" + md5sString.charAt(0) + md5sString.charAt(1) + "/" + md5sString.charAt(2) + md5sString.charAt(3);
				File dir = new File(userHeader);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				userHeader = userHeader + "/image_" + uid + ".png";
			} catch (Exception e) {
				userHeader = "";
			}
		}
		Log.e("heaer uri", userHeader);
		return userHeader;
	}
	
	/**
	 * The hash is taken from the ".png" name, but the file is stored as ".mypng" under
	 * <storage>/<package>/avatars/xx/yy/. The directories are created even when the call is only a
	 * lookup.
	 */
	public static String getAvatarPath(int uid) {
		String userHeader = "";
		if (!RRWMJ.hasSdcard()) {
			return userHeader;
		}
		userHeader = "image_" + uid + ".mypng";
		String pngName = "image_" + uid + ".png";
		String md5sString = MD5.getMD5Str(pngName);
		if (md5sString != "" && md5sString != null) {			
			try {			
				userHeader = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getPackageName() + "/avatars/" + md5sString.charAt(0) + md5sString.charAt(1) + "/" + md5sString.charAt(2) + md5sString.charAt(3);
				File dir = new File(userHeader);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				userHeader = userHeader + "/image_" + uid + ".mypng";
			} catch (Exception e) {
				userHeader = "";
			}
		}
		Log.e("heaer", userHeader);
		return userHeader;
	}
	
	/**
	 * Creates <storage>/<package>/record/ if needed and returns <uid>.mp3 inside it, or "" when
	 * there is no card or a failure occurs.
	 */
	public static String getMp3Path(int uid) {
		String userHeader = "";
		if (!RRWMJ.hasSdcard()) {
			return userHeader;
		}
		try {			
			userHeader = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getPackageName() + "/record/";
			File dir = new File(userHeader);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			userHeader = userHeader + uid + ".mp3";
		} catch (Exception e) {
			userHeader = "";
		}
		Log.e("heaer", userHeader);
		return userHeader;
	}
	
	/**
	 * Works like getAvatarPath with the "image_camera_" prefix, in the same avatars tree.
	 */
	public static String getAvatarPathCamera(int uid) {
		String userHeader = "";
		if (!RRWMJ.hasSdcard()) {
			return userHeader;
		}
		userHeader = "image_camera_" + uid + ".mypng";
		String pngName = "image_camera_" + uid + ".png";
		String md5sString = MD5.getMD5Str(pngName);
		if (md5sString != "" && md5sString != null) {			
			try {			
				userHeader = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getPackageName() + "/avatars/" + md5sString.charAt(0) + md5sString.charAt(1) + "/" + md5sString.charAt(2) + md5sString.charAt(3);
				File dir = new File(userHeader);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				userHeader = userHeader + "/image_camera_" + uid + ".mypng";
			} catch (Exception e) {
				userHeader = "";
			}			
		}
		Log.e("heaer", userHeader);
		return userHeader;
	}
	
	/**
	 * Returns the path only for a file younger than five hours. gap is in seconds, so the limit is
	 * 18000; a file modified six hours ago gives 21600 and yields "noFile".
	 */
	public static String getAvatarFile(int uid) {
		String userHeader = "noFile";
		if(hasAvatarOnSDCard(uid)) {
			userHeader = getAvatarPath(uid);
			File f = new File(userHeader);
			if (!f.exists()) {
				userHeader = "noFile";
			}
			long lastModified = f.lastModified();
			long now = System.currentTimeMillis();
			// For a file that does not exist, lastModified is 0, so gap is huge and the result
			// stays "noFile".
			double gap = (now - lastModified)/1000;
			// cached avatars older than five hours are treated as missing
			if(gap > 5 * 60 * 60)
				userHeader = "noFile";
		}
		return userHeader;
	}
	
	/**
	 * The same lookup as getAvatarFile without the age limit.
	 */
	public static String getAvatarFile2(int uid) {
		String userHeader = "noFile";
		if(hasAvatarOnSDCard(uid)) {
			userHeader = getAvatarPath(uid);
			File f = new File(userHeader);
			if (!f.exists()) {
				userHeader = "noFile";
			}
		}
		return userHeader;
	}
	
	/**
	 * Like getAvatarFile2 for the camera avatar path.
	 */
	public static String getAvatarFileCamera(int uid) {
		String userHeader = "noFile";
		if(hasAvatarOnSDCardCamera(uid)) {
			userHeader = getAvatarPathCamera(uid);
			File f = new File(userHeader);
			if (!f.exists()) {
				userHeader = "noFile";
			}
		}
		return userHeader;
	}
	
	/**
	 * True only when the avatar file itself exists. Building the path creates its parent
	 * directories as a side effect.
	 */
	public static boolean hasAvatarOnSDCard(int uid){
		boolean exists = false;
		String sdheader = getAvatarPath(uid);
		if(sdheader != "" && sdheader != null){
			File dir = new File(sdheader);
			if (dir.exists()) {
				exists = true;
			}
		}		
		return exists;
	}
	
	private static void showAvatarDialogGuildCamera(int uid) {
		Message msg = mHandler.obtainMessage();
		msg.what = SHOW_GUILD_AVATAR_CAMERA_REQUEST;
		msg.obj = uid;
		msg.sendToTarget();
	}
	
	/**
	 * Returns the guild camera avatar path if that file exists, else "noFile".
	 */
	public static String getAvatarFileGuildCamera(int guildId) {
		String userHeader = "noFile";
		if(hasGuildAvatarOnSDCardCamera(guildId)) {
			userHeader = getAvatarPathGuildCamera(guildId);
			File f = new File(userHeader);
			if (!f.exists()) {
				userHeader = "noFile";
			}
		}
		return userHeader;
	}
	
	/**
	 * Guild images use the "guild_camera_" prefix under <storage>/<package>/guild/. They are
	 * hashed and bucketed the same way as user avatars.
	 */
	public static String getAvatarPathGuildCamera(int guildId) {
		String userHeader = "";
		if (!RRWMJ.hasSdcard()) {
			return userHeader;
		}
		userHeader = "guild_camera_" + guildId + ".mypng";
		String pngName = "guild_camera_" + guildId + ".png";
		String md5sString = MD5.getMD5Str(pngName);
		if (md5sString != "" && md5sString != null) {			
			try {			
				userHeader = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getPackageName() + "/guild/" + md5sString.charAt(0) + md5sString.charAt(1) + "/" + md5sString.charAt(2) + md5sString.charAt(3);
				File dir = new File(userHeader);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				userHeader = userHeader + "/guild_camera_" + guildId + ".mypng";
			} catch (Exception e) {
				userHeader = "";
			}			
		}
		Log.e("heaer", userHeader);
		return userHeader;
	}
	
	/**
	 * True only when the guild image file exists.
	 */
	public static boolean hasGuildAvatarOnSDCardCamera(int guildId){
		boolean exists = false;
		String sdheader = getAvatarPathGuildCamera(guildId);
		if(sdheader != "" && sdheader != null){
			File dir = new File(sdheader);
			if (dir.exists()) {
				exists = true;
			}
		}		
		return exists;
	}
	
	/**
	 * True only when the camera avatar file exists.
	 */
	public static boolean hasAvatarOnSDCardCamera(int uid){
		boolean exists = false;
		String sdheader = getAvatarPathCamera(uid);
		if(sdheader != "" && sdheader != null){
			File dir = new File(sdheader);
			if (dir.exists()) {
				exists = true;
			}
		}		
		return exists;
	}
	
	/**
	 * Deletes the cached avatar so the next getAvatarFile returns "noFile". Whether the delete
	 * succeeded is only printed.
	 */
	public static void setAvatarFileNull(int uid){
		if (hasAvatarOnSDCard(uid)) {
			String userHeader = getAvatarPath(uid);
			File f = new File(userHeader);
			if (f.exists()) {
				boolean isDelete = f.delete();
				System.out.println("File1 deleted: " + isDelete);
			}
		}	
	}
	
	/**
	 * Deletes the cached camera avatar; the result is only printed.
	 */
	public static void setAvatarFileNullCamera(int uid){
		if(hasAvatarOnSDCardCamera(uid)) {
			String userHeader = getAvatarPathCamera(uid);
			File f = new File(userHeader);
			if (f.exists()) {
				boolean isDelete = f.delete();
				System.out.println("File2 deleted: " + isDelete);
			}
		}
	}
	
	/**
	 * Deletes the cached guild image; the result is only printed.
	 */
	public static void setGuildAvatarFileNull(int guildId){
		if(hasGuildAvatarOnSDCardCamera(guildId)) {
			String userHeader = getAvatarPathGuildCamera(guildId);
			File f = new File(userHeader);
			if (f.exists()) {
				boolean isDelete = f.delete();
				System.out.println("File3 deleted: " + isDelete);
			}
		}
	}
	
	/**
	 * The value travels under the key "openOrClose".
	 */
	public static void doSetLocationStatus(int openOrClose) {
		Message msg = mHandler.obtainMessage();
		msg.what = LOCATIONSTATUS_REQUEST;
		Bundle mbundle = new Bundle();
		mbundle.putInt("openOrClose", openOrClose);
        msg.setData(mbundle);
		msg.sendToTarget();
	}
	
	/**
	 * The value travels under the key "flag".
	 */
	public static void doSetRecordStatus(int flag) {
		Message msg = mHandler.obtainMessage();
		msg.what = RECORDSTATUS_REQUEST;
		Bundle mbundle = new Bundle();
		mbundle.putInt("flag", flag);
        msg.setData(mbundle);
		msg.sendToTarget();
	}
	
	/**
	 * The rate and quality travel under separate keys in one bundle.
	 */
	public static void doSetRecordBRateAndQuality(int rate, int quality) {
		Message msg = mHandler.obtainMessage();
		msg.what = RECORDBRATEANDQUALITY_REQUEST;
		Bundle mbundle = new Bundle();
		mbundle.putInt("rate", rate);
		mbundle.putInt("quality", quality);
        msg.setData(mbundle);
		msg.sendToTarget();
	}
	
	/**
	 * Tapping the notification opens the RRWMJ activity. The title is the app label.
	 */
	public static void pushNotification(String string){
		PendingIntent open = PendingIntent.getActivity(mContext, 0, new Intent(mContext, RRWMJ.class), 0);
		Notification notification = new Notification.Builder(mContext).setSmallIcon(R.drawable.icon)
				.setContentTitle(mContext.getApplicationInfo().loadLabel(mContext.getPackageManager()))
				.setContentText(string).setContentIntent(open).build();
		((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, notification);
	}

	/**
	 * Cancels only the notification posted with NOTIFICATION_ID.
	 */
	public static void removeNotification(){
		Log.e(TAG, "removeNotification");
		((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
	}
	
	/**
	 * Declared native, so they resolve to functions in a loaded native library. The setters below
	 * are called from the listener, the receivers and the clock thread.
	 */
	public static native void nativeExchangeLogin(String login);
	public static native void nativeSetPLogin(int login);
	public static native void nativeSetPToken(String token);
	public static native void nativeSetPName(String name); 	
	public static native String nativeGetSDPath();
	public static native void nativeSetAvatar(int uid); 
	public static native void nativeSetLocation(double lati, double longi, double alti);
	public static native void nativeSetLocationStatus(int status);
	public static native void nativeSetPUid(String uid);
	public static native void nativeSetTime(int hour, int minute);	
	public static native void nativeSetBattery(int level);
	public static native void nativeSetWifi(int level);
	public static native void nativeSetSignal(int level);	
	public static native void nativeSetMp3Path(String mp3);	
}
