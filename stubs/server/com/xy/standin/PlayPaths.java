// Stand-in for the SDK server's paths of a game being played: pay orders, role and online-time reports, the plugin check, the forced update.
package com.xy.standin;

import com.xy.common.xysdk.ui.XYPayCenter;
import com.xy.common.xysdk.util.CryptoUtils;
import com.xy.common.xysdk.util.Md5Utils;
import com.xy.common.xysdk.util.StringUtils;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

final class PlayPaths {

    static void add(StandInServer s) {
        fill(s);
        // XYPayDialogActivity: a logged-in user's order is kept unpaid; no minor's pay limit
        s.route("/sdkv3/pay/createOrder", StandInServer.XYSDK, (path, q) -> {
            if (!s.tokens.containsKey(String.valueOf(q.get("token")))) {
                return StandInServer.reply("1", "登录已失效", null);
            }
            Map<String, String> order = new LinkedHashMap<>(q);
            synchronized (s.orders) {
                order.put("order_no", "XY" + (100001 + s.orders.size()));
                order.put("status", "0");
                s.orders.put(order.get("order_no"), order);
            }
            return sealed(Map.of("order_no", order.get("order_no"), "spec_limit", 0, "accum_limit", 0, "remainingamount", ""));
        });
        // the pay screen's query and checkPayStatusOnce (order_no "": the user's latest order)
        s.route("/sdkv3/pay/orderStatus", StandInServer.XYSDK, (path, q) -> {
            String no = String.valueOf(q.get("order_no"));
            Map<String, String> found = null;
            synchronized (s.orders) {
                for (Map<String, String> order : s.orders.values()) {
                    if (no.isEmpty() ? order.get("uid").equals(q.get("uid")) : order.get("order_no").equals(no)) {
                        found = order;
                    }
                }
            }
            return sealed(Map.of("order_no", found == null ? no : found.get("order_no"),
                    "status", found == null ? "0" : found.get("status")));
        });
        // role reports: createRole and enterGame are plain, their blank-named time and sign glued into one value
        s.route("/mgsdk/account/createRole", StandInServer.PLAIN, (path, q) -> record(s, path, signed(q)));
        s.route("/mgsdk/account/enterGame", StandInServer.PLAIN, (path, q) -> record(s, path, signed(q)));
        s.route("/mgsdk/account/updateLevel", StandInServer.XYSDK, (path, q) -> record(s, path, q));
        // online-time reports: foreground/background, and the daily one on destroy (its sign is kept as it came)
        s.route("/sdkv3/log/gameonlineout", StandInServer.XYSDK, (path, q) -> record(s, path, q));
        s.route("/mgsdk/sdkconfig/logingame", StandInServer.PLAIN, (path, q) -> record(s, path, q));
        // the app scanner's black list, and its hit report
        s.route("/sdkv3/sdkinit/blackApp", StandInServer.XYSDK, (path, q) -> StandInServer.reply("0", "", s.blackApps));
        s.route("/sdkv3/sdkinit/blackappLog", StandInServer.XYSDK, (path, q) -> record(s, path, q));
        // the forced update: the check, its tips and the file
        s.route("/sdkv3/forcedupdate/checkUpdate", StandInServer.XYSDK, (path, q) -> sealed(s.update));
        s.route("/sdkv3/forcedupdate/getUpdateTips", StandInServer.XYSDK, (path, q) -> sealed(s.updateTips));
        s.route("/download/", StandInServer.PLAIN, (path, q) -> s.updateFile);
    }

    /** The defaults: one black-listed app, no update due (its file and checksum ready), the tips. */
    private static void fill(StandInServer s) {
        s.blackApps.add(Map.of("name", "变速齿轮", "package", "com.example.speedgear"));
        StringBuilder file = new StringBuilder();
        for (int i = 0; file.length() < 32 * 1024; i++) {
            file.append("xy update 14.14 block ").append(i).append('\n');
        }
        s.updateFile = file.toString();
        s.update.put("isUpdate", "0");
        s.update.put("downloadUrl", "https://www.sdkhost.example/download/xy_update.apk");
        s.update.put("fileMd5", Md5Utils.md5(s.updateFile));
        s.updateTips.put("tips", "更新遇到问题？点此联系客服");
        s.updateTips.put("type", "1");
        s.updateTips.put("link", "");
        s.updateTips.put("notice_url", "");
    }

    /** The query's nameless value is the time (10 digits) followed by the sign: its plain text's fields, and etype. */
    private static Map<String, String> signed(Map<String, String> q) throws Exception {
        String value = String.valueOf(q.get(""));
        String time = value.substring(0, 10);
        Map<String, String> fields = StandInServer.parse(CryptoUtils.decrypt(value.substring(10), XYPayCenter.SIGN_KEY, time), false);
        fields.put("etype", q.get("etype"));
        return fields;
    }

    private static String record(StandInServer s, String path, Map<String, String> query) {
        s.reports.computeIfAbsent(path, p -> new CopyOnWriteArrayList<>()).add(query);
        return StandInServer.reply("0", "", null);
    }

    private static String sealed(Object data) throws Exception {
        return StandInServer.reply("0", "", StandInServer.sealed(data, StringUtils.AES_KEY));
    }
}
