/*
 * Handles the server's reply to a registration request. A nonzero response code clears the stored
 * verify code. Otherwise the returned code is stored and a cancelable wait dialog is shown. The
 * decrypted code is then texted to the number from AccountPrefs.getFullPhone through the login
 * manager's SMS engine. An SMS listener is registered under the "LoginEngine" key, and a timeout
 * message is posted to this object's handler.
 */
package com.selmerix.contacts;

import android.app.ProgressDialog;
import android.os.Handler;

import com.selmerix.R;
import com.selmerix.data.AccountPrefs;
import com.selmerix.request.ResponseCallback;
import com.selmerix.util.AesCipher;
import com.selmerix.util.CommonUtils;
import com.selmerix.util.Iks;

/**
 * 此类处理注册验证码的服务器响应：保存验证码，显示等待对话框，发送注册短信，并等待验证结果。
 * @see LoginManager
 */
final class RegisterVerifier implements ResponseCallback {
    final ProgressDialog mWaitDialog;
    final LoginManager flow;
    String phone;
    Handler timeoutHandler;

    RegisterVerifier(LoginManager authManager) {
        flow = authManager;
        phone = "";
        mWaitDialog = CommonUtils.createProgressDialog(flow.context, -1, R.string.wait_verify);
        timeoutHandler = new RegisterVerifierHandler(this);
    }
    
    @Override
    public final void onResponse(int responseCode, Iks xml, int request) {
        // Only a zero code counts as success; on failure xml is never read, and no dialog or SMS
        // is started.
        if (responseCode != 0) {
            flow.setVerifyCode((String)null);
            return;
        } 
       
        String code = xml.findCdata(xml.resultData(), "code");
        flow.setVerifyCode(code);
        try {
            mWaitDialog.setOnCancelListener(new RegisterVerifyCancelListener(this));
            mWaitDialog.show();
            // The decrypted value is kept in phone and fills the SMS template below.
            phone = AesCipher.decrypt(code);
            // 发送认证短信
            String fullPhone = AccountPrefs.getFullPhone(flow.context, "");
            fullPhone.length();
            String text = String.format(flow.context.getString(R.string.sms_text_for_reg), phone);
            flow.smsEngine.sendSmsNow(fullPhone, text);
            flow.smsEngine.addListener("LoginEngine", new RegisterVerifierSmsListener(this));
            // 设置最长等待时间为5分钟
            timeoutHandler.sendEmptyMessageDelayed(1, 300000);
        } catch (Exception e) {
            // Any exception here cancels the wait dialog, since no timeout message is posted.
            e.toString();
            mWaitDialog.cancel();
        }
    }
}
