/*
 * Update tip text, its type, and the two URLs the type chooses between.
 */
package com.xy.common.xysdk.data;

/**
 * 更新提示：type "2" 打开 link，"3" 打开 notice_url
 */
public class UpdateTipsData {

    public String tips;

    public String type;

    public String link;

    public String notice_url;
}
