/*
 * Shows an AlertDialog right away for a context, either with one positive button or with yes and
 * no buttons. A null listener still closes the dialog when its button is pressed.
 */
package com.solrotia.gwtclient.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 提示框
 */
public class DialogUtil {

	/**
	 * 只有一个按钮的提示框
	 */
	public static void Alert(Context context, String title, String message,
			String button, DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(button, listener).show();
	}

	/**
	 * 是/否提示框
	 */
	public static void showYesNoPrompt(Context context, String title,
			String message, String yes, DialogInterface.OnClickListener yesListener,
			String no, DialogInterface.OnClickListener noListener) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(yes, yesListener)
				.setNegativeButton(no, noListener).show();
	}
}
