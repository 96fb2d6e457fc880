/*
 * Checks the plug-in's UI helpers against Robolectric's records of what they did: the next started
 * activity for the browser and share intents, ShadowToast for toasts, and ShadowDialog for message
 * boxes. Each test gets a fresh activity as UnityPlayer.currentActivity, which the helpers use.
 * Message box answers go to one shared listener that appends them to answers in order, so a single
 * list can check a sequence of boxes.
 */
package com.zenbevio.androidplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Browser, toast, message boxes and share. */
@RunWith(RobolectricTestRunner.class)
public class IGGSDKUtilsTest {
    private Activity unity;
    private final List<Boolean> answers = new ArrayList<>();
    private final IGGSDKUtils.MsgBoxReturnListener listener = new IGGSDKUtils.MsgBoxReturnListener() {
        @Override
        public void onComplete(boolean isPositiveButton) {
            answers.add(isPositiveButton);
        }
    };

    @Before
    public void setUp() {
        unity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = unity;
    }

    @Test
    public void openBrowserViewsTheUrl() {
        IGGSDKUtils.OpenBrowser("https://example.com/page");
        Intent intent = shadowOf(unity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://example.com/page"), intent.getData());
    }

    @Test
    public void toastShowsTheTextAndTheNextReplacesIt() {
        IGGSDKUtils.ShowToast("first");
        assertEquals("first", ShadowToast.getTextOfLatestToast());
        IGGSDKUtils.ShowToast("second");
        assertEquals("second", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Clicks the button, then runs the main looper, so the listener call and the dismissal the
     * click posts have happened before the caller asserts. PublisherSdkTest reuses it for the
     * store confirmation.
     */
    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void twoButtonBoxAnswersTrueAndFalse() {
        IGGSDKUtils.ShowMsgBox("Quit?", "Game", "Yes", "No", listener);
        // getLatestDialog returns the dialog shown most recently, so each box is fetched right
        // after the call that showed it.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ShadowAlertDialog shadow = shadowOf(dialog);
        assertEquals("Game", shadow.getTitle());
        assertEquals("Quit?", shadow.getMessage());
        // The positive button must report true and close the box.
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertFalse(dialog.isShowing());

        IGGSDKUtils.ShowMsgBox("Quit?", "Game", "Yes", "No", listener);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button must report false; answers then holds both answers in order.
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        assertEquals(List.of(true, false), answers);
    }

    @Test
    public void oneButtonBoxAnswersTrue() {
        // The four-argument overload takes a single label, which must become the positive button
        // and answer true.
        IGGSDKUtils.ShowMsgBox("Saved", "Game", "OK", listener);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Saved", shadowOf(dialog).getMessage());
        assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of(true), answers);
    }

    private Intent sharedIntent() {
        // Sharing is expected to go through a chooser wrapping the ACTION_SEND intent.
        // getNextStartedActivity removes what it returns, so each call takes the next share.
        Intent chooser = shadowOf(unity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Subject", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Body", send.getStringExtra(Intent.EXTRA_TEXT));
        return send;
    }

    @Test
    public void shareTextOrImage() throws Exception {
        // An empty image path means text only: a plain text type and no stream extra.
        IGGSDKUtils.ShareMore("Subject", "Body", "");
        Intent send = sharedIntent();
        assertEquals("text/plain", send.getType());
        assertNull(send.getParcelableExtra(Intent.EXTRA_STREAM));

        // The file is created so the path names an existing file in the app's cache directory;
        // only the resulting URI is checked, never the file's contents.
        File image = new File(unity.getCacheDir(), "shot.png");
        image.createNewFile();
        IGGSDKUtils.ShareMore("Subject", "Body", image.getPath());
        send = sharedIntent();
        assertEquals("image/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image must go out as a content URI under the app's file provider authority, not as a
        // raw file path.
        assertEquals("content", uri.getScheme());
        assertEquals("com.zenbevio.androidplugin.fileprovider", uri.getAuthority());
    }
}
