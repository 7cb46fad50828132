/*
 * Shows short or long toast messages through one shared Toast that is created on first use and
 * then reused, with its text and duration replaced each time.
 */
package com.example.administrator.me.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 一个显示Toast的工具类，防止连续点击时出现重复显示
 */
public class ToastUtil {

	/**
	 * Built from the application context rather than the passed Context, so it keeps no reference
	 * to the caller.
	 */
	private static Toast toast;

	public static void showToast_S(Context activity, String text) {
		if (toast == null) {
			// ""+text turns a null text into the word "null".
			toast = Toast.makeText(activity.getApplicationContext(), ""+text,
					Toast.LENGTH_SHORT);
		}else{
			toast.setText(""+text);
			toast.setDuration(Toast.LENGTH_SHORT);
		}
		toast.show();
	}

	public static void showToast_L(Context activity, String text) {
		if (toast == null) {
			toast = Toast.makeText(activity.getApplicationContext(), text,
					Toast.LENGTH_LONG);
		}else{
			toast.setText(text);
			toast.setDuration(Toast.LENGTH_LONG);
		}
		toast.show();
	}

}
