/*
 * Checks store rating and push handling through the plug-in and the publisher SDK classes.
 * QueryAppStoreStarRating takes a store name and whether to confirm first; IGGAppRating maps the
 * name to a store package and fails unless that package is installed, which the tests arrange with
 * install. An opened store shows up as the next started activity and a confirmation as the latest
 * dialog. The push test starts the plug-in's messaging service with a message extra and reads the
 * posted notification back from the shadow NotificationManager.
 */
package com.zenbevio.androidplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Store rating and push notifications. */
@RunWith(RobolectricTestRunner.class)
public class PublisherSdkTest {
    private Activity unity;

    @Before
    public void setUp() {
        unity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = unity;
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Lets getPackageInfo find the store app, which IGGAppRating requires before it hands out
        // a store.
        shadowOf(unity.getPackageManager()).installPackage(info);
    }

    private void assertStoreOpened(String storePackage) {
        Intent intent = shadowOf(unity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The store is opened on this app's own page, addressed with the market scheme and aimed
        // at the store app by its package.
        assertEquals("market://details?id=" + unity.getPackageName(), intent.getDataString());
        assertEquals(storePackage, intent.getPackage());
    }

    @Test
    public void defaultStoreOpensDirectly() {
        install("com.android.vending");
        // false asks for no confirmation, so the store opens at once.
        OSUtils.QueryAppStoreStarRating("default", false);
        assertStoreOpened("com.android.vending");
    }

    @Test
    public void taptapOpensAfterConfirmation() {
        install("com.taptap");
        OSUtils.QueryAppStoreStarRating("taptap", true);
        // With confirmation asked for, nothing starts until the dialog's positive button is
        // pressed.
        assertNull(shadowOf(unity).getNextStartedActivity());
        IGGSDKUtilsTest.click((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertStoreOpened("com.taptap");
    }

    @Test
    public void missingOrUnknownStoreOpensNothing() {
        // No store app is installed in this test, so even the default store fails its lookup and
        // no confirmation dialog appears; "other" matches no store name at all.
        OSUtils.QueryAppStoreStarRating("default", true);
        OSUtils.QueryAppStoreStarRating("taptap", false);
        OSUtils.QueryAppStoreStarRating("other", false);
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(unity).getNextStartedActivity());
    }

    @Test
    public void pushMessagePostsNotification() {
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(unity.getPackageName());
        // Fails unless the manifest registers a service for this action in the app's own package.
        assertNotNull(unity.getPackageManager().resolveService(push, 0));
        // startCommand runs onStartCommand with the message extra, which IGGFCMMessagingService
        // passes to the app's push handler.
        Robolectric.buildService(FirebaseMessagingService.class, push.putExtra("message", "Your fleet is back"))
                .create().startCommand(0, 1);

        NotificationManager manager = (NotificationManager) unity.getSystemService(Context.NOTIFICATION_SERVICE);
        // One message must give exactly one notification.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(R.drawable.app_icon, notification.getSmallIcon().getResId());
        assertEquals(unity.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your fleet is back", notification.extras.getString(Notification.EXTRA_TEXT));
    }
}
