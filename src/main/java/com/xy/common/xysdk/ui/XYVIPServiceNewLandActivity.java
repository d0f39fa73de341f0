package com.xy.common.xysdk.ui;

/**
 * The landscape VIP customer-service page: the same page, declared landscape in the manifest.
 */
public class XYVIPServiceNewLandActivity extends XYVIPServiceNew {
}
