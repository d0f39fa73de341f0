/*
 * Plain holder for one grid cell: icon resource id, title, asset icon name and tag.
 */
package com.xy.common.xysdk;

/**
 * 用户中心的一个格子
 */
public class UserCenterItem {

    public int iconResId;

    public String title;

    /**
     * assets 中的图标文件名
     */
    public String iconName;

    public int tag;
}
