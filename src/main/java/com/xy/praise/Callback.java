/*
 * Result callback for the praise calls: a Bundle on success, a code and message on failure.
 */
package com.xy.praise;

import android.os.Bundle;

/**
 * Result of the praise calls: "CHANNEL_URL" / "SUBMIT_IMAGE" / "GET_GIFT" in the bundle.
 */
public interface Callback {
    void onSuccess(Bundle bundle);

    void onFail(int code, String msg);
}
