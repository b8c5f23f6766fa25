/*
 * 二维码扫描库的替身(见 IntentIntegrator): 一次扫描的结果.
 */
package jim.h.common.android.zxinglib.integrator;

public final class IntentResult {
	private final String contents;

	IntentResult(String contents) {
		this.contents = contents;
	}

	/**
	 * Only the scanned text is kept here; the library's own scan result also reports the barcode
	 * format.
	 */
	public String getContents() {
		return contents;
	}
}
