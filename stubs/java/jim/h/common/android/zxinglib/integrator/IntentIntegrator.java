/*
 * 二维码扫描库(jim.h.common.android.zxinglib)的替身: 扫描是设备的事, 这里只把扫描请求
 * 作为 SCAN Intent 发出, 并从返回的 Intent 里取出 SCAN_RESULT. 不含解码.
 */
package jim.h.common.android.zxinglib.integrator;

import android.app.Activity;
import android.content.Intent;

public final class IntentIntegrator {
	public static final int REQUEST_CODE = 195543262;
	public static final String ACTION_SCAN = "com.google.zxing.client.android.SCAN";
	public static final String EXTRA_RESULT = "SCAN_RESULT";

	private IntentIntegrator() {
	}

	/**
	 * This stub ignores the layout, view and front-light arguments, which the library uses to set
	 * up its own scan screen.
	 */
	public static void initiateScan(Activity activity, int layoutResId,
			int viewFinderViewResId, int previewViewResId, boolean useFrontLight) {
		Intent intent = new Intent(ACTION_SCAN);
		activity.startActivityForResult(intent, REQUEST_CODE);
	}

	public static IntentResult parseActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode != REQUEST_CODE) {
			return null;
		}
		if (resultCode == Activity.RESULT_OK && intent != null) {
			return new IntentResult(intent.getStringExtra(EXTRA_RESULT));
		}
		return new IntentResult(null);
	}
}
