/*
 * Input checks that each show a toast on failure but return nothing and throw nothing, so callers
 * cannot branch on the result.
 */
package gov.mivilix.sunshinepartybuilding.utils;

import android.text.TextUtils;

import gov.mivilix.sunshinepartybuilding.application.MyApplication;

public class DataCheckUtils {
    public static  void checkPhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            Utils.showToast(MyApplication.context, "请输入手机号！");
        } else if (11 != phone.length()) {
            Utils.showToast(MyApplication.context, "请输入11位手机号！");
        }
    }

    public static  void checkPassword(String password) {
        if (TextUtils.isEmpty(password)) {
            Utils.showToast(MyApplication.context, "请输入密码！");
        }
    }

    public static  void confirmPassword(String newPassword,String password) {
        // password must not be null; newPassword may be.
        if (!password.equals(newPassword)) {
            Utils.showToast(MyApplication.context, "两次输入的密码不一样！");
        }
    }

    public static  void checkResponse(Object response){
        if(response == null){
            Utils.showToast(MyApplication.context, "网络异常！");
        }
    }
}
