/*
 * requestPermission either calls back at once or adds a RequestFragment holding the permission,
 * code and callback. The fragment asks in its onCreate, removes itself when the answer arrives,
 * and then reports. request adapts a PermissionCallback to the AccountListCallback used inside.
 * Success carries the permission name, and a denial reports -1 with that name as the message.
 */
package com.xy.common.xysdk.util;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import com.xy.common.xysdk.Interface.AccountListCallback;
import com.xy.common.xysdk.Interface.PermissionCallback;

/**
 * Asks for one runtime permission and reports the answer through the callback: at once when it is
 * already held, otherwise from a headless fragment that receives the result itself (the calling
 * activities do not forward onRequestPermissionsResult here).
 */
public class PermissionRequester {

    private static final PermissionRequester INSTANCE = new PermissionRequester();

    public static PermissionRequester getInstance() {
        return INSTANCE;
    }

    public void requestPermission(Activity activity, String permission, int requestCode, AccountListCallback callback) {
        // Below API 23, or when the permission is already granted, the callback runs before this
        // method returns and no fragment is made.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            callback.onSuccess(permission);
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.permission = permission;
        fragment.requestCode = requestCode;
        fragment.callback = callback;
        // The commit is asynchronous, so the system dialog appears after this method returns.
        // commitAllowingStateLoss lets the add go through even after the activity saved its state.
        activity.getFragmentManager().beginTransaction().add(fragment, "xy_permission_" + requestCode).commitAllowingStateLoss();
    }

    public void request(Activity activity, String permission, int requestCode, final PermissionCallback callback) {
        requestPermission(activity, permission, requestCode, new AccountListCallback() {
            @Override
            public void onSuccess(String result) {
                callback.onSuccess(result);
            }

            @Override
            public void onFail(int code, String msg) {
                // Code and message pass through unchanged, e.g. (-1, permission name) for a
                // denial.
                callback.onFailure(code, msg);
            }
        });
    }

    public void onPermissionDenied(Activity activity) {
        // Only shows a long toast.
        Toast.makeText(activity, "缺少权限，请前往设置中开启", Toast.LENGTH_LONG).show();
    }

    public static class RequestFragment extends Fragment {

        String permission;

        int requestCode;

        /**
         * These are plain fields, not arguments, so a fragment re-created by the system comes back
         * with all three unset. onCreate detects that case by the null callback.
         */
        AccountListCallback callback;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (callback == null) {
                // Re-created by the system after the process was restored: nobody waits for it.
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            // Fragment.requestPermissions routes the answer to this fragment's
            // onRequestPermissionsResult instead of the activity's.
            requestPermissions(new String[]{permission}, requestCode);
        }

        @Override
        public void onRequestPermissionsResult(int code, String[] permissions, int[] grantResults) {
            // The fragment removes itself before reporting, so each fragment serves exactly one
            // request.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            // An empty grantResults, which means the request was interrupted, counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                callback.onSuccess(permission);
            } else {
                callback.onFail(-1, permission);
            }
        }
    }
}
