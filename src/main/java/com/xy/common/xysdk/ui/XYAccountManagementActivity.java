package com.xy.common.xysdk.ui;

import android.os.Bundle;

/**
 * The account page from the user centre: the signed-in account and its uid.
 */
public class XYAccountManagementActivity extends XYPageActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showPage("账号管理", "账号：" + XYSdkPresenter.userInfo.account + "\nUID：" + XYSdkPresenter.userInfo.id);
    }
}
