/*
 * 二维码扫描库的替身(见 IntentIntegrator): 一次扫描的结果.
 */
package jim.h.common.android.zxinglib.integrator;

public final class IntentResult {
	private final String contents;
	private final String formatName;

	IntentResult(String contents, String formatName) {
		this.contents = contents;
		this.formatName = formatName;
	}

	public String getContents() {
		return contents;
	}

	public String getFormatName() {
		return formatName;
	}
}
