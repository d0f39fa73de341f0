// Stand-in for the NetEase QuickLogin auth-page login listener.
package com.netease.nis.quicklogin.listener;

import android.widget.Button;
import android.widget.TextView;

public abstract class LoginListener {
    /** Login tapped with the privacy box unticked; true = handled. */
    public boolean onDisagreePrivacy(TextView protocolName, Button loginBtn) {
        return false;
    }
}
