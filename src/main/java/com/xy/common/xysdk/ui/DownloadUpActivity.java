/*
 * Shows a non-cancelable update dialog for a download URL and MD5 read from the launching intent
 * and kept in static StringUtils fields. The dialog moves through an update offer, a progress
 * view, and then either an install prompt or a failure screen with retry. One action button is
 * relabeled and rewired in each state. Its label is saved in onSaveInstanceState, so a recreated
 * activity that showed "点击安装" goes straight back to the install prompt with a fresh downloader. A
 * Timer rotates tip lines through a Handler, and fetchUpdateTips loads encrypted tip data that
 * decides where the help links lead. A receiver, registered only between onResume and onPause,
 * toasts on network loss while isDownloading is set.
 */
package com.xy.common.xysdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xy.common.xysdk.DownloadDialog2;
import com.xy.common.xysdk.EncryptedPayload;
import com.xy.common.xysdk.ChannelConfig2;
import com.xy.common.xysdk.Interface.AccountListCallback;
import com.xy.common.xysdk.data.UpdateTipsData;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.DownloadTask;
import com.xy.common.xysdk.ToastUtils;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.PermissionRequester;
import com.xy.common.xysdk.util.DeviceUtils;
import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.common.xysdk.util.ViewStyleUtils;
import com.xy.common.xysdk.util.DensityUtils;
import com.xy.common.xysdk.util.Logger;
import com.xy.common.xysdk.widget.XY_SpringProgressView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ys.soul.Soul;
import com.ys.soul.model.Response;

import java.util.Timer;
import java.util.TimerTask;

public class DownloadUpActivity extends BaseControlActivity {

    private View bgView;
    private RelativeLayout mainLayout;

    private RelativeLayout downloadingLayout;
    private RelativeLayout showTextLayout;

    /**
     * contentText shows the rotating tips and problemText shows the fetched help text; contextText
     * and contextOneText form the two-line status message that each state rewrites.
     */
    private TextView contentText, contextText, problemText;
    private View contentView;

    private XY_SpringProgressView progressView;
    private TextView percentText, sizeText, contextOneText;
    private TextView titleText, downloadTryText;
    private TextView actionButton;
    Context context;

    /**
     * Created in startTipRotation and cancelled in onDestroy.
     */
    Timer timer;
    /**
     * Cycled in order by startTipRotation; tipIndex wraps back to 0 after the last entry.
     */
    String[] tipMessages = new String[]{
            "马不停蹄更新中，快乐游戏马上来！",
            "建议wifi环境更新下载游戏~",
            "更新遇到问题，可以联系客服哦！",
    };
    /**
     * Built once by initViews, so every later use depends on initViews having run first.
     */
    AlertDialog dialog = null;

    /**
     * Restored from saved state; "点击安装" is the label showInstallPrompt sets, and onCreate treats
     * it as the marker for the install branch.
     */
    private String action = "";
    /**
     * Stays null until fetchUpdateTips succeeds; openTipPage and the tip-text setters check for
     * null before using it.
     */
    UpdateTipsData updateTips = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getResourceId(this, "layout", "activity_download_up"));
        context = this;
        // On recreation the URL comes from the saved bundle, but the MD5 is always re-read from
        // the intent, which Android hands again to a recreated activity.
        if (savedInstanceState != null) {
            action = savedInstanceState.getString("action");
            StringUtils.downloadUrl = savedInstanceState.getString("downloadUrl");
        } else {
            StringUtils.downloadUrl = getIntent().getStringExtra("downloadUrl");
        }
        StringUtils.fileMd5 = getIntent().getStringExtra("fileMd5");


        // Must run before either branch, because it creates dialog and every view both branches
        // touch.
        initViews();
        // action is only non-empty after recreation, so a first launch always takes the
        // update-dialog branch.
        if (TextUtils.equals("点击安装", action)) {
            showInstallPrompt();
            // A fresh downloader is built so the install button has a target after recreation.
            downloader = new DownloadDialog2(this.context
                    , StringUtils.downloadUrl, context.getResources().getString(ResourceUtils.getResourceId(this.context, "string", "xyyou_download_title")),
                    "",
                    StringUtils.fileMd5);
            // setContentView follows show because AlertDialog installs its own layout when first
            // shown; reversing the order would leave the default layout.
            if (dialog != null) {
                dialog.show();
                dialog.setContentView(contentView);

                // For the checked channel in landscape, the window is fixed at 450x370 dp, the
                // same size initViews uses for that background.
                if (ChannelConfig2.channel.contains("liuyan") && DeviceUtils.isLandscape(this)) {
                    dialog.getWindow().setLayout(DensityUtils.dpToPx(this, 450.0F), DensityUtils.dpToPx(this, 370.0F));
                }
            }
        } else {
            showUpdateDialog(StringUtils.downloadUrl, StringUtils.fileMd5);
        }


        // Runs in both branches; the reply arrives asynchronously, so the help text can change
        // while the dialog is already visible.
        fetchUpdateTips();
        Logger.log("DownloadUpActivity is onCreate" + StringUtils.downloadUrl);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer thread from posting tips to the handler after the activity is gone, and
        // dismisses the dialog so its window does not outlive the activity.
        timer.cancel();
        dialog.dismiss();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.log("onPause...");
        // Paired with the registration in onResume, so the receiver listens only while the
        // activity is in the foreground; an unbalanced unregister throws.
        this.unregisterReceiver(networkReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.log("onResume...");
        IntentFilter filter = new IntentFilter();
        // This is the system connectivity-change broadcast action.
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        this.registerReceiver(networkReceiver, filter);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The button label serves as the saved state marker; after a finished download it reads
        // "点击安装", which onCreate checks. The MD5 is not saved here.
        outState.putString("action", actionButton.getText().toString());
        outState.putString("downloadUrl", StringUtils.downloadUrl);
        super.onSaveInstanceState(outState);
    }

    NetworkListeningBroadcastReceiver networkReceiver = new NetworkListeningBroadcastReceiver();
    /**
     * Set by startDownload and cleared in onComplete and onError; the receiver reads it to decide
     * whether to toast.
     */
    public boolean isDownloading = false;

    public class NetworkListeningBroadcastReceiver extends BroadcastReceiver {
        Context context;
        boolean networkStatus = false;

        /**
         * Only the no-network case reaches the user, and only during a download; mobile and Wi-Fi
         * are just logged.
         */
        private void checkNetwork() {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetInfo == null) {
                Logger.log("Network is inavailable");
                if (isDownloading == true) {
                    ToastUtils.show(context, "网络异常，请检查网络连接", 2);
                }
            } else {
                if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    Logger.log("Network is TYPE_MOBILE  isDownLoadStart:" + isDownloading + "||networkStatus:" + networkStatus);
                }
                if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    Logger.log("Network is TYPE_WIFI");
                }
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.log("onReceive...");
            // Keeps the delivering context so checkNetwork can reach the connectivity service.
            this.context = context;
            String action = intent.getAction();
            if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                checkNetwork();
            }
        }
    }

    private void showUpdateDialog(final String url, final String md5) {
        Logger.log("dialog is showUpdateDialog");
        // Skips everything if the dialog is already up, so the button listener is not replaced
        // twice.
        if (!dialog.isShowing()) {
            Logger.log("dialog is not showing");
            titleText.setText("游戏更新提示");
            actionButton.setText("立即更新");
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //判断是否有网络
                    if (!StringUtils.isNetworkAvailable(context)) {
                        ToastUtils.show(context, "网络异常，请检查网络连接", 2);
                        return;
                    }
                    // The cast holds because context is this activity.
                    requestInstallPermission((Activity) context, url, md5);
                }
            });

            dialog.show();
            dialog.setContentView(contentView);

            if (ChannelConfig2.channel.contains("liuyan") && DeviceUtils.isLandscape(this)) {
                dialog.getWindow().setLayout(DensityUtils.dpToPx(this, 450.0F), DensityUtils.dpToPx(this, 370.0F));
            }
        }
    }

    /**
     * Set by startDownload, or by onCreate on the recreation install path; the install button
     * calls it, so it must be assigned before that click.
     */
    public DownloadDialog2 downloader;

    /**
     * Hides the progress view, shows the text view and rewires the button to install through the
     * current downloader instead of creating one.
     */
    private void showInstallPrompt() {
        downloadingLayout.setVisibility(View.GONE);
        showTextLayout.setVisibility(View.VISIBLE);
        titleText.setText("游戏下载完毕");

        actionButton.setText("点击安装");

        // The help text replaces the default only when tips have arrived and are non-empty.
        if (updateTips != null) {
            if (!TextUtils.isEmpty(updateTips.tips)) {
                downloadTryText.setText(updateTips.tips);
            }
        }

        contextText.setText("游戏下载完成");
        contextOneText.setText("请点击【立即安装】");
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloader.install();
            }
        });
    }

    private void initViews() {
        // Everything inside runs once per instance; the null check stops a repeat call from
        // rebuilding the dialog or starting a second Timer.
        if (dialog == null) {
            dialog = new AlertDialog.Builder(context).create();
            dialog.setCancelable(false);
            // A transparent window background lets the rounded layout backgrounds set below show
            // their corners.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            contentView = LayoutInflater.from(context).inflate(ResourceUtils.getResourceId(context, "layout", "xyyou2_update_cancel"), null);
            bgView = contentView.findViewById(ResourceUtils.getResourceId(context, "id", "xy_view_bg_update"));
            mainLayout = contentView.findViewById(ResourceUtils.getResourceId(context, "id", "xy_rl_mainUI_update"));

            downloadingLayout = contentView.findViewById(ResourceUtils.getResourceId(context, "id", "xy_rl_downloading_update"));
            showTextLayout = contentView.findViewById(ResourceUtils.getResourceId(context, "id", "xy_rl_showtext_update"));

            percentText = contentView.findViewById(ResourceUtils.getResourceId(context, "id", "xy_tv_percent_update"));
            progressView = contentView.findViewById(ResourceUtils.getResourceId(context, "id", "xy_progress_update"));

            titleText = contentView.findViewById(ResourceUtils.getResourceId(context, "id", "xy_tv_title_update"));
            contentText = contentView.findViewById(ResourceUtils.getResourceId(context, "id", "xy_tv_content_update"));

            problemText = contentView.findViewById(ResourceUtils.getResourceId(context, "id", "xy_tv_problem_update"));

            sizeText = contentView.findViewById(ResourceUtils.getResourceId(context, "id", "xy_tv_size_update"));
            contextText = contentView.findViewById(ResourceUtils.getResourceId(context, "id", "xy_tv_context_update"));
            contextOneText = contentView.findViewById(ResourceUtils.getResourceId(context, "id", "xy_tv_context_updateone"));
            downloadTryText = contentView.findViewById(ResourceUtils.getResourceId(context, "id", "xy_tv_download_try"));

            actionButton = contentView.findViewById(ResourceUtils.getResourceId(context, "id", "xy_btn_action_update"));

            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            // Mobile data gets advice to switch to Wi-Fi; no network or any other type gets the
            // new-version text.
            if (networkInfo != null && networkInfo.getType() == (ConnectivityManager.TYPE_MOBILE)) {
                contextText.setText("当前为移动网络，");
                contextOneText.setText("建议连WIFI后立即更新。");
            } else {
                contextText.setText("游戏发现【新版本】");
                contextOneText.setText("立即更新，即刻畅玩~");
            }

            // imageBg stays empty only for the checked channel in portrait. For example, the
            // checked channel in landscape gets the image and the 450x370 branch, and another
            // channel in portrait gets the image and theme sizes.
            String imageBg = "";
            if (!ChannelConfig2.channel.contains("liuyan") || DeviceUtils.isLandscape(this)) {
                imageBg = "xyyou2_bigdialogbackground.png";
            }

            // The checked channel in landscape gets a transparent rounded main layout over the
            // fixed-size image; all other cases use the theme background color.
            if (ChannelConfig2.channel.contains("liuyan") && DeviceUtils.isLandscape(this)) {
                ViewStyleUtils.setBackgroundImage(this, bgView, 450, 370,
                        imageBg
                );
                mainLayout.setBackground(ViewStyleUtils.createRoundedBackground(context, mainLayout,
                        XYTheme.UIWidth,XYTheme.UIHeight, XYTheme.transparent,  XYTheme.UIRadius));
            } else {
                ViewStyleUtils.setBackgroundImage(context, bgView,
                        XYTheme.littledialogbackgroundColorWidth, XYTheme.littledialogbackgroundColorHeight,
                        imageBg);
                mainLayout.setBackground(ViewStyleUtils.createRoundedBackground(context, mainLayout,
                        XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
            }

            ViewStyleUtils.setTextStyle(titleText, XYTheme.loginTipSize, XYTheme.primaryColor);
            ViewStyleUtils.setTextStyle(contentText, XYTheme.buttonSize, XYTheme.supportColor);
            ViewStyleUtils.setTextStyle(contextText, XYTheme.loginTipSize, XYTheme.mainColor);
            ViewStyleUtils.setTextStyle(contextOneText, XYTheme.loginTipSize, XYTheme.mainColor);
            ViewStyleUtils.setTextStyle(percentText, XYTheme.buttonSize, XYTheme.mainColor);
            ViewStyleUtils.setTextStyle(problemText, XYTheme.buttonSize, XYTheme.secondaryColor);
            ViewStyleUtils.setTextStyle(sizeText, XYTheme.buttonSize, XYTheme.secondaryColor);
            ViewStyleUtils.setTextStyle(actionButton, XYTheme.buttonSize, XYTheme.buttonColor);
            ViewStyleUtils.setTextStyle(downloadTryText, XYTheme.buttonSize, XYTheme.secondaryColor);

            actionButton.setBackground(ViewStyleUtils.createRoundedBackground(context, actionButton,
                    XYTheme.buttonWidth, XYTheme.buttonHeight, XYTheme.mainColor, XYTheme.buttonRadius));

            // Progress runs from 0 to 100, matching the percent values that onProgress shows with
            // a "%" suffix.
            progressView.setMaxCount(100.0F);
            // Started inside the once-only block, so each activity has a single Timer.
            startTipRotation();

            problemText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openTipPage();
                }
            });

            downloadTryText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openTipPage();
                }
            });
        }
    }

    /**
     * Static, so all instances share it; startDownload sets it and onComplete reads it.
     */
    private static long downloadStartTime;

    /**
     * Type "2" opens link in a web activity and type "3" opens notice_url in a window activity.
     * Any other case, including no tips yet, opens the service screen. An empty target shows a
     * toast and returns before anything starts.
     */
    private void openTipPage() {
        if (updateTips != null && updateTips.type.equals("2")) {
            Intent intent = new Intent(context, DownloadUpTipWebActivity.class);
            intent.putExtra("url", updateTips.link);
            if (TextUtils.isEmpty(updateTips.link)) {
                ToastUtils.show(context, "跳转页面异常，请联系客服", 2);
                return;
            }
            context.startActivity(intent);
        } else if (updateTips != null && updateTips.type.equals("3")) {
            Intent intent = new Intent(context, DownloadUpTipWindowtActivity.class);
            intent.putExtra("url", updateTips.notice_url);
            if (TextUtils.isEmpty(updateTips.notice_url)) {
                ToastUtils.show(context, "跳转页面异常，请联系客服", 2);
                return;
            }
            context.startActivity(intent);
        } else {
            context.startActivity(new Intent(context, XYServiceActivity.class));
        }
    }

    int tipIndex = 0;

    private void startTipRotation() {
        // Built on the main thread, so handleMessage runs there and may touch contentText while
        // the Timer posts from its own thread.
        Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Post-increment shows the current tip and then advances; with three tips the
                // order is 0, 1, 2, 0, and so on.
                contentText.setText(tipMessages[tipIndex++]);
                if (tipIndex >= tipMessages.length) {
                    tipIndex = 0;
                }
                return false;
            }
        });
        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 0;
                handler.sendMessage(msg);
            }
        };
        // The first tip appears after 5 ms, then a new one every 4000 ms.
        timer.schedule(timerTask, 5L, 4000L);
    }

    /**
     * The download starts only after WRITE_EXTERNAL_STORAGE is granted; on denial,
     * onPermissionDenied takes over and the dialog keeps its current state.
     */
    private void requestInstallPermission(Activity activty, String url, String md5) {
        PermissionRequester.getInstance().requestPermission(activty, "android.permission.WRITE_EXTERNAL_STORAGE", XYSdkPresenter.XYYOU_PERMISSIONS_REQUEST_INSTALL_STORAGE, new AccountListCallback() {
            @Override
            public void onSuccess(String data) {
                startDownload(url, md5);
            }

            @Override
            public void onFail(int code, String msg) {
                Logger.log("XYYOU_PERMISSIONS_REQUEST_INSTALL_STORAGE = onFail");
                PermissionRequester.getInstance().onPermissionDenied(activty);
            }
        });
    }

    /**
     * Builds a new DownloadDialog2 on each call, replacing downloader; a retry from
     * showDownloadFailed comes back here.
     */
    private void startDownload(String url, String md5) {
        // Enables the network-loss toast in the receiver until onComplete or onError clears it.
        isDownloading = true;
        // Start time, read by onComplete to report the duration.
        downloadStartTime = System.currentTimeMillis();
        downloadingLayout.setVisibility(View.VISIBLE);
        showTextLayout.setVisibility(View.GONE);
        titleText.setText("游戏正在更新中");
        downloadTryText.setVisibility(View.VISIBLE);

        downloader = new DownloadDialog2(context
                , url, context.getResources().getString(ResourceUtils.getResourceId(context, "string", "xyyou_download_title")), "", md5);
        downloader.downloadListener = new DownloadTask.Listener() {
            @Override
            public void onProgress(int progress, String currSize, String totalSize) {
                Logger.log("progress = " + progress + "currSize：" + currSize + "totalSize：" + totalSize);
                if (progressView != null) {
                    progressView.setCurrentCount(progress);
                    percentText.setText(progress + "%");
                }
                // The sizes are appended as given with an "M" suffix; for example, 12 and 80 show
                // as 12M/80M.
                sizeText.setText(currSize + "M/" + totalSize + "M");
            }

            @Override
            public void onComplete() {
                // 下载完成时
                isDownloading = false;
                if (progressView != null) {
                    progressView.setCurrentCount(100.0F);
                    percentText.setText("100%");
                }
                // Integer division drops the fraction: 95,400 ms gives 95, reported as
                // PackUpdateTime-95.
                long downTime = (System.currentTimeMillis() - downloadStartTime) / 1000L;
                StringUtils.openisclick(context, "1", "", "PackUpdateTime-" + downTime, "1");
                // Also makes the button label "点击安装", which onSaveInstanceState later stores as
                // the state marker.
                showInstallPrompt();
            }

            @Override
            public void onError(int status, int errorCode) {
                isDownloading = false;
                // Status 1 passes errorCode on as min with type 1, the storage message and space
                // check; any other status uses type 2 with min 0.
                if (status == 1) {
                    showDownloadFailed(url, md5, errorCode, 1);
                } else {
                    showDownloadFailed(url, md5, 0, 2);
                }
            }
        };
        downloader.start();
    }

    /**
     * Sends a request with an empty encrypted parameter set, then decrypts the successful payload
     * with its key. It parses the payload as UpdateTipsData and puts its tips into problemText.
     */
    public void fetchUpdateTips() {

        StringBuilder content = new StringBuilder();

        String url = StringUtils.AESencryption(context, content, "https://sdk.example/sdkv3/forcedupdate/getUpdateTips");
        Soul.loopGet(url).execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
        }, context) {
            @Override
            public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
                XYCommonResp resp = response.body();
                // Non-success bodies are ignored, so updateTips keeps its earlier value.
                if (response.body().isSuccess()) {
                    EncryptedPayload encryptedPayload = (EncryptedPayload) resp.result;
                    String decryptData = StringUtils.AESdecrypt(encryptedPayload.data, encryptedPayload.key);
                    try {
                        Gson gson = new Gson();
                        updateTips = gson.fromJson(decryptData, UpdateTipsData.class);
                        if (!TextUtils.isEmpty(updateTips.tips)) {
                            problemText.setText(updateTips.tips);
                        } else {
                            Logger.log("未获取到提示文案");
                        }

                    } catch (Exception e) {
                        // A JSON error, or a null parse result failing at updateTips.tips, is
                        // printed here, and the default help text stays.
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    /**
     * min is the amount taken from the error, or 0 for other failures; type chooses the message
     * and retry rule, where 1 is storage and 2 is generic.
     */
    private void showDownloadFailed(final String url, final String md5, int min, int type) {
        downloadingLayout.setVisibility(View.GONE);
        showTextLayout.setVisibility(View.VISIBLE);
        titleText.setText("游戏更新提示");
        actionButton.setText("重新尝试");

        if (updateTips != null) {
            if (!TextUtils.isEmpty(updateTips.tips)) {
                downloadTryText.setText(updateTips.tips);
            }
        }

        if (type == 1) {
            contextText.setText("可用存储空间不足，");
            contextOneText.setText("请检查存储空间");
        } else {
            contextText.setText("下载失败，请检查");
            contextOneText.setText("【下载环境】或【联系客服】");
        }
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断是否有网络
                if (!StringUtils.isNetworkAvailable(context)) {
                    ToastUtils.show(context, "网络异常，请检查网络连接", 2);
                    return;
                }
                // A storage retry needs more than three times min free. With min 100, 250 free is
                // blocked (300 >= 250) and 400 free proceeds; for type 2 this check never blocks.
                int space = (int) StringUtils.availROMSize();
                if (type == 1 && min * 3 >= space) {
                    ToastUtils.show(context, "可用存储空间不足，请检查存储", 2);
                    return;
                }
                // Retry reruns the permission request, which enters startDownload again once
                // permission is granted.
                requestInstallPermission((Activity) context, url, md5);
            }
        });
    }
}
