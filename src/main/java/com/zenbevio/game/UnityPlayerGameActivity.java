/*
 * Connects a Unity game to Google Play in-app billing, AppsFlyer event tracking and MyCard
 * payments. Unity calls Event or EventUiThread with a name and a JSON string, and these dispatch
 * to the purchase, store-price, login and milestone handlers. Billing runs through IabHelper:
 * onCreate starts setup, and a successful setup queries inventory once a user is logged in. Owned
 * purchases are kept in mPurchases, keyed by developer payload, until PayOkCallback consumes them.
 * Requests made before setup finishes are parked in mTempBuyID, mTempPayload, mTempStoreJson and
 * isSendData, and the inventory listener replays them. Replies reach Unity as JSON messages to
 * "_Platform".
 */
package com.zenbevio.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.zenbevio.game.google.ChallengeActivity;
import com.zenbevio.game.google.GPlusLogin;
import com.zenbevio.game.util.IabException;
import com.zenbevio.game.util.IabHelper;
import com.zenbevio.game.util.IabResult;
import com.zenbevio.game.util.Inventory;
import com.zenbevio.game.util.Purchase;
import com.zenbevio.game.util.SkuDetails;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.mycard.paymentsdk.MyCardSDK;
import tw.com.mycard.paymentsdk.baseLib.Config;

public class UnityPlayerGameActivity extends UnityPlayerNativeActivity  {
	
	
	
	//region Member Variables
	public static final String TAG = "UnityPlayerGameActivity";
	
	/**
	 * Static reference used by listeners and alert dialogs; onCreate assigns it before anything
	 * else runs.
	 */
	static Activity mActivity;

	
	boolean isInitSdk = false;
	boolean isInitCB = false;
	boolean isInitMAT = false;
	boolean isInitGP = false;
	
	/**
	 * userId is set by Login and Registration; uuidAppUserId becomes "1_" plus that id, so user
	 * "42" gives "1_42".
	 */
	String userId = "";
	String userEmail = "";
	String uuidAppUserId = "";
	
	/**
	 * queryInventoryAsync checks this flag, so no inventory query runs before Login or
	 * Registration.
	 */
	boolean isLogin = false;//標記用戶是否登錄
	
	/**
	 * This is null before setup, after a failed setup or exception, and after onDestroy; the
	 * callbacks check for null before using it.
	 */
	IabHelper mHelper =null;
	public final static String SKU_ANDROID_TEST_PURCHASE_GOOD = "android.test.purchased";//google官方提供有測試的商品
	/**
	 * Passed to launchPurchaseFlow so that handleActivityResult can recognise the matching result.
	 */
	final static int PAY_RC_REQUEST = 10001;
	final String ANDROID_TEST_PURCHASED = "android.test.purchased";
	/**
	 * isInitGooglePay turns true only in a successful setup callback; isInitGooglePaying stops a
	 * second setup from starting while one is pending.
	 */
	private boolean isInitGooglePay = false;//no init
	private boolean isInitGooglePaying = false;
	/**
	 * Stays null until GetStorePrice runs its blocking queryInventory; getSkuDetail and the
	 * inventory listener read it.
	 */
	private ArrayList<SkuDetails> mSkuDetails = null;
	/**
	 * Quoted back to Unity in the purchase_failure message when the user cancels.
	 */
	private String mLastPayload = "";
	
	/**
	 * A non-empty mTempBuyID marks a purchase that waits for billing setup or for SKU details.
	 */
	String mTempBuyID = "";//判斷點擊購買時，是否初始化未完成。或重新初始化時設置狀態
	String mTempPayload = "";//點擊購買時的臨時存儲
	
	
	/**
	 * Set when GetStorePrice has to restart setup; the inventory listener then repeats the store
	 * request and clears this flag.
	 */
	boolean isSendData = false;
	
	
	

	
	
	
	
	//region Unity Event -------------------------------------
	
	//region UnityPlayerActivity Member Methods
	@Override 
	protected void onCreate (Bundle savedInstanceState) 
	{    
		mActivity = this;
		
		super.onCreate(savedInstanceState);
		
		// AppsFlyer starts before billing setup begins.
		InitAppsFlyer();//初始化af追踪
		InitGooglePay();//初始化googlepay支付
	
	}
	
	
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		logDebug("onActivityResult(" + requestCode + "," + resultCode + "," + data);
		// A MyCard result is handled here only after MyCardPay has run; any other result goes to
		// IabHelper first and reaches super only if IabHelper does not consume it.
		if(bMyCard && requestCode == 9999){
			DoMyCardPayCallBack(requestCode, resultCode, data);
		}else if( mHelper == null || !mHelper.handleActivityResult(requestCode, resultCode, data)){
			super.onActivityResult(requestCode, resultCode, data);
		}else{
			logDebug("onActivityResult handled by IABUtil.");
		}
	}
	 
	
	 @Override
	 public void onResume() {
	    super.onResume(); 
	 }  
	 
	 @Override
	 public void onStart(){
		 super.onStart();
	 }
	 
	 
	 @Override
	 public void onPause() {
		 super.onPause();
		 
	 }
	 
	 @Override
	 public void onStop() {
		 super.onStop();
	 }
	 
	 @Override
	 public void onBackPressed() {
		 super.onBackPressed();
	 }

	 @Override
	 protected void onDestroy() {
		   // mHelper is disposed and nulled, so setup or inventory callbacks that arrive later see
		   // null and return.
		   if (mHelper != null) mHelper.dispose();
	        mHelper = null;
		   
	       isInitGooglePay = false;
	       isInitSdk = false;
	       isInitCB = false;
	       isInitMAT = false;
	       isInitGP = false;
		   super.onDestroy();
	 }
	 
	 
	//endregion
	
	 
	//region class instance
	
	
	boolean bMyCard = false;
	
	//endregion
	
	//region Methods
	 
	 void InitAppsFlyer(){
		 // The AppsFlyer dev key comes from string resources; the default currency is USD.
		 AppsFlyerLib.getInstance().startTracking(getApplication(),getResources().getString(R.string.AF_DevKey));
		 AppsFlyerLib.getInstance().setCurrencyCode("USD");
		 AppsFlyerLib.getInstance().setUseHTTPFalback(true);
	 }
	

		/**
		 * Sends one AppsFlyer event whose value map holds the single pair eventName to eventValue,
		 * so ("level3", "") sends {"level3": ""}. Nothing is sent while no user has logged in.
		 */
		void AFSendTrackingWithEvent(String eventName, String eventValue) {
			
			if (!"".equals(uuidAppUserId)) {
				AppsFlyerLib.getInstance().setCustomerUserId(uuidAppUserId);

				Map<String, Object> eventValues = new HashMap<String, Object>();
				eventValues.put(eventName, eventValue);
				
				AppsFlyerLib.getInstance()
						.trackEvent(getApplicationContext(), eventName, eventValues);
			}
		}

	//---------- 初始化googlepay 支付 ---
	void InitGooglePay() {
		 try
		 {
			logDebug("InitGooglePay...");
			// When a setup is already pending, the call does nothing; otherwise any old helper is
			// disposed before a new one is built.
			if( isInitGooglePaying == false){
				if(mHelper != null){
					mHelper.dispose();
				}
			    isInitGooglePay = false;
				isInitGooglePaying = true;
				mHelper = new IabHelper(this,getString(R.string.GP_APPKEY));
				mHelper.enableDebugLogging(false);
				logDebug("Starting setup.");
				mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
					public void onIabSetupFinished(IabResult result) {
						// The in-progress flag is cleared before the result is checked, so a
						// failed setup can still be retried through GetStorePrice.
						isInitGooglePaying = false;
						logDebug("Setup finished.");
						 if (!result.isSuccess()) {
								BaseGameUtils.showAlert(mActivity,"Problem setting up in-app billing: " + result);
								// Failure leaves mHelper null and isInitGooglePay false, so later
								// purchases are parked instead of launched.
								mHelper = null;
								return;
							}
						 if (mHelper == null) {
							 	return;
							 }
						 isInitGooglePay = true;
						 // Runs only when the user has logged in; otherwise setup ends without an
						 // inventory query.
						 queryInventoryAsync();
					}
				});
			}
		 }
		 catch(Exception e)
		 {
			 // A constructor or setup exception leaves billing unavailable, as the failure
			 // callback does.
			 mHelper = null;
			 BaseGameUtils.showAlert(mActivity, "Problem setting up in-app billing");
		 }
		 
	}
	
	//IabHelper.QueryInventoryFinishedListener -----------------------------------------------------------------
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		// Parked requests run first, a pending purchase and then a pending store request; only
		// after that are owned purchases collected into mPurchases.
		public void onQueryInventoryFinished(IabResult result,Inventory inventory) {
			logDebug("Query inventory finished.");	
			if (mHelper == null) return;
			

			//檢查未完成的購買請求
			if(mTempBuyID != "")
			{
				// Setup has finished by now, so PurchaseProduct either launches the flow or parks
				// the request again.
				PurchaseProduct(mTempBuyID,mTempPayload);
			}
			
			//未回傳的
			if(isSendData && mTempStoreJson != "")
			{
				// With setup finished, GetStorePrice takes its initialised branch and either sends
				// prices or loads SKU details.
				GetStorePrice(mTempStoreJson);
			}
			isSendData = false;
	        
	        //當前訂單
			if(!result.isFailure())
			{	
				Purchase gasPurchase;
				
				//未取得
				for(int i = 0; i < mSkuDetails.size(); i++ ){
					// For each known SKU, a purchase with a non-empty payload is stored once under
					// that payload. verifyDeveloperPayload also sends Unity a verify message each
					// time it is called.
					String sku = mSkuDetails.get(i).getSku();
					gasPurchase = inventory.getPurchase(sku);
					if (gasPurchase != null 
							&& verifyDeveloperPayload(gasPurchase)) {
							logDebug("We have gas. Consuming it.");
							if(!mPurchases.containsKey(gasPurchase.getDeveloperPayload())) {
								logDebug("mPurchases.put:" + gasPurchase.getDeveloperPayload() );
								mPurchases.put(gasPurchase.getDeveloperPayload(),gasPurchase);
							}
					}
				}
				
				// The test SKU is never part of mSkuDetails, so it gets its own check.
				gasPurchase = inventory.getPurchase(SKU_ANDROID_TEST_PURCHASE_GOOD);
				if (gasPurchase != null 
						&& verifyDeveloperPayload(gasPurchase)) {
					if(!mPurchases.containsKey(gasPurchase.getDeveloperPayload())) {
					logDebug("mPurchases.put:" + gasPurchase.getDeveloperPayload() );	
					mPurchases.put(gasPurchase.getDeveloperPayload(),gasPurchase);
						}
				}
			}
			else
			{
				BaseGameUtils.showAlert(mActivity, "Failed to query inventory: "+ result);
			}
		}
	};
	//------------------------------------------------------------------------------------------------------ 
	
	
	
	//處理 onActivityResult 返回事務
	HashMap<String, Purchase> mPurchases = new HashMap<String, Purchase>();
	
	
	//IabHelper.OnIabPurchaseFinishedListener ------------------------------------ 
	 IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
	     // Only a user cancel is reported to Unity; other failure codes end here silently.
	     public void onIabPurchaseFinished(IabResult result, Purchase purchase){
	        logDebug("Purchase finished: " + result + ", purchase: " + purchase);  
	        if (result.isFailure()) 
	        {
	            switch (result.getResponse())
	            {
                    case IabHelper.BILLING_RESPONSE_RESULT_USER_CANCELED: 
                    	//用戶取消購買
                		UnityPlayer.UnitySendMessage("_Platform", "NativeEvents", "{\"key\":\"purchase_failure\",\"data\":" + JSONObject.quote(mLastPayload) + ",\"err\":\"\"}");
                        break;
                    default:
                        break;
	            }}
	     	else if (!verifyDeveloperPayload(purchase)) {
	     		// The purchase has no usable payload, so it is not stored and cannot be consumed
	     		// later.
	     		BaseGameUtils.showAlert(mActivity, getResources().getString(R.string.purchase_Error_Auth));
	    	}
	     	else{
	        	// The stored purchase waits until Unity calls PayOkCallback with the same payload.
	        	if(!mPurchases.containsKey(purchase.getDeveloperPayload())) {
	        		mPurchases.put(purchase.getDeveloperPayload(),purchase);
	        	}
	        }
	     }
	 }; 
	//-------------------------------------------------------------------------

	 
	 
	 IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
	     // Shows a success dialog or an error alert; nothing is sent to Unity from here.
	     public void onConsumeFinished(Purchase purchase, IabResult result) 
	     {
	         logDebug("Consumption finished. Purchase: " + purchase + ", result: " + result);
	         if (result.isSuccess())
	         {
	        	BaseGameUtils.makeSimpleDialog(mActivity, getResources().getString(R.string.purchase_successfully), getResources().getString(R.string.purchase_successfully_consumed)).show();
	         } else {
	        	BaseGameUtils.showAlert(mActivity, "while consuming: " + result);
	         }
	     }	   
	};
	 
	 
	 void queryInventoryAsync(){
		 logDebug("Setup successful. Querying inventory.");
		 if(isLogin && mHelper != null)
			 mHelper.queryInventoryAsync(mGotInventoryListener);
	 }
	 
	 
	 /**
	  * Expects {"id": ..., "payload": ...}; when either key is missing, the JSONException is
	  * logged and no purchase starts.
	  */
	 void BuyProduct(final String json){
		 try {
		 logDebug( "BuyProduct json="  + json );
		JSONObject o = new JSONObject(json);
		String id = o.getString("id");
		String payload = o.getString("payload");
		
		PurchaseProduct(id,payload);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	 }

	/**
	 * There are three outcomes: park the request while setup is unfinished, park it when the SKU
	 * has no details, or launch the purchase flow.
	 */
	void PurchaseProduct(String id,String payload){
		logDebug( "buyProduct : id="  + id);
		
		//check mSkuDetails
		if(isInitGooglePay == false){
			mTempBuyID  = id;

			mTempPayload = payload;
		}
		else{
			SkuDetails sku = getSkuDetail(id);
			// The test SKU can be bought without loaded SKU details.
			if(sku == null && !SKU_ANDROID_TEST_PURCHASE_GOOD.equals(id))
			{
				mTempBuyID  = id ;//設製重新再次連接pay，並再次觸發購買。
				mTempPayload = payload;
			}
			 else
			{
				mTempBuyID = "";//重置，不會在initpay時重複調用
			    mLastPayload = payload;
			    // The result comes back through onActivityResult and handleActivityResult to
			    // mPurchaseFinishedListener.
			    mHelper.launchPurchaseFlow(this, id, PAY_RC_REQUEST,mPurchaseFinishedListener, payload);
			}
		}
	}
 
	//支付成功
	void PayOkCallback(String json){
		// Expects result, payload, gems and prices. Parsing stops at the first missing key, so if
		// "gems" is absent, p stays null and the tracked price falls back to the SKU's store
		// price.
		int result = 0;
		int gems = 0;
		
		String payload = "";
		JSONObject p = null;
		logDebug( "PayOkCallback : "  + json + ",gems=" + gems );	  
		try {
			JSONObject o = new JSONObject(json);
			 result = o.getInt("result");
			 payload = o.getString("payload");
			 	 gems = o.getInt("gems");
			 	 p = o.getJSONObject("prices");
			 
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Empty payloads are never stored, so a call whose payload failed to parse matches
		// nothing.
		if (mPurchases != null && mPurchases.containsKey(payload)) {

			Purchase purchase = mPurchases.get(payload);
			mHelper.consumeAsync(purchase, mConsumeFinishedListener);
			// Removing the entry makes a second call with the same payload do nothing.
			mPurchases.remove(payload);

			// Only a positive result is sent to AppsFlyer as a checkout.
			if(result > 0)
			{
				SkuDetails sku = getSkuDetail(purchase.getSku());
				if(sku != null){
					try {
						// prices maps a SKU id to a price string, so {"gem_pack": "4.99"} tracks
						// checkout "4.99" in USD.
						if(p != null && p.has(sku.getSku())){
							String price = p.getString(sku.getSku());
							AppsFlyerLib.getInstance().setCurrencyCode("USD");
							 AFSendTrackingWithEvent("checkout",price);
							 return;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}	 
					// Fallback: the store's own currency code and formatted price.
					AppsFlyerLib.getInstance().setCurrencyCode(sku.getPriceCode());
					 AFSendTrackingWithEvent("checkout",sku.getPrice());
					
				}
			}
		}
	}

	//region List<SkuDetails> skuDetailsList
	/**
	 * 取得商店中的所有上架商品價格。
	 * 改成傳遞商品列表ID
	 */
	String mTempStoreJson = "";
	/**
	 * json is a JSON array of SKU ids such as ["a", "b"]; it is saved so that a restarted setup
	 * can replay it.
	 */
	public void GetStorePrice(String json){
		mTempStoreJson = json;//save
		
		if(isInitGooglePay == false){
			// A pending purchase is dropped, and the store request is replayed after setup.
			mTempBuyID  = "";//重新初始化，取消挂起的购买請求。
			isSendData = true;
			InitGooglePay();//重新初始化。
		}
		else{
			queryInventoryAsync();
			
			logDebug( "getStorePrice : isInitGooglePay="  + isInitGooglePay+ ",mTempStoreJson=" + mTempStoreJson);
			// Once details are cached, Unity gets {"key": "store", "data": [{"id", "price"}...],
			// "err": ""}, built from the cached list rather than from this json.
			if (mSkuDetails != null && mSkuDetails.size() != 0) {
				try{
					JSONArray array = new JSONArray();
					int len = mSkuDetails.size();
					for(int i = 0; i < len; i++){
						SkuDetails sku = mSkuDetails.get(i);
							JSONObject item = new JSONObject();
							   item.put( "id",sku.getSku());
							   item.put("price",sku.getPrice());//getPrice（）涵盖货币代码

							array.put(item);
					}
					JSONObject jsonObj = new JSONObject();
						jsonObj.put("key","store");
						jsonObj.put("data",array);
						jsonObj.put("err","");//return
				
					UnityPlayer.UnitySendMessage("_Platform", "NativeEvents", jsonObj.toString());					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// A verify message is sent again for every purchase still waiting to be consumed.
				if (mPurchases != null && mPurchases.size() > 0) {
					Set<String> set = mPurchases.keySet();
					String key;
					for (Iterator<String> it = set.iterator(); it.hasNext();) {
						key = it.next();
						verifyDeveloperPayload(mPurchases.get(key));
					}
				}
			}
			else{
				// The first pass loads details with a blocking queryInventory call and keeps only
				// the SKUs that have details; this pass sends Unity nothing, and a later call with
				// the cache filled does.
				try{
					JSONArray array = new JSONArray(mTempStoreJson);
					ArrayList<String> sku_list = new ArrayList<String>();
					for(int i = 0; i < array.length(); i++){
						sku_list.add(array.getString(i));
					}
					mSkuDetails = new ArrayList<SkuDetails>();
					Inventory inv = mHelper.queryInventory(true,sku_list);
					for(int i=0; i < sku_list.size(); i++){
						if(inv.hasDetails(sku_list.get(i))){
							SkuDetails skud = inv.getSkuDetails(sku_list.get(i));
							logDebug("SkuDetails=" + skud);
							mSkuDetails.add(skud);
						}
					}
				}catch (JSONException e) {
					e.printStackTrace();
				} catch (IabException e) {
					e.printStackTrace();
				}
		    }
		}
	}
	
	
	/**
	 * Linear search by SKU id; returns null when the cache is empty or the id is unknown.
	 */
	SkuDetails getSkuDetail(String skuId){
		if (mSkuDetails == null || mSkuDetails.size()  == 0) {//GooglePay 购买询問未完成?
			return null;
		}
		
		SkuDetails retsku;
		int len = mSkuDetails.size();
		for(int i = 0; i < len; i++){
			retsku = mSkuDetails.get(i);
			if(retsku.getSku().equals(skuId)){
				return retsku;
			}
		}
		return null;
	}
	
	/**
	 * Returns false for a null purchase or an empty or null payload. Otherwise it sends Unity the
	 * signature and the original JSON under key "verify" and returns true unless building that
	 * JSON fails.
	 */
	boolean verifyDeveloperPayload(Purchase p){
		if (p == null) {
			return false;
		}
		
		String payload = p.getDeveloperPayload();	

		
		if ( "".equals(payload) || payload == null) {
			return false;
		}
		
		/*
		* 這裡應該該要有自身服務器驗證的
		 * 这里需要网络处理
		 * 
		 * */
		
		
		String purchaseData = p.getOriginalJson();
		String signature = p.getSignature();
		 logDebug( "verifyDeveloperPayload:"  + payload + ",signature="+signature+",purchaseData="+purchaseData);
		try {
			
			JSONObject json = new JSONObject();
				json.put("signature", signature);
				json.put("purchaseData", purchaseData);

			JSONObject jsonObj = new JSONObject();
				jsonObj.put("key","verify");
				jsonObj.put("data",json);
				jsonObj.put("err","");//return
		
			UnityPlayer.UnitySendMessage("_Platform", "NativeEvents", jsonObj.toString());
		
		} catch (JSONException e) {
			return false;
		}
		
		return true;	

	}
	 
	//endregion
	
	
	 void logDebug(String msg) {
        Log.d(TAG, msg);
	 }
	 
	 
	 //endregion
	 
	 
	@Override
	public void Event(String name,String val){

		// These names, and also Logout and Online further down, are matched but take no action
		// here.
		if ("Award".equals(name) || "Gem".equals(name) ||"Chip".equals(name)) {
		}
		else if ("BuyProduct".equals(name)) {
			BuyProduct(val);
		}
		else if ("StorePrice".equals(name)) {
			 GetStorePrice(val);
		}
		else if ("Tutorial".equals(name)) {
			 Tutorial(val);
		}
		else if ("Level".equals(name)) {
			Level(val);

		}else if ("Logout".equals(name) || "Online".equals(name)  ) {
		}
		else if ("Login".equals(name)) {
			 Login(val);
		}
		else if ("Registration".equals(name)) {
			 Registration(val);
		}
		else if ("Install".equals(name)) {
			Install();
		}
		 else if ("GameCenter".equals(name) ||  "Achievement".equals(name)) 
		 {

		 }
		 else if ("Leaderboards".equals(name)) {

		 }
}
	
	
	
	/**
	 * Only PayOkCall and StorePrice are handled on this path.
	 */
	@Override
	public void EventUiThread(String name,String val){
		if ("PayOkCall".equals(name)) 
		{
			PayOkCallback(val);
		}
		else if ("StorePrice".equals(name)) 
		{	
			//store 出问题。
			GetStorePrice(val);
		}
	    
	}

/**
 * Only achievement ids greater than zero are unlocked.
 */
void unlockAchievement(int m,int n){
	int achievementId = GPlusLogin.GetAchievementId(m,n);
    if( achievementId  > 0)
    {
    	GPlusLogin.Instance(this).unlockAchievement(achievementId);
    }
}

void updateLeaderboards(long score){
	GPlusLogin.Instance(this).updateLeaderboards(score);
}

void GameCenter(){
	Intent intent = new Intent(this,ChallengeActivity.class);
	startActivity(intent);
}


void Install(){
	logDebug( "Install...");
	// Reports an app launch to AppsFlyer; this is separate from startTracking in onCreate.
	AppsFlyerLib.getInstance().trackAppLaunch(getApplicationContext());
}




/**
 * Does the same as Login and also sends a registration event first; both events are sent because
 * uuidAppUserId is set before them.
 */
void Registration(String json){
	try {
		JSONObject o = new JSONObject(json);
		userId = o.getString("userId");
		userEmail = o.getString("email");
		uuidAppUserId = "1_" + userId  ;
		logDebug( "Login-> userId="  + userId + ",userEmail=" + userEmail+ ",uuidAppUserId=" + uuidAppUserId);
		isLogin = true;
		AFSendTrackingWithEvent("registration",BaseGameUtils.datetime(0));
		AFSendTrackingWithEvent("login",userEmail);
	}
	catch (JSONException e) {
		e.printStackTrace();
	}
}

void Login(String json){
	try {
		JSONObject o = new JSONObject(json);
		userId = o.getString("userId");
		userEmail = o.getString("email");
		uuidAppUserId = "1_" + userId  ;
		logDebug( "Login-> userId="  + userId + ",userEmail=" + userEmail+ ",uuidAppUserId=" + uuidAppUserId);
		isLogin = true;
		AFSendTrackingWithEvent("login",userEmail);
	}
	catch (JSONException e) {
		e.printStackTrace();
	}
}

void Online(){
	// The online event is sent only while a user is logged in.
	if(isLogin)
		AFSendTrackingWithEvent("online",BaseGameUtils.datetime(0));
}


void Logout(int time){
	// uuidAppUserId is kept, so the logout event is still sent after isLogin is cleared.
	isLogin = false;
	logDebug( "Logout-> userId="  + userId + ",userEmail=" + userEmail+ ",uuidAppUserId=" + uuidAppUserId);
	AFSendTrackingWithEvent("logout",BaseGameUtils.datetime(time));
}

void Quit(){
	
}

void Level(String json){
	 try {
			// Only levels 3, 7 and 10 produce an event; other levels and a missing key send
			// nothing.
			int level = new JSONObject(json).getInt("level");
			if(level == 10)
{
	      	AFSendTrackingWithEvent("level10","");
}else  if(level == 7){
	AFSendTrackingWithEvent("level7","");
} else   if(level == 3){
	AFSendTrackingWithEvent("level3","");
	}
}catch (JSONException e) {
	e.printStackTrace();
	}
}

void Tutorial(String json){
	 try {
			// Only value 1 sends the tutorial event.
			int value = new JSONObject(json).getInt("value");
if(value == 1){
AFSendTrackingWithEvent("tutorial","");
}
}catch (JSONException e) {
	e.printStackTrace();
	}
}













    @Override
	public void MyCardPay(boolean SandBoxMode, String AuthCode) {
		
		// Sets bMyCard so that onActivityResult sends results with request code 9999 to
		// DoMyCardPayCallBack.
		bMyCard = true;
		
		logDebug("MyCardPay   SandBoxMode=" + SandBoxMode  + ",AuthCode=" + AuthCode );

		// 產生MyCard SDK 物件
		MyCardSDK sdk = new MyCardSDK(mActivity);

		// A:啟動正式環境，待開發完成後，請使用此參數(SandBoxMode=false)
		// B:啟動測試環境，開發完成前，請使用此參數(SandBoxMode=true)
		// AuthCode 改為開發者向 Mycard收費服務商申請的authcode(已開通「會員儲值」服務)

		sdk.StartPayActivityForResult(SandBoxMode, AuthCode);
		
		
		
	}

	
	public void DoMyCardPayCallBack(int requestCode, int resultCode, Intent data) {
		logDebug("DoMyCardPayCallBack");
		if (requestCode == 9999) {
			if (RESULT_OK == resultCode) {
				// 交易有經過Mycard的收費平台，解析回傳的交易結果

				try {
					JSONObject js = new JSONObject(data
							.getStringExtra(Config.PaySDK_Result));

					// Success needs both returnCode "1" and payResult "3"; any other pair sends
					// "0", and unparsable JSON sends nothing.
					if ("1".equals(js.optString("returnCode")) && "3".equals(js.optString("payResult"))) {
						logDebug("交易成功   ");
						UnityPlayer.UnitySendMessage("_Platform", "MyCardPayCall", "1");

					} else {
						logDebug("交易失敗    ");
						UnityPlayer.UnitySendMessage("_Platform", "MyCardPayCall", "0");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				// A result code other than RESULT_OK counts as a cancelled transaction and sends
				// "0".
				logDebug("取消交易  1");
				UnityPlayer.UnitySendMessage("_Platform", "MyCardPayCall", "0");
				logDebug("取消交易  2");
			}
		}
	}
	
	

	
}
