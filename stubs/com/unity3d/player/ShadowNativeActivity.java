/*
 * Stand-in for the game engine's native library (libunity), which can't be had here. Under
 * Robolectric android.app.NativeActivity.onCreate casts the class loader to BaseDexClassLoader to
 * load that library and throws; this shadow runs Activity.onCreate instead, so the rest of the
 * activity's lifecycle runs as on a device. Registered in src/test/resources/robolectric.properties.
 */
package com.unity3d.player;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.NativeActivity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(NativeActivity.class)
public class ShadowNativeActivity extends ShadowActivity {
	@RealObject
	private NativeActivity realActivity;

	@Implementation
	protected void onCreate(Bundle savedInstanceState) {
		// NativeActivity's own setup (native library, surface and input queue) is skipped.
		reflector(_Activity.class, realActivity).onCreate(savedInstanceState);
	}

	@ForType(Activity.class)
	interface _Activity {
		@Direct
		void onCreate(Bundle savedInstanceState);
	}
}
