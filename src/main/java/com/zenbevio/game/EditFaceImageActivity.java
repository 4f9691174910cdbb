/*
 * Runs as a short-lived screen: onCreate opens the system picker at once, and onActivityResult
 * crops the chosen image and closes the screen whatever the outcome. The output path comes from
 * the launching intent and is read before the picker starts, because saveSquare writes to it
 * later.
 */
package com.zenbevio.game;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Lets the player pick a picture, writes it cut to a centred square as PNG to the "tempfilepath"
 * extra and reports the outcome to the Unity "_Platform" object. A cancelled pick only closes.
 */
public class EditFaceImageActivity extends BaseActivity {
	public static final String TAG = "EditFaceImageActivity";
	public final int PICK_REQUEST = 200;
	private String mTempFilePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTempFilePath = getIntent().getStringExtra("tempfilepath");
		Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(pick, PICK_REQUEST);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PICK_REQUEST && resultCode == RESULT_OK) {
			// A result for another request code sends nothing but still closes the screen.
			UnityPlayer.UnitySendMessage("_Platform", "OnEditFaceImageCallback", saveSquare(data) ? "1" : "0");
		}
		finish();
	}

	boolean saveSquare(Intent data) {
		if (data == null || data.getData() == null)
			return false;
		try (InputStream in = getContentResolver().openInputStream(data.getData())) {
			Bitmap picture = BitmapFactory.decodeStream(in);
			if (picture == null)
				return false;
			// The shorter side sets the square; e.g. 1200x800 gives side 800, a left offset of
			// (1200-800)/2 = 200 and a top offset of 0.
			int side = Math.min(picture.getWidth(), picture.getHeight());
			Bitmap square = Bitmap.createBitmap(picture, (picture.getWidth() - side) / 2,
					(picture.getHeight() - side) / 2, side, side);
			try (FileOutputStream out = new FileOutputStream(mTempFilePath)) {
				// PNG ignores the quality value; the result is whether compress succeeded.
				return square.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		} catch (Exception e) {
			Log.e(TAG, "picture not saved", e);
			return false;
		}
	}
}
