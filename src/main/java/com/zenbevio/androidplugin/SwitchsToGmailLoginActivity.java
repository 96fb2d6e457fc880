/*
 * Runs the Google token flow for Unity. FetchToken stores the listener statically and launches
 * this activity from Unity's activity. onCreate shows a progress dialog and opens the account
 * picker. The picked account name is passed to GoogleAccountTokenActivity, and that activity's
 * result is forwarded to the listener. The listener receives (true, token) only when the result
 * code is REQ_GOOGLE_ACCOUNT_TOKEN_RESULT; every other outcome gives (false, "").
 */
package com.zenbevio.androidplugin;

import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.AccountPicker;
import com.unity3d.player.UnityPlayer;

public class SwitchsToGmailLoginActivity extends FragmentActivity {
    public static final String TAG = "SwitchsToLoginDemoActivity";
    /**
     * These two codes let onActivityResult tell the picker's result from the token activity's
     * result.
     */
    public static final int REQ_SELECT_GOOGLE_ACCOUNT_REQUIRED = 55665;
    public static final int REQ_GET_GOOGLE_ACCOUNT_TOKEN_REQUIRED = 55666;

    public static final int REQ_BIND_EMAIL_ACCOUNT_REQUIRED = 55669;
    public static final int REQ_GET_TEST_REQUIRED = 55668;
    public static final int REQ_BIND_PHONE_ACCOUNT_REQUIRED = 55670;
    public static final int REQ_BIND_CHANGE_PHONE_ACCOUNT_REQUIRED = 55672;

    public static final int REQ_SWITCH_ACCOUNT_LOGIN_REQUIRED = 55667;
    /**
     * Custom success code, distinct from RESULT_OK (-1) and RESULT_CANCELED (0), set by
     * GoogleAccountTokenActivity when a token is found.
     */
    public static final int REQ_GOOGLE_ACCOUNT_TOKEN_RESULT = 3;
    public static final int REQ_SWITCH_ACCOUNT_LOGIN_RESULT = 4;

    private ProgressDialog progressDialog;
    /**
     * Static so that FetchToken can hand it over before any instance exists; a second FetchToken
     * replaces the earlier listener.
     */
    private static IGGSDKUtils.TokenListener mTokenListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Covers the wait for the picker; dismissed when the picker result arrives or on destroy.
        progressDialog = new ProgressDialog(this);
        if (savedInstanceState != null) {
            // Recreated, e.g. on rotation: the picker started before is still open and answers here.
            return;
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        String[] types = new String[1];
        types[0] = GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE;
        // Limits the picker to Google accounts; false is the alwaysPromptForAccount flag.
        final Intent accountSelection = AccountPicker.newChooseAccountIntent(
                null, null, types, false, null, null, null, null);
        startActivityForResult(accountSelection, REQ_SELECT_GOOGLE_ACCOUNT_REQUIRED);
    }

    @Override
    protected void onDestroy() {
        // The dialog may already have been dismissed at 718, so this checks before dismissing
        // again.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * The outcome reaches the caller only through mTokenListener, because this activity never
     * calls setResult.
     */
    public static void FetchToken(IGGSDKUtils.TokenListener tokenlistener){
        mTokenListener = tokenlistener;
        Intent intent = new Intent();
        intent.setClass(UnityPlayer.currentActivity, SwitchsToGmailLoginActivity.class);
        UnityPlayer.currentActivity.startActivityForResult(intent, 0);
    }

    @SuppressLint("LongLogTag")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(TAG, "onActivityResult====" + requestCode + "=====" + resultCode);
        if (requestCode == REQ_SELECT_GOOGLE_ACCOUNT_REQUIRED) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // The account name is read from data only on RESULT_OK; a cancel finishes and reports
            // failure.
            if (resultCode == RESULT_OK) {
                Log.e(TAG, "onActivityResult bind accountName=>" + data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME));
                Intent intent = new Intent();
                intent.setClass(this, GoogleAccountTokenActivity.class);
                intent.putExtra("account", data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME));
                startActivityForResult(intent, REQ_GET_GOOGLE_ACCOUNT_TOKEN_REQUIRED);
            } else {
                // finish only schedules the teardown, so the listener call that follows still runs
                // within this callback on the UI thread.
                finish();
                if(mTokenListener !=null){
                    mTokenListener.onComplete(false,"");
                }
            }
        } else if (requestCode == REQ_GET_GOOGLE_ACCOUNT_TOKEN_REQUIRED) {
            // Any other code, including RESULT_CANCELED when the token activity finishes with no
            // result, is reported as failure.
            if (resultCode == REQ_GOOGLE_ACCOUNT_TOKEN_RESULT) {
                String token = data.getStringExtra("token");
                Log.e(TAG, "Google TOKEN received");
                if(mTokenListener!=null){
                    mTokenListener.onComplete(true,token);
                }
                finish();
            } else {
                if (mTokenListener != null) {
                    mTokenListener.onComplete(false,"");
                }
                finish();
            }
        }
    }
}
