/*
 * Fetches an OAuth2 token for the profile and email scopes for the account named in the "account"
 * extra, and returns it to the caller. The fetch runs on a worker thread. On success, the token is
 * set as the "token" extra with result code REQ_GOOGLE_ACCOUNT_TOKEN_RESULT. When the user must
 * first grant access, the recovery intent is launched and the fetch is retried if it returns
 * RESULT_OK. Other failures finish with no result.
 */
package com.zenbevio.androidplugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;

public class GoogleAccountTokenActivity extends Activity {
    private static final String TAG = "getGooleAccountToken";
    /**
     * Read once in onCreate and reused when onActivityResult retries the fetch.
     */
    String emailSelected;
    public static final int REQUEST_AUTHORIZATION = 2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        emailSelected = getIntent().getStringExtra("account");
        Log.e(TAG, "emailSelected" + emailSelected);
        getGooleAccountToken();
    }

    private void getGooleAccountToken() {
        // GoogleAuthUtil.getToken blocks on the network, so it runs off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String token = null;
                Log.e(TAG, "getGooleAccountToken");

                try {
                    Log.i(TAG, "email:" + emailSelected);
                    token = GoogleAuthUtil.getToken(GoogleAccountTokenActivity.this, emailSelected,
                            "oauth2:https://www.googleapis.com/auth/userinfo.profile https://www.googleapis.com/auth/userinfo.email");

                    // The token is dropped from the local cache right after it is fetched, but the
                    // string in hand is still returned, so the next getToken call does not reuse
                    // this one.
                    Log.i(TAG, "get google play account token");
                    //invalidateToken
                    GoogleAuthUtil.invalidateToken(GoogleAccountTokenActivity.this, token);
                    Log.i(TAG, "GoogleAuthUtil.invalidateToken");
                } catch (final UserRecoverableAuthException e) {//The user has to grant access first; the exception is thrown before a token is obtained.
                    Intent recover = e.getIntent();
                    // The activity stays open; the outcome of the consent screen arrives in
                    // onActivityResult with REQUEST_AUTHORIZATION.
                    startActivityForResult(recover, REQUEST_AUTHORIZATION);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    // Other failures finish with no result set, which the caller treats as failure.
                    finish();
                    return;
                }
                Log.e(TAG, "GoogleAuthUtil.getGooleAccountToken");
                // A null or empty token shows a toast and finishes with no result, which the
                // caller's code check at 733 reports as failure.
                if (!TextUtils.isEmpty(token)) {
                    Intent intent = new Intent();
                    intent.putExtra("token", token);
                    // Uses the caller's custom code 3 rather than RESULT_OK, because that is the
                    // value SwitchsToGmailLoginActivity tests for.
                    setResult(SwitchsToGmailLoginActivity.REQ_GOOGLE_ACCOUNT_TOKEN_RESULT, intent);
                    finish();
                } else {
                    showToast("Get Goole Account Token Fail.");
                    finish();
                }
            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(TAG, "onActivityResult====" + requestCode + "=====" +resultCode);
        //这个是按返回出现异常后的选择
        if (requestCode == REQUEST_AUTHORIZATION) {
            // RESULT_OK restarts the whole fetch on a new thread and RESULT_CANCELED finishes; any
            // other result code does neither.
            if(resultCode==RESULT_OK){
                getGooleAccountToken();
            }

            if(resultCode== RESULT_CANCELED){
                finish();
            }
        }
    }

    private Toast toast = null;

    private void showToast(final String message) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Runs through runOnUiThread because the worker thread calls it; reusing one Toast
                // replaces its text instead of stacking toasts.
                if (toast == null) {
                    toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
                } else {
                    toast.setText(message);
                }
                toast.show();
            }
        });
    }
}
