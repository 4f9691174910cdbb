/*
 * Stand-in for the MyCard payment SDK, a payment service that can't be had here and is not
 * rebuilt. StartPayActivityForResult starts MyCard's pay screen for result with request code 9999.
 * It answers unpaid: the screen gives no payment unless a test's own call to pay() gives one.
 */
package tw.com.mycard.paymentsdk;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.mycard.paymentsdk.baseLib.Config;

public class MyCardSDK {
	public static final String TAG = "MyCardSDK";
	public static final String ACTION_PAY = "tw.com.mycard.paymentsdk.PAY";
	public static final int REQUEST_CODE = 9999;
	private final Activity mActivity;

	public MyCardSDK(Activity activity) {
		mActivity = activity;
	}

	public void StartPayActivityForResult(boolean sandBoxMode, String authCode) {
		Log.i(TAG, "pay screen: sandBoxMode=" + sandBoxMode + " authCode=" + authCode);
		Intent intent = new Intent(ACTION_PAY);
		intent.putExtra("sandBoxMode", sandBoxMode);
		intent.putExtra("authCode", authCode);
		mActivity.startActivityForResult(intent, REQUEST_CODE);
	}

	/** A test's own call: pays on the pay screen and gives the data that it returns with RESULT_OK. */
	public static Intent pay(Intent payScreen) throws JSONException {
		JSONObject result = new JSONObject().put("returnCode", "1").put("payResult", "3")
				.put("authCode", payScreen.getStringExtra("authCode"));
		Log.i(TAG, "paid: " + result);
		return new Intent().putExtra(Config.PaySDK_Result, result.toString());
	}
}
