// Stand-in for the native engine, the library "Xtree": it logs each call that the activity makes
// to it, under the tag "XtreeEngine", and renders nothing.
package com.brilavan.stubs;

import android.util.Log;
import com.brilavan.xtree.xtree;
import java.util.Arrays;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(xtree.class)
public class ShadowXtreeEngine extends ShadowNativeActivity {
	private static final String TAG = "XtreeEngine";

	@Implementation
	public void storeEnv() {
		Log.i(TAG, "storeEnv");
	}

	@Implementation
	public void nativeOnEvent(String funcName, Object data, String type) {
		Log.i(TAG, funcName + " " + type + " " + data);
	}

	@Implementation
	public void nativeOnEventArray(String funcName, Object data) {
		Log.i(TAG, funcName + " array " + Arrays.toString((byte[]) data));
	}
}
