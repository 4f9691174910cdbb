/*
 * Opens the SMS composer with a body taken from the "msgBody" extra. It reports the outcome to
 * Unity's "_Platform" object through OnSendShortMessageCallback, with "1" for sent and "0" for
 * failure, then finishes itself.
 */
package com.zenbevio.game;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;

import com.unity3d.player.UnityPlayer;

public class ShortMessageActivity extends BaseActivity {
    public static final String TAG = "ShortMessageActivity";
	public final int SMS_REQUEST = 100;
	private String msgBody; // 发送信息的内容
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().takeSurface(null);
		setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
		this.getWindow().setFormat(PixelFormat.RGB_565);
		Intent intent = getIntent();
		msgBody = intent.getStringExtra("msgBody");
		Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
		smsIntent.putExtra("sms_body", msgBody);
		// A recreated activity keeps the composer it opened before. Without an SMS app the game
		// is told that nothing was sent.
		if (savedInstanceState == null) {
			try {
				startActivityForResult(smsIntent, SMS_REQUEST);
			} catch (ActivityNotFoundException e) {
				UnityPlayer.UnitySendMessage("_Platform", "OnSendShortMessageCallback", "0");
				back();
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_CANCELED counts as sent for SMS_REQUEST. A cancelled
		// composer closes without any callback to the game.
		if (resultCode != RESULT_CANCELED) // 标识发送成功
		{
			switch (requestCode) {
			case SMS_REQUEST:
				Log.i(TAG, "发送邮件成功   OnSendShortMessageCallback");
				UnityPlayer.UnitySendMessage("_Platform", "OnSendShortMessageCallback", "1");
				break;
			default:
				Log.i(TAG, "发送邮件失败!");
				UnityPlayer.UnitySendMessage("_Platform", "OnSendShortMessageCallback", "0");
				break;
			}
			back();
		} else {
			back();
		}
	}

	// 触屏事件
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Lifting a finger anywhere closes this transparent host activity.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			back();
		}
		return super.onTouchEvent(event);
	}

	void back() {
		this.finish();
	}
}
