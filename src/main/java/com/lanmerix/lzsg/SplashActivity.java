/*
 * Runs the splash screen and a runtime permission check side by side, and starts
 * UnityPlayerNativeActivity only after both have ended. CheckPermission keeps the manifest
 * permissions that also appear in needRequestPermissions and requests any not yet granted; if none
 * remain, it marks the permission side done. onSplashStop marks the splash side done. Each side
 * calls CheckEnterMainActivity, which continues only when both flags are set. A denial leads to a
 * dialog that can ask again, open the settings page and recheck on return, or finish the activity.
 */
package com.lanmerix.lzsg;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.telmeno.GameSplashActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SplashActivity extends GameSplashActivity {
    @Override
    public int getBackgroundColor() {
        return Color.TRANSPARENT;
    }

    /**
     * This is a filter, not a request list: an entry is requested only if the manifest also
     * declares it, so adding one here does nothing unless it is declared too.
     */
    static final String[] needRequestPermissions = new String[]{
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.GET_ACCOUNTS,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.READ_CALL_LOG,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.WRITE_CALL_LOG,
            Manifest.permission.USE_SIP,
            Manifest.permission.PROCESS_OUTGOING_CALLS,
            "com.android.voicemail.permission.ADD_VOICEMAIL",
            Manifest.permission.READ_CALENDAR,
            Manifest.permission.WRITE_CALENDAR,
            Manifest.permission.CAMERA,
            Manifest.permission.BODY_SENSORS,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_SMS,
            Manifest.permission.RECEIVE_WAP_PUSH,
            Manifest.permission.RECEIVE_MMS,
            Manifest.permission.RECEIVE_SMS,
            Manifest.permission.SEND_SMS
    };

    /**
     * CheckPermission fills this static list and getNoGrantedPermission reads it, so it must be
     * filled before that call.
     */
    static List<String> requestPermissions = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CheckPermission();
    }

    /**
     * Because of these two flags, the order in which the sides finish does not matter: whichever
     * side finishes last triggers the launch.
     */
    private boolean permissionEnd = false;

    private boolean splashEnd = false;

    @Override
    public void onSplashStop() {
        splashEnd = true;
        CheckEnterMainActivity();
    }

    private void CheckEnterMainActivity() {
        if (splashEnd && permissionEnd) {
            Log.i("unity", "EnterMainActivity");
            Intent intent = new Intent(this, UnityPlayerNativeActivity.class);
            startActivity(intent);
            // finish() removes the splash from the back stack, so pressing Back in the game does
            // not return here.
            finish();
        }
    }

    /**
     * Returns the entries of requestPermissions that checkSelfPermission does not report as
     * granted. A RuntimeException during the check counts as denied, so that permission is
     * requested rather than skipped.
     */
    public static ArrayList<String> getNoGrantedPermission(Activity activity, boolean isCheckAppOps) {
        ArrayList<String> permissions = new ArrayList<>();

        for (int i = 0; i < requestPermissions.size(); i++) {
            String curPermission = requestPermissions.get(i);
            int permissionCheck = PackageManager.PERMISSION_GRANTED;
            try {
                permissionCheck = ContextCompat.checkSelfPermission(activity, curPermission);
            } catch (RuntimeException e) {
                Log.e("permission", "RuntimeException:" + e.getMessage());
                permissionCheck = PackageManager.PERMISSION_DENIED;
            }
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                Log.i("permission", "getNoGrantedPermission ActivityCompat.checkSelfPermission != PackageManager.PERMISSION_GRANTED:" + curPermission);
                permissions.add(curPermission);
            }
        }

        return permissions;
    }

    public void CheckPermission() {
        PackageInfo packageInfo = null;
        PackageManager pm = getPackageManager();
        try {
            packageInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String[] permissions = packageInfo.requestedPermissions;

        List<String> needRequest = Arrays.asList(needRequestPermissions);

        for (int i = 0; i < permissions.length; i++) {
            String curPermission = permissions[i];
            if (needRequest.contains(curPermission)) {
                requestPermissions.add(curPermission);
            }
        }

        // Before API 23, permissions are granted at install time, so that path goes straight to
        // permissionEnd.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ArrayList<String> needGrantPermission = getNoGrantedPermission(this, false);
            if (needGrantPermission.size() > 0) {
                ActivityCompat.requestPermissions(
                        this,
                        needGrantPermission.toArray(new String[needGrantPermission.size()]),
                        1);
                // Returning here leaves permissionEnd false, and the flow resumes in
                // onRequestPermissionsResult.
                return;
            } else {
                ArrayList<String> disablePermission = getNoGrantedPermission(this, true);
                if (disablePermission.size() > 0) {
                    showMissingPermissionDialog(disablePermission);
                    return;
                }
            }
        }
        permissionEnd = true;
        CheckEnterMainActivity();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        ArrayList<String> needGrantPermissions = new ArrayList<>();
        // Collects every permission the user refused. If grantResults is empty, as when the
        // request is interrupted, nothing is collected and the flow continues as if all were
        // granted.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                needGrantPermissions.add(permissions[i]);
            }
        }
        if (needGrantPermissions.size() > 0) {
            showMissingPermissionDialog(needGrantPermissions);
            return;
        }
        permissionEnd = true;
        CheckEnterMainActivity();
    }

    private void goToAppSetting() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        // Request code 9990 links the settings round trip to onActivityResult, which reruns the
        // whole check because the user may change any permission there.
        startActivityForResult(intent, 9990);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9990) {
            CheckPermission();
        }
    }

    public void showMissingPermissionDialog(final ArrayList<String> missingPermissions) {
        showMessageOKCancel(permissionMissing,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        SplashActivity.this.finish();
                    }
                },
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        String[] permissions = missingPermissions.toArray(new String[missingPermissions.size()]);

                        boolean openSettings = false;
                        for (int i = 0; i < permissions.length; i++) {
                            // shouldShowRequestPermissionRationale returns false after the user
                            // picks "don't ask again", and the system dialog then no longer
                            // appears. A single such permission is enough to send the user to
                            // settings instead of asking again.
                            if (!ActivityCompat.shouldShowRequestPermissionRationale(SplashActivity.this, permissions[i])) {
                                openSettings = true;
                                break;
                            }
                        }

                        if (openSettings) {
                            goToAppSetting();
                        } else {
                            ActivityCompat.requestPermissions(SplashActivity.this, permissions, 1);
                        }
                    }
                });
    }

    String permissionMissing = "请开启游戏运行所需权限";

    /**
     * The positive button carries the cancel label and listener, and the negative button carries
     * the open label and listener. The listeners follow the labels, not the usual button roles.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener cancelListener, DialogInterface.OnClickListener openListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("");
        builder.setMessage(message);
        builder.setPositiveButton("取消", cancelListener);
        builder.setNegativeButton("开启", openListener);
        builder.show();
    }
}
