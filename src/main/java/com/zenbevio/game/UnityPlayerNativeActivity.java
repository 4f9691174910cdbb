/*
 * Hosts the Unity player as a full-screen native activity and gives it Android helpers: locale and
 * device details, identifiers, network type and strength, and launchers for other screens.
 * onCreate builds the UnityPlayer view and starts a phone-state listener whose callbacks keep
 * mSignalStrength current for checkNetworkStrength. The lifecycle and input callbacks forward to
 * the UnityPlayer. onPause and onResume also stop and restart signal updates and release and
 * acquire the screen wake lock. The system bars are hidden on create, on regaining focus and after
 * volume keys. getID and getIpAddress may switch Wi-Fi on and block for several seconds while they
 * wait for it.
 */
package com.zenbevio.game;

import android.annotation.SuppressLint;
import android.app.NativeActivity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Locale;
import java.util.UUID;

public class UnityPlayerNativeActivity extends NativeActivity{
	protected UnityPlayer mUnityPlayer; 
	public static final String TAG = "UnityPlayerNativeActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before any content is set, so the title bar is removed
		// ahead of super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		hideNavigationBar();
		
		super.onCreate(savedInstanceState);

		// NativeActivity's onCreate registers itself to take the window surface; passing null
		// undoes that, so the surface goes to the UnityPlayer view set as content below.
		getWindow().takeSurface(null);
		setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
		
		// Asks for a 32-bit surface format with no alpha channel.
		getWindow().setFormat(PixelFormat.RGBX_8888);

		mUnityPlayer = new UnityPlayer(this);
		
		setContentView(mUnityPlayer);
		mUnityPlayer.requestFocus();
		
		// Signal-strength updates fill mSignalStrength, which checkNetworkStrength reads.
		// onPause stops the updates and onResume restarts them.
		MyListener = new AndroidPhoneStateListener();
		Tel = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		Tel.listen(MyListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
		
		PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
		// The lock keeps the screen bright while held; it is acquired in onResume and released in
		// onPause, and ON_AFTER_RELEASE keeps the screen on a little longer after each release.
		wakeLock = pm.newWakeLock(PowerManager.ON_AFTER_RELEASE | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "DPA");  
	}
	
	public void hideNavigationBar(){
		// The layout flags let content extend under the bars, and the hide flags remove the
		// navigation and status bars.
		int uiOption = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                ;

        // Immersive sticky, from API 19, keeps the bars hidden after a swipe shows them briefly;
        // older releases only get dimmed bars through low profile.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiOption |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            uiOption |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }

        getWindow().getDecorView().setSystemUiVisibility(uiOption);
	}
	protected void onDestroy ()
	{
		// Unity is shut down before the activity's own teardown runs.
		mUnityPlayer.quit();
		super.onDestroy();
	}

	// Pause Unity
	protected void onPause()
	{
		super.onPause();
	    mUnityPlayer.pause();
	    // With updates stopped, mSignalStrength keeps its last value while the activity is paused.
	    Tel.listen(MyListener, PhoneStateListener.LISTEN_NONE);
	    // Pairs with the acquire in onResume.
	    if (wakeLock != null)
            wakeLock.release();
	}

	// Resume Unity
	protected void onResume()
	{
		super.onResume();
	    mUnityPlayer.resume();
	    
	    Tel.listen(MyListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
	    if (wakeLock != null)
            wakeLock.acquire();
	}
	

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mUnityPlayer.configurationChanged(newConfig);
		
	}

	// Notify Unity of the focus change.
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		mUnityPlayer.windowFocusChanged(hasFocus);
		
		if (hasFocus) {
			// Regaining focus, for instance after a dialog or another activity, can leave the bars
			// visible, so they are hidden again.
			hideNavigationBar();
		}
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Unity gets the key event first, and its result is returned unchanged.
		boolean ret = mUnityPlayer.injectEvent(event);
		// The volume panel shows the bars, so they are hidden again after a volume key is
		// released.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			hideNavigationBar();
		}
		
		return ret;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return mUnityPlayer.injectEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mUnityPlayer.injectEvent(event);
	}

	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {
		return mUnityPlayer.injectEvent(event);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// ACTION_MULTIPLE events, such as repeated keys or a character string, go straight to
		// Unity; all others follow normal dispatch, which ends in onKeyDown or onKeyUp above.
		if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
			return mUnityPlayer.injectEvent(event);
		return super.dispatchKeyEvent(event);
	}
	
	/**
	 * Language code of the configuration's primary locale, such as "en".
	 */
	public String getCurrentLanguage(){
		Locale locale = getResources().getConfiguration().locale; 
	    return locale.getLanguage();
	}
	/**
	 * Country part of the locale, such as "US", or an empty string when the locale has none.
	 */
	public String getCountryCode(){
		Locale locale = getResources().getConfiguration().locale;
		
		return locale.getCountry();
	}
	
	/** Seconds that getID and getIpAddress wait for Wi-Fi to come on before they go on without it. */
	static final int WIFI_WAIT_SECONDS = 5;
	/**
	 * Phones use the telephony device ID when it is non-empty. Tablets, or phones without that ID,
	 * fall through to the Wi-Fi MAC address in upper case, and to the Android ID when no MAC
	 * address is returned.
	 */
	@SuppressLint("DefaultLocale")
	public String getID(){
		String id = "";
		if (!BaseGameUtils.isTablet(this)){
			id = this.getDeviceID();
			if (!"".equals(id))
				return id;
		}
		
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);  
		// This loop blocks the calling thread, sleeping one second per pass, until Wi-Fi reports
		// enabled or WIFI_WAIT_SECONDS have passed. It asks for Wi-Fi only when the radio is not
		// already enabling.
		for (int n = 0; n < WIFI_WAIT_SECONDS && !wifiManager.isWifiEnabled(); n++) {
	        if(wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLING){  
	            wifiManager.setWifiEnabled(true);  
	        }  
	        try {  
	            Thread.sleep(1000);  
	        } catch (InterruptedException e) {  
	            e.printStackTrace();  
	        }  
    	}  
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		id = wifiInfo.getMacAddress();
		if (id == null || id.isEmpty())
			id = this.getAndroidId();
		else
			id = id.toUpperCase();
		
		return id;
	}
	public String getIpAddress() {  
	    // Returns the first non-loopback address of the first interface that has one, IPv4 or
	    // IPv6, in enumeration order. Only when no interface has one does it wait for Wi-Fi and
	    // read its address. A SocketException from the interface list yields "".
	    String ip = "";
	    try {  
	        Enumeration<NetworkInterface> enumInterfaces = NetworkInterface.getNetworkInterfaces();  
	        while (enumInterfaces.hasMoreElements()) {
	        	
	            NetworkInterface networkInterface = enumInterfaces.nextElement();  
	            Enumeration<InetAddress> enumIpAddr = networkInterface.getInetAddresses();  
	            while (enumIpAddr.hasMoreElements()) {  
	                InetAddress inetAddress = enumIpAddr.nextElement();  
	                if (!inetAddress.isLoopbackAddress()) {  
	                    return inetAddress.getHostAddress();

	                }  
	            }  
	        }
	        
	        WifiManager wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);

	        for (int n = 0; n < WIFI_WAIT_SECONDS && !wifiManager.isWifiEnabled(); n++) {
	            if(wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLING){  
	                wifiManager.setWifiEnabled(true);  
	            }  
	            try {  
	                Thread.sleep(1000);  
	            } catch (InterruptedException e) {  
	                e.printStackTrace();  
	            }  
	        }  
	        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
	        int i_ip = wifiInfo.getIpAddress();
	        ip = new StringBuilder().append(((i_ip >> 0) & 0xFF)).append(".").append(((i_ip >> 8) & 0xFF)).append(".").append(((i_ip >> 16) & 0xFF))
	                .append(".").append(((i_ip >> 24) & 0xFF)).toString();
	    } catch (SocketException ex) {  
	    	
	    }  
	    return ip;  
	}
	
	/**
	 * Returns the manifest's versionName, or "" when the package lookup throws or the name is null
	 * or empty.
	 */
	public String getAppVersion() {
		String s = "";
		try {
			PackageManager p = this.getPackageManager();
			PackageInfo pi = p.getPackageInfo(this.getPackageName(), 0);
			s = pi.versionName;
			if (s ==null || s.length()<=0)
				return "";
		} 
		catch (Exception e){
			
		}
		
		return s;
	}
	
	
	/**
	 * Set in onCreate; getPhoneNum, getDeviceID and the listener registration in onCreate, onPause
	 * and onResume all go through it.
	 */
	TelephonyManager Tel;
	public String getPhoneNum(){
		String s = "";
		try {
			// getLine1Number can return null, or throw a SecurityException without the phone-state
			// permission; both cases end as "".
			s = Tel.getLine1Number();
		}
		catch (Exception e){
			
		}
		
		if (s == null)
			s = "";
		
		return s;
	}
	
	public String getDeviceModel() {
		return android.os.Build.MODEL;
	}
	public String getDeviceToken() {
		// Joins 22 build properties with "|" in a fixed order, with a fixed literal in the
		// seventeenth slot and SDK_INT last with no trailing separator, so any change to the order
		// changes every token.
		StringBuffer token = new StringBuffer();
		token.append(android.os.Build.BOARD).append("|");
		token.append(android.os.Build.BOOTLOADER).append("|");
		token.append(android.os.Build.BRAND).append("|");
		token.append(android.os.Build.DEVICE).append("|");
		token.append(android.os.Build.DISPLAY).append("|");
		token.append(android.os.Build.FINGERPRINT).append("|");
		token.append(android.os.Build.HARDWARE).append("|");
		token.append(android.os.Build.HOST).append("|");
		token.append(android.os.Build.ID).append("|");
		token.append(android.os.Build.MANUFACTURER).append("|");
		token.append(android.os.Build.MODEL).append("|");
		token.append(android.os.Build.PRODUCT).append("|");
		token.append(android.os.Build.SERIAL).append("|");
		token.append(android.os.Build.TAGS).append("|");
		token.append(android.os.Build.TIME).append("|");
		token.append(android.os.Build.TYPE).append("|");
		token.append("unknown").append("|");
		token.append(android.os.Build.USER).append("|");
		token.append(android.os.Build.VERSION.CODENAME).append("|");
		token.append(android.os.Build.VERSION.INCREMENTAL).append("|");
		token.append(android.os.Build.VERSION.RELEASE).append("|");
		token.append(android.os.Build.VERSION.SDK_INT);

		return token.toString();
	}
	public String getOSVersion() {
		// Release and API level joined by a dash, for instance "4.4.2-19".
		return new StringBuilder().append(
				android.os.Build.VERSION.RELEASE).append("-").append(
				android.os.Build.VERSION.SDK_INT).toString();
	}
	public String getDeviceVersion() {
		return android.os.Build.BOOTLOADER;
	}
	public String getDeviceType() {
		// Brand and device name joined by a dash.
		return new StringBuilder().append(Build.BRAND).append("-").append(Build.DEVICE).toString();
	}
	public String getAndroidId() {
		return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
	}
	/**
	 * Any exception, or a null from getDeviceId, yields "".
	 */
	public String getDeviceID() {
		String s = "";
		try {
			s = Tel.getDeviceId();
		}
		catch (Exception e){
			
		}
		
		if (s == null)
			s = "";
		
		return s;
	}
	/**
	 * Returns 0 with no active or connected network, 1 for Wi-Fi, and 2 for any other type, mobile
	 * included.
	 */
	public int checkNetworkType(String sPackageName) {
		ConnectivityManager connMgr = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connMgr.getActiveNetworkInfo(); 
		if (info == null || !info.isConnected()) { 
			return 0;
		} else { 
			if (info.getType() == ConnectivityManager.TYPE_WIFI)
				return 1;
			else
				return 2;
		} 
	}
	/**
	 * Latest signal in dBm from AndroidPhoneStateListener; it stays 0 until the first update
	 * arrives.
	 */
	int mSignalStrength = 0;
	public int checkNetworkStrength() {
		int type = this.checkNetworkType(null);
		int strength = 0;
		if (type == 1){
			WifiManager wifi_service = (WifiManager) getSystemService(WIFI_SERVICE);
			WifiInfo wifiInfo = wifi_service.getConnectionInfo();
			// calculateSignalLevel maps the RSSI onto levels 0 to 4, so the result is 0, 25, 50,
			// 75 or 100.
			strength = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 5)*25;
		} 
		else if (type == 2){
			// Mobile strength is dBm shifted up by 125: -73 dBm becomes 52 and -113 dBm becomes
			// 12.
			strength = mSignalStrength + 125;
		}
		
	    return strength;
	}
	
	public String GetUUID() {
		// Returns a new random UUID on each call, as its 36-character string form.
		return "" + UUID.randomUUID();
	}
	
	public void editFaceImage(String tempfilepath){
        // The path is passed under the extra key "tempfilepath" for EditFaceImageActivity to read.
        Intent intent = new Intent(this, EditFaceImageActivity.class);
        intent.putExtra("tempfilepath", tempfilepath);
        startActivity(intent);
	}
	
	public void openWebView(String url) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);
	}
	
	public void sendShortMessage(String msgBody) {
		// On tablets no message screen is opened.
		if (BaseGameUtils.isTablet(this))
			return;
		
		Intent intent = new Intent(this, ShortMessageActivity.class);
        intent.putExtra("msgBody", msgBody);
        startActivity(intent);
	}
	
	public class AndroidPhoneStateListener extends PhoneStateListener {
		public void onSignalStrengthsChanged(SignalStrength signalStrength) {
			super.onSignalStrengthsChanged(signalStrength);
			// GSM strength arrives in ASU, 0 to 31, or 99 when unknown, and is converted as dBm =
			// 2 * ASU - 113, so ASU 20 gives -73 dBm; 99 is stored unchanged. Other networks
			// report CDMA dBm directly.
			if(signalStrength.isGsm()){
				if(signalStrength.getGsmSignalStrength()!=99)
					mSignalStrength = signalStrength.getGsmSignalStrength()*2-113;
				else
					mSignalStrength = signalStrength.getGsmSignalStrength();
			}
			else
					mSignalStrength = signalStrength.getCdmaDbm();
		}
		
    }
	AndroidPhoneStateListener MyListener; 
	private WakeLock wakeLock = null; 
	public void MyCardPay(final boolean SandBoxMode, final String AuthCode) {

	}
	
	public void Vibrate(int milliseconds){
		// Vibrates once for the given number of milliseconds.
		Vibrator vib = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
        vib.vibrate(milliseconds);
	}
	public void fbLike(String fbid){
		
	}
	public void Event(String sName, String sValue) {
		
	}
	public void EventUiThread(final String sName, final String sValue) {
		
	}

}
