/*
 * Runs one order through a fixed sequence: an optional real-name gate on opening, createOrder when
 * pay is pressed, an optional minor pay-limit dialog, then a single queryOrder whose status
 * decides the outcome. Every path ends in paySuccess or payFail, and the reported flag lets only
 * the first of them reach the listener taken from XYPayCenter.payCallback. The screen shares
 * StringUtils.payActivity and isPayAction with the anti-addiction and real-name screens, which
 * hide, re-show or finish it. onDestroy reports a failure if nothing was reported yet.
 * checkPayStatusOnce is a separate static status check.
 */
package com.xy.common.xysdk.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.xy.common.xysdk.EncryptedPayload;
import com.xy.common.xysdk.ToastUtils;
import com.xy.common.xysdk.data.XY2Settings;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.data.XYUserInfo;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.util.Logger;
import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ViewStyleUtils;
import com.ys.soul.Soul;
import com.ys.soul.model.Response;

import org.json.JSONObject;

/**
 * 支付页：显示金额与商品，选择支付方式后在服务器下单并查询订单状态，把结果交给 XYPayCallback。
 * 本页不发起任何支付；未实名时先走充值实名（防沉迷弹窗 usertype 7，antiAddictionType 3），
 * 实名页关闭后由 showContainer() 重新显示支付面板。
 */
public class XYPayDialogActivity extends Activity {

    private static final String CREATE_ORDER_URL = "https://www.sdkhost.example/sdkv3/pay/createOrder";
    private static final String ORDER_STATUS_URL = "https://www.sdkhost.example/sdkv3/pay/orderStatus";

    // Order status in the orderStatus reply: "1" paid, "2" closed, anything else unpaid.
    private static final String STATUS_PAID = "1";
    /**
     * Statuses are matched as strings, and a missing status reads as the empty string, so it
     * counts as unpaid.
     */
    private static final String STATUS_CLOSED = "2";

    private LinearLayout container;
    private TextView amountText;
    private TextView productText;
    private RadioGroup payWayGroup;
    private Button payButton;
    private ImageView closeImage;

    /**
     * Set by the first paySuccess or payFail; every later report, including the one from
     * onDestroy, is then dropped.
     */
    private boolean reported = false;
    // Reported when the screen closes without a result (closed by the user or by a limit dialog).
    private String closeMsg = "取消支付";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are found by resource name at run time, so the layout must define every id looked
        // up below.
        setContentView(ResourceUtils.getResId(this, "layout", "xyyou_activity_pay"));
        container = findViewById(ResourceUtils.getResId(this, "id", "xyyou_ll_pay_container"));
        amountText = findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_pay_amount"));
        productText = findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_pay_product"));
        payWayGroup = findViewById(ResourceUtils.getResId(this, "id", "xyyou_rg_pay_way"));
        payButton = findViewById(ResourceUtils.getResId(this, "id", "xyyou_bt_pay"));
        closeImage = findViewById(ResourceUtils.getResId(this, "id", "xyyou_iv_pay_close"));

        // The real-name and anti-addiction screens finish this screen or re-show its panel
        // through StringUtils.payActivity.
        StringUtils.payActivity = this;

        container.setBackground(ViewStyleUtils.createBackground(this, container, 0, 0, XYTheme.backgroundColor, XYTheme.UIRadius));
        payButton.setBackground(ViewStyleUtils.createBackground(this, payButton, 0, 0, XYTheme.mainColor, XYTheme.buttonRadius));
        ViewStyleUtils.setTextStyle(payButton, XYTheme.buttonSize, XYTheme.buttonColor);
        ViewStyleUtils.setTextStyle(amountText, XYTheme.accountSize, XYTheme.primaryColor);
        ViewStyleUtils.setTextStyle(productText, XYTheme.accountSize, XYTheme.secondaryColor);
        // Amount and bill number are shown as given in the extras, formatted into the string
        // resources.
        amountText.setText(getString(ResourceUtils.getResId(this, "string", "xyyou_pay_amount"), getIntent().getStringExtra("amount")));
        productText.setText(getString(ResourceUtils.getResId(this, "string", "xyyou_pay_product"), getIntent().getStringExtra("billno")));

        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createOrder();
            }
        });
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only finishes; the cancel result is reported from onDestroy with closeMsg.
                finish();
            }
        });

        // pay_smz not "0" asks a user who is not real-named to verify before paying: the pay
        // anti-addiction dialog (usertype 7) leads to the real-name screen in pay mode, and both
        // come back through showContainer() or finish this screen.
        XY2Settings settings = XYSdkPresenter.getSettings(this);
        // Example: pay_smz "1" for a user who is not real-named hides the panel and opens the
        // dialog. pay_smz "0", an empty value or no settings shows the panel at once. A hidden
        // panel stays hidden until showContainer() runs.
        if (!StringUtils.isRealName && settings != null && !TextUtils.isEmpty(settings.pay_smz) && !"0".equals(settings.pay_smz)) {
            container.setVisibility(View.GONE);
            StringUtils.isPayAction = true;
            StringUtils.antiAddictionType = 3;
            XYLoginCenter.instance().AntiAddictionDialog(this, 7, 3, 0, 0, 0);
        }
    }

    /** Re-shows the pay panel of the pay screen now open (after the real-name screens close). */
    public static void showContainer() {
        // instanceof is false for null, so with no pay screen open this does nothing; otherwise it
        // acts on whichever screen registered last.
        if (StringUtils.payActivity instanceof XYPayDialogActivity) {
            XYPayDialogActivity activity = (XYPayDialogActivity) StringUtils.payActivity;
            activity.container.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the order request from the launch extras and the logged-in user; a null user reports
     * failure before anything is disabled or sent.
     */
    private void createOrder() {
        XYUserInfo user = XYLoginCenter.getUser();
        if (user == null) {
            payFail(-1, "请先登录");
            return;
        }
        // Stays disabled for the rest of the screen's life, because every later path ends in a
        // report, a finish or the limit dialog; a second tap therefore cannot create a second
        // order.
        payButton.setEnabled(false);
        // The radio button with id xyyou_rb_pay_wechat gives "2"; any other checked button, or
        // none checked (-1), gives "1".
        String payType = payWayGroup.getCheckedRadioButtonId() == ResourceUtils.getResId(this, "id", "xyyou_rb_pay_wechat") ? "2" : "1";
        StringBuilder params = new StringBuilder();
        // Values are appended as they are, so a missing extra appears as the text null.
        params.append("&uid=").append(user.id)
                .append("&token=").append(user.token)
                .append("&gameid=").append(getIntent().getStringExtra("gameid"))
                .append("&roleid=").append(getIntent().getStringExtra("roleid"))
                .append("&rolename=").append(getIntent().getStringExtra("rolename"))
                .append("&rolelevel=").append(getIntent().getStringExtra("rolelevel"))
                .append("&serverid=").append(getIntent().getStringExtra("serverid"))
                .append("&amount=").append(getIntent().getStringExtra("amount"))
                .append("&billno=").append(getIntent().getStringExtra("billno"))
                .append("&orderid=").append(getIntent().getStringExtra("orderid"))
                .append("&extra1=").append(getIntent().getStringExtra("extra1"))
                .append("&extra2=").append(getIntent().getStringExtra("extra2"))
                .append("&extra3=").append(getIntent().getStringExtra("extra3"))
                .append("&paytype=").append(payType);
        Soul.loopGet(StringUtils.AESencryption(this, params, CREATE_ORDER_URL))
                .execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
                }, this) {
                    @Override
                    public void onError(Response<XYCommonResp<EncryptedPayload>> response) {
                        super.onError(response);
                        payFail(-1, "下单失败");
                    }

                    @Override
                    public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
                        XYCommonResp<EncryptedPayload> resp = response.body();
                        // The screen may have been closed while the request was pending; in that
                        // case onDestroy has already reported, so the reply is ignored.
                        if (reported) {
                            return;
                        }
                        if (!resp.isSuccess()) {
                            payFail(-1, resp.msg);
                            return;
                        }
                        JSONObject order;
                        try {
                            order = new JSONObject(StringUtils.AESdecrypt(resp.result.data, resp.result.key));
                        } catch (Exception e) {
                            e.printStackTrace();
                            payFail(-1, "下单失败");
                            return;
                        }
                        // A minor's pay limit: the anti-addiction dialog (usertype 6) shows it and
                        // finishes this screen when it closes.
                        int specLimit = order.optInt("spec_limit");
                        // optInt yields 0 for a missing limit, so only a non-zero value in either
                        // field counts. Example: spec_limit 1 with accum_limit 0 takes the limit
                        // path, and no status query is made.
                        int accumLimit = order.optInt("accum_limit");
                        if (specLimit != 0 || accumLimit != 0) {
                            StringUtils.remainingamount = order.optString("remainingamount");
                            // When the limit dialog finishes this screen, onDestroy reports -1
                            // with this message instead of 取消支付.
                            closeMsg = "充值受限";
                            container.setVisibility(View.GONE);
                            StringUtils.isPayAction = true;
                            XYLoginCenter.instance().AntiAddictionDialog(XYPayDialogActivity.this, 6, 3, specLimit, accumLimit, 0);
                            return;
                        }
                        // A reply without order_no sends an empty order number to the status
                        // query.
                        queryOrder(order.optString("order_no"));
                    }
                });
    }

    /**
     * Asks for the order's status once; there is no polling, so the result is whatever the server
     * holds at that moment.
     */
    private void queryOrder(final String orderNo) {
        XYUserInfo user = XYLoginCenter.getUser();
        if (user == null) {
            payFail(-1, "请先登录");
            return;
        }
        Soul.loopGet(StringUtils.AESencryption(this, statusParams(user, orderNo), ORDER_STATUS_URL))
                .execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
                }, this) {
                    @Override
                    public void onError(Response<XYCommonResp<EncryptedPayload>> response) {
                        super.onError(response);
                        payFail(-1, "查询订单失败");
                    }

                    @Override
                    public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
                        XYCommonResp<EncryptedPayload> resp = response.body();
                        if (!resp.isSuccess()) {
                            payFail(-1, resp.msg);
                            return;
                        }
                        String status;
                        try {
                            status = new JSONObject(StringUtils.AESdecrypt(resp.result.data, resp.result.key)).optString("status");
                        } catch (Exception e) {
                            e.printStackTrace();
                            payFail(-1, "查询订单失败");
                            return;
                        }
                        // Mapping to the listener: "1" gives onPaySuccess with the order number,
                        // "2" gives onPayFail(2), and anything else gives onPayFail(0).
                        if (STATUS_PAID.equals(status)) {
                            paySuccess(orderNo);
                        } else if (STATUS_CLOSED.equals(status)) {
                            payFail(2, "订单已关闭");
                        } else {
                            payFail(0, "订单未支付");
                        }
                    }
                });
    }

    /**
     * Follows the same reporting steps as payFail, with a success toast and onPaySuccess.
     */
    private void paySuccess(String orderNo) {
        if (reported) {
            return;
        }
        reported = true;
        ToastUtils.show(this, "支付成功", 3);
        XYPayCallback callback = XYPayCenter.instance().payCallback;
        XYPayCenter.instance().payCallback = null;
        if (callback != null) {
            callback.onPaySuccess(orderNo);
        }
        // When reached from onDestroy the screen is already finishing, so finish is not called
        // twice.
        if (!isFinishing()) {
            finish();
        }
    }

    /** code: 0 unpaid, 2 closed, -1 no order status (cancelled, refused, failed). */
    private void payFail(int code, String msg) {
        if (reported) {
            return;
        }
        reported = true;
        // An empty message shows no toast but is still passed to the listener.
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.show(this, msg, 2);
        }
        XYPayCallback callback = XYPayCenter.instance().payCallback;
        // Cleared before the call, so a new launchPayDialog made inside the callback keeps its own
        // listener instead of having it wiped.
        XYPayCenter.instance().payCallback = null;
        if (callback != null) {
            callback.onPayFail(code, msg);
        }
        if (!isFinishing()) {
            finish();
        }
    }

    /**
     * Example: the user taps close, finish runs, then this calls payFail(-1, "取消支付"). After a
     * limit dialog the message is 充值受限. After a result it does nothing, because reported is set.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closed before a result (close button, back, or finished by a real-name / limit dialog).
        payFail(-1, closeMsg);
        // Cleared only while it still points here, so a newer pay screen that has already
        // registered itself keeps its entry.
        if (StringUtils.payActivity == this) {
            StringUtils.payActivity = null;
        }
    }

    /**
     * After login: asks once for this user's last unfinished order (orderNo "" = the latest one)
     * and tells the user when it has been paid.
     */
    public static void checkPayStatusOnce(final Activity activity, String orderNo) {
        // Silent when no user is logged in or the reply fails; it never touches payCallback or the
        // reported flag of an open screen.
        XYUserInfo user = XYLoginCenter.getUser();
        if (user == null) {
            return;
        }
        // The callback holds only the application context and uses it for the toast, not the
        // activity.
        final Context context = activity.getApplicationContext();
        Soul.loopGet(StringUtils.AESencryption(activity, statusParams(user, orderNo), ORDER_STATUS_URL))
                .execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
                }, context) {
                    @Override
                    public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
                        XYCommonResp<EncryptedPayload> resp = response.body();
                        if (!resp.isSuccess()) {
                            return;
                        }
                        try {
                            JSONObject order = new JSONObject(StringUtils.AESdecrypt(resp.result.data, resp.result.key));
                            Logger.debug("checkPayStatusOnce: " + order);
                            // Both a non-empty order_no and status "1" are needed; unpaid or
                            // closed orders show nothing.
                            if (!TextUtils.isEmpty(order.optString("order_no")) && STATUS_PAID.equals(order.optString("status"))) {
                                ToastUtils.show(context, "订单" + order.optString("order_no") + "已支付", 3);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Shared by queryOrder and checkPayStatusOnce; orderNo is appended as given, so "" sends an
     * empty order_no.
     */
    private static StringBuilder statusParams(XYUserInfo user, String orderNo) {
        return new StringBuilder()
                .append("&uid=").append(user.id)
                .append("&token=").append(user.token)
                .append("&order_no=").append(orderNo);
    }
}
