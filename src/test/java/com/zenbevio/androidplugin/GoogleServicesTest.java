/*
 * Drives the plug-in's Google flows under Robolectric, with UnityPlayer.currentActivity set to a
 * plain activity and one "com.google" account in the shadow AccountManager. The availability test
 * runs the check before and after the services package is installed and expects the listener to
 * see false, then true. The token tests walk the chain by hand: FetchGoogleToken starts the login
 * activity, which starts the account picker; the picked name goes to a token activity whose worker
 * thread asks GoogleAuthUtil for the token; that activity's result is handed back to the login
 * activity, which reports (ok, token) to the callback. Robolectric delivers no activity results
 * itself, so each hop is built from the recorded intent and answered with receiveResult.
 */
package com.zenbevio.androidplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The Play services check and the Google token flow. */
@RunWith(RobolectricTestRunner.class)
public class GoogleServicesTest {
    /**
     * Tokens are stored under this string as the auth token type, and GoogleAuthUtil.getToken
     * reads them back with peekAuthToken under the scope it is given. It therefore has to equal
     * the scope FetchGoogleToken asks for; otherwise a preset token goes unseen and the flow asks
     * for consent instead.
     */
    private static final String SCOPE = "oauth2:https://www.googleapis.com/auth/userinfo.profile"
            + " https://www.googleapis.com/auth/userinfo.email";
    /**
     * The type must be GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE, because getToken only searches accounts
     * of that type.
     */
    private final Account account = new Account("player@example.com", "com.google");
    /**
     * Collects callback values in call order: Booleans from the availability listener, or an ok
     * flag followed by the token string from FetchGoogleToken.
     */
    private final List<Object> results = new ArrayList<>();
    private Activity unity;
    private AccountManager accounts;

    @Before
    public void setUp() {
        unity = Robolectric.buildActivity(Activity.class).setup().get();
        // The plug-in's statics take their activity from this field, so it is set before any of
        // them runs.
        UnityPlayer.currentActivity = unity;
        accounts = AccountManager.get(unity);
        // Each test starts from one account that holds no tokens; a test sets a token only when it
        // wants getToken to succeed without consent.
        shadowOf(accounts).addAccount(account);
    }

    @Test
    public void playServicesCheckFollowsTheInstalledPackage() {
        OSUtils.SetGoogleApiEnableListener(init -> results.add(init));
        // Without the com.google.android.gms package, GoogleApiAvailability answers
        // SERVICE_MISSING, so this first check is expected to report false.
        OSUtils.GoogleApiAvailabilityEnable();
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(unity.getPackageManager()).installPackage(gms);
        OSUtils.GoogleApiAvailabilityEnable();
        // The listener's answers are compared only after the main looper has run whatever the two
        // checks posted to it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(false, true), results);
    }

    /** FetchGoogleToken up to the account picker, answered with the given result, after a rotation if asked. */
    private SwitchsToGmailLoginActivity pick(int resultCode, boolean rotate) {
        // Each callback adds two entries, so one finished flow leaves exactly [ok, token] in
        // results.
        IGGSDKUtils.FetchGoogleToken((ok, token) -> {
            results.add(ok);
            results.add(token);
        });
        // The intent FetchGoogleToken started for result from the Unity activity is used to build
        // the login activity, as Android would.
        Intent start = shadowOf(unity).getNextStartedActivityForResult().intent;
        ActivityController<SwitchsToGmailLoginActivity> controller =
                Robolectric.buildActivity(SwitchsToGmailLoginActivity.class, start).setup();
        // The login activity starts the picker during setup; this intent is kept so the answer can
        // be matched to it, even after recreation.
        Intent picker = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        if (rotate) {
            // recreate destroys and rebuilds the activity, so the result below reaches a fresh
            // instance, as after a rotation while the picker is open.
            controller.recreate();
        }
        SwitchsToGmailLoginActivity login = controller.get();
        // The reply carries the account name under KEY_ACCOUNT_NAME, as Android's chooser does. A
        // cancelled reply carries it too, so the login activity is expected to go by the result
        // code alone.
        shadowOf(login).receiveResult(picker, resultCode, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, account.name));
        return login;
    }

    /** Waits for the token activity's worker thread to finish it or to ask for consent. */
    private static ShadowActivity.IntentForResult await(GoogleAccountTokenActivity tokens) throws InterruptedException {
        // Five hundred tries, 10 ms apart, give the worker thread about five seconds.
        for (int i = 0; i < 500; i++) {
            // getNextStartedActivityForResult removes what it returns, so a later await on the
            // same activity sees only requests started after this one.
            ShadowActivity.IntentForResult consent = shadowOf(tokens).getNextStartedActivityForResult();
            // A consent request is returned even if the activity is also finishing; null together
            // with finishing means it ended without asking.
            if (consent != null || tokens.isFinishing()) {
                return consent;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("token activity neither finished nor asked for consent");
    }

    private void hand(SwitchsToGmailLoginActivity login, Intent start, GoogleAccountTokenActivity tokens) {
        // Copies the token activity's result code and data into the login activity, as Android
        // would deliver them to onActivityResult for the start intent.
        shadowOf(login).receiveResult(start, shadowOf(tokens).getResultCode(), shadowOf(tokens).getResultIntent());
        // The report to the Unity callback may be posted to the main looper, so the looper is run
        // before results are read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pickedAccountWithTokenGivesTheToken() throws Exception {
        // With a token already held for SCOPE, getToken returns it at once and no consent is asked
        // for.
        accounts.setAuthToken(account, SCOPE, "token-1");
        SwitchsToGmailLoginActivity login = pick(Activity.RESULT_OK, false);
        Intent start = shadowOf(login).getNextStartedActivityForResult().intent;
        // The token activity learns the picked account from the "account" extra.
        assertEquals(account.name, start.getStringExtra("account"));
        GoogleAccountTokenActivity tokens = Robolectric.buildActivity(GoogleAccountTokenActivity.class, start).setup().get();
        // The return value goes unchecked here; with a token held, the worker is expected to
        // finish without asking.
        await(tokens);
        hand(login, start, tokens);
        assertEquals(List.of(true, "token-1"), results);
        assertTrue(login.isFinishing());
    }

    @Test
    public void cancelledPickAfterRotationOrTokenErrorGivesFalse() throws Exception {
        // Cancelling after a rotation must end the flow without starting the token activity.
        SwitchsToGmailLoginActivity login = pick(Activity.RESULT_CANCELED, true);
        assertNull(shadowOf(login).getNextStartedActivityForResult());
        // Every dialog shown along the way must have been dismissed by the time the flow ends.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
        // A failure reports false with an empty string, not a null token.
        assertEquals(List.of(false, ""), results);
        assertTrue(login.isFinishing());

        // Clearing is needed because the second pick adds to the same list.
        results.clear();
        login = pick(Activity.RESULT_OK, false);
        Intent start = shadowOf(login).getNextStartedActivityForResult().intent;
        // With the account removed after picking, getToken finds no match and throws
        // AuthenticatorException, a failure that carries no consent intent.
        accounts.removeAccountExplicitly(account);
        GoogleAccountTokenActivity tokens = Robolectric.buildActivity(GoogleAccountTokenActivity.class, start).setup().get();
        // Null here means the worker finished the activity without asking for consent.
        assertNull(await(tokens));
        hand(login, start, tokens);
        assertEquals(List.of(false, ""), results);
    }

    @Test
    public void consentIsAskedThenCancelledOrGranted() throws Exception {
        // No token is set, so getToken throws UserRecoverableAuthException and the token activity
        // is expected to start its consent intent.
        SwitchsToGmailLoginActivity login = pick(Activity.RESULT_OK, false);
        Intent start = shadowOf(login).getNextStartedActivityForResult().intent;

        GoogleAccountTokenActivity refused = Robolectric.buildActivity(GoogleAccountTokenActivity.class, start).setup().get();
        ShadowActivity.IntentForResult consent = await(refused);
        assertEquals(GoogleAccountTokenActivity.REQUEST_AUTHORIZATION, consent.requestCode);
        // Refusing consent must finish the token activity at once, with no second attempt.
        shadowOf(refused).receiveResult(consent.intent, Activity.RESULT_CANCELED, null);
        assertTrue(refused.isFinishing());
        hand(login, start, refused);
        assertEquals(List.of(false, ""), results);

        results.clear();
        login = pick(Activity.RESULT_OK, false);
        start = shadowOf(login).getNextStartedActivityForResult().intent;
        GoogleAccountTokenActivity granted = Robolectric.buildActivity(GoogleAccountTokenActivity.class, start).setup().get();
        consent = await(granted);
        // The token is stored before consent is granted, so the retry that follows RESULT_OK finds
        // it.
        accounts.setAuthToken(account, SCOPE, "token-2");
        shadowOf(granted).receiveResult(consent.intent, Activity.RESULT_OK, null);
        // Null means the retry finished the activity instead of asking for consent again.
        assertNull(await(granted));
        hand(login, start, granted);
        assertEquals(List.of(true, "token-2"), results);
    }
}
