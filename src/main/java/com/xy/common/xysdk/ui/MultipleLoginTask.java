/*
 * Sends one GET to the prepared url when run. A successful reply only logs the user's id, and no
 * other outcome is handled.
 */
package com.xy.common.xysdk.ui;

import com.xy.common.xysdk.data.XYUserInfo;
import com.xy.common.xysdk.util.Logger;
import com.ys.soul.Soul;
import com.ys.soul.callback.StringCallback;
import com.ys.soul.model.Response;

/**
 * UC 渠道登录后的延时上报（XYLoginCenter.loginMultiple 随机延时后执行）；url 已加密，返回内容不读取
 */
public class MultipleLoginTask implements Runnable {

    private final String url;
    private final XYUserInfo user;

    public MultipleLoginTask(XYLoginCenter loginCenter, String url, XYUserInfo user) {
        this.url = url;
        this.user = user;
    }

    @Override
    public void run() {
        Soul.loopGet(url).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // The user is read only for this log line.
                Logger.debug("multiple login reported: " + user.id);
            }
        });
    }
}
