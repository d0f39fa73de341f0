/*
 * On create the page registers its own close receiver and shows the account and uid from
 * XYSdkPresenter.userInfo at once. It then asks the server for the account's password status. The
 * reply fills the password fields in StringUtils and adds one row, whose label and launch extra
 * follow isetpass. Until the reply arrives, the page holds only the account text.
 */
package com.xy.common.xysdk.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xy.common.xysdk.EncryptedPayload;
import com.xy.common.xysdk.ToastUtils;
import com.xy.common.xysdk.data.XY2AccountManagement;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.util.StringUtils;
import com.ys.soul.Soul;
import com.ys.soul.model.Response;

/**
 * The account page from the user centre: the signed-in account and its uid, and the password entry
 * (设置密码 or 修改密码, by the account's status), which opens XYSetthePasswordActivity. It closes with the
 * user centre's pages (close_all 4: log in again after a password change).
 */
public class XYAccountManagementActivity extends XYPageActivity {

    /**
     * The shared ActivityControlReceiver closes only XYUserCenterActivity and
     * XYUserCenterMoreActivity for code 4. This receiver adds this page to that code and ignores
     * every other code.
     */
    private final BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getIntExtra("close_all", 0) == 4) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Same API 33 split as in BaseControlActivity, so on newer versions only the app's own
        // broadcasts reach this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(closeReceiver, new IntentFilter("activity_control"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(closeReceiver, new IntentFilter("activity_control"));
        }
        // XYSdkPresenter.userInfo must already be set when this page opens; the text is built once
        // and never refreshed.
        showPage("账号管理", "账号：" + XYSdkPresenter.userInfo.account + "\nUID：" + XYSdkPresenter.userInfo.id);
        loadPasswordEntry();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate.
        unregisterReceiver(closeReceiver);
        super.onDestroy();
    }

    // getUserStatus: isetpass "1" = a password is set (change it), else set one by the bound phone's SMS;
    // XYSetthePasswordActivity reads the phones from StringUtils and the mode from the extra "isetpass"
    private void loadPasswordEntry() {
        StringBuilder params = new StringBuilder();
        // The first pair has no leading "&", unlike the ones after it.
        params.append("bd_vid=" + StringUtils.bdVid);
        params.append("&design_id=" + StringUtils.desginId);
        params.append("&token=" + XYSdkPresenter.userInfo.token);
        params.append("&uid=" + XYSdkPresenter.userInfo.id);
        Soul.loopGet(StringUtils.AESencryption(this, params, "https://www.sdkhost.example/sdkv3/profile/getUserStatus"))
                .execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
                }, this) {
                    @Override
                    public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
                        XYCommonResp<EncryptedPayload> resp = response.body();
                        // On refusal the message is shown and no password row is added.
                        if (!resp.isSuccess()) {
                            ToastUtils.show(XYAccountManagementActivity.this, resp.msg, 2);
                            return;
                        }
                        XY2AccountManagement status = new Gson().fromJson(StringUtils.AESdecrypt(resp.result.data, resp.result.key), XY2AccountManagement.class);
                        // Stored before the row exists, so a click on the row finds the values
                        // from this reply.
                        StringUtils.isetpass = status.isetpass;
                        StringUtils.bindPhone = status.bindPhone;
                        StringUtils.pwdPhone = status.pwdPhone;
                        // Only exactly "1" gives 修改密码; "0", null or anything else gives 设置密码.
                        addRow("1".equals(status.isetpass) ? "修改密码" : "设置密码", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The extra is read from StringUtils at click time, not captured
                                // from this reply's local variable.
                                startActivity(new Intent(XYAccountManagementActivity.this, XYSetthePasswordActivity.class)
                                        .putExtra("isetpass", StringUtils.isetpass));
                            }
                        });
                    }
                });
    }
}
