// Stand-in for the SDK server's SMS sends: a random 6-digit code per phone, logged; tests read smsCodes / verifyIds.
package com.xy.standin;

import com.xy.common.xysdk.util.StringUtils;

import java.util.Map;
import java.util.Random;
import java.util.UUID;

final class SmsPaths {

    private static final Random RANDOM = new Random();

    static void add(StandInServer s) {
        // BaseControlActivity.sendVerifyCode (type 1 phone login, 2 password, 4 bind): the send's verifyId
        s.route("/sdkv3/account/sendSmsCode", StandInServer.XYSDK, (path, q) -> {
            String mobile = q.get("mobile");
            if (mobile == null || !mobile.matches("1\\d{10}")) {
                return StandInServer.reply("1", "手机号格式错误", null);
            }
            return StandInServer.reply("0", "验证码已发送",
                    StandInServer.sealed(Map.of("verifyId", send(s, mobile)), StringUtils.AES_KEY));
        });
    }

    /** A new code for mobile (logged); its verifyId, which replaces the phone's earlier ones. */
    static String send(StandInServer s, String mobile) {
        String code = String.valueOf(100000 + RANDOM.nextInt(900000));
        String verifyId = UUID.randomUUID().toString().replace("-", "");
        s.verifyIds.values().remove(mobile);
        s.verifyIds.put(verifyId, mobile);
        s.smsCodes.put(mobile, code);
        System.out.println("stand-in SMS to " + mobile + ": " + code);
        return verifyId;
    }

    /** Whether code is the last one sent to mobile; a right code is used up. */
    static boolean check(StandInServer s, String mobile, String code) {
        return mobile != null && code != null && s.smsCodes.remove(mobile, code);
    }
}
