/*
 * A list of login gifts, each carrying only a type string.
 */
package com.xy.common.xysdk.data;

import java.util.List;

/**
 * 登录礼包
 */
public class LoginGift {

    public List<MLoginGift> list;

    public static class MLoginGift {

        public String type;
    }
}
