/*
 * Shared base for this app's screens: it pads the content view by the system bar insets, turns a
 * runtime permission request into a single allow/deny callback, and owns one loading dialog that
 * screens show and hide. checkPermission either returns true at once or starts a request or an
 * explanation popup and returns false, after which the outcome of a request arrives through the
 * final onRequestPermissionsResult override and is passed to the boolean hook that subclasses
 * override. The loading dialog's cancel events go through this activity's onCancel to the listener
 * given in the latest showLoadingDialog call.
 */
package com.miratia.drawingboard.library.common;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.miratia.drawingboard.R;
import com.miratia.drawingboard.library.common.popup.AlertPopup;
import com.miratia.drawingboard.library.common.popup.LoadingDialog;
import com.miratia.drawingboard.library.drawingtool.utils.ToastManager;
import com.miratia.drawingboard.menu.main.activity.MainActivity;

public abstract class BaseActivity extends Activity implements OnCancelListener {
    private static final int REQUEST_CODE_PERMISSION = 500;

    private LoadingDialog mLoadingDialog;
    private OnCancelListener mCancelListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (this instanceof MainActivity) {
            registerErrorHandlerForDebuging();
        }

        // pad the content view by the system bar insets
        WindowCompat.setDecorFitsSystemWindows(getWindow(), true);
        ViewCompat.setOnApplyWindowInsetsListener( findViewById(android.R.id.content), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            // Returning the insets unchanged lets child views still see and handle them after the
            // padding has been applied.
            return insets;
        });
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode,
                                                 String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Other request codes are left to the superclass, so subclasses using their own codes
        // never reach the boolean hook.
        if (requestCode == REQUEST_CODE_PERMISSION) {
            // An empty result array means the request was interrupted, so it counts as denied;
            // otherwise one denial is enough, e.g. {GRANTED, DENIED} gives false.
            boolean allow = (grantResults.length > 0);
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    allow = false;
                    break;
                }
            }

            onRequestPermissionsResult(allow);
        }
    }

    /**
     * Returns true only when every permission is already granted, or always below API 23 where no
     * runtime check is made; an empty array also gives true. At the first missing permission it
     * either shows the explanation popup or asks the system, then returns false, so callers must
     * wait for onRequestPermissionsResult(boolean) or for the settings screen instead of going on.
     */
    protected boolean checkPermission(final String[] requestPermissions) {
        if (requestPermissions == null) {
            throw new IllegalArgumentException();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : requestPermissions) {
                if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    // Whether to explain first, and which message to show, is decided by the first
                    // permission in the array, not by the missing one found in the loop.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, requestPermissions[0])) {
                        AlertPopup popup = new AlertPopup(this);

                        switch (requestPermissions[0]) {
                            case Manifest.permission.READ_EXTERNAL_STORAGE:
                                popup.setMessage(R.string.not_allowed_permission_read_write_external_storage);
                                break;
                        }

                        popup.setOnCancelListener(new OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                switch (requestPermissions[0]) {
                                    case Manifest.permission.READ_EXTERNAL_STORAGE:
                                        ToastManager.getInstance(BaseActivity.this).show(
                                                R.string.not_allowed_permission_read_write_external_storage_toast);
                                        break;
                                }

                                // Cancelling the explanation closes the screen, since it cannot
                                // work without the permission.
                                finish();
                            }
                        });

                        popup.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 앱정보로 연결될 Intent를 생성한다.
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                                // The settings screen is opened with the same request code used
                                // for the permission request itself.
                                startActivityForResult(intent, REQUEST_CODE_PERMISSION);
                            }
                        });

                        popup.show();
                    } else {
                        // Lets the system dialog ask for the whole array at once; the answer comes
                        // back in the final override above with this code.
                        ActivityCompat.requestPermissions(this, requestPermissions, REQUEST_CODE_PERMISSION);
                    }

                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Hook for subclasses; allow is true only if every requested permission was granted.
     */
    protected void onRequestPermissionsResult(boolean allow) {

    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // With no listener registered, a cancel does nothing here beyond what the dialog itself
        // does.
        if (mCancelListener != null) {
            mCancelListener.onCancel(dialog);
        }
    }

    /**
     * One dialog is created lazily and reused for the life of the activity. Each call replaces the
     * cancel listener, even with null, and the show is skipped when the dialog is already up, so
     * repeated calls never stack dialogs.
     */
    protected void showLoadingDialog(OnCancelListener cancelListener) {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        }

        mCancelListener = cancelListener;
        mLoadingDialog.setOnCancelListener(this);
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    protected void hideLoadingDialog() {
        // Does nothing if the dialog was never created.
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }


    private void registerErrorHandlerForDebuging() {
    }
}
