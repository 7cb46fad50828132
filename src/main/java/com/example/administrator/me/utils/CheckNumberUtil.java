package com.example.administrator.me.utils;

import android.widget.EditText;
import android.widget.TextView;

/**
 * 表单检查. The two IsNull checks return true when the field HAS text, as every caller reads them.
 */
public class CheckNumberUtil {

    public static boolean checkEditTextIsNull(EditText editText) {
        return editText.getText().toString().trim().length() > 0;
    }

    public static boolean checkTextViewIsNull(TextView textView) {
        return textView.getText().toString().trim().length() > 0;
    }

    /**
     * 手机号码: 11 digits starting with 1[3-9].
     */
    public static boolean checkPhoneNumber(String number) {
        return number != null && number.matches("1[3-9]\\d{9}");
    }

    /**
     * The field's number, spaces removed, is a mobile number.
     */
    public static boolean checkIsPhone(EditText editText) {
        return checkPhoneNumber(editText.getText().toString().replace(" ", ""));
    }
}
