/*
 * Normalises the theme name and copies that one string into every static theme and channel field
 * of ChannelConfig2 and XYChannel. Screens and asset loading then read one consistent skin. The
 * fields are static, so the last call wins for the whole process.
 */
package com.xy.common.xysdk.util;

import android.content.Context;
import android.text.TextUtils;

import com.xy.common.xysdk.ChannelConfig2;
import com.xy.common.xysdk.XYChannel;

/**
 * Selects the skin: its name is the asset folder the images are read from ("xy3default" when the
 * server names none) and the channel name the screens test ("liuyan", "lzzxgame", ...).
 */
public class ThemeManager {

    public static void applyTheme(Context context, String themeName) {
        String theme = TextUtils.isEmpty(themeName) ? "xy3default" : themeName;
        // The directory keeps a trailing slash, so an empty name gives "xy3default/".
        ChannelConfig2.themeDir = theme + "/";
        ChannelConfig2.channel = theme;
        ChannelConfig2.channelName = theme;
        ChannelConfig2.channelNames = theme;
        ChannelConfig2.channels = theme;
        XYChannel.channelName = theme;
        Logger.debug("applyTheme " + theme);
    }
}
