/*
 * Static entry points for Unity: they start the Google token flow, open URLs, show toasts and one-
 * or two-button dialogs, and launch a share chooser. Each one acts on UnityPlayer.currentActivity.
 * Dialog outcomes come back through MsgBoxReturnListener, and token outcomes through
 * TokenListener, which SwitchsToGmailLoginActivity calls.
 */
package com.zenbevio.androidplugin;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.io.File;

public class IGGSDKUtils {
    /**
     * Receives true for the positive or single button and false for the negative button.
     */
    public interface MsgBoxReturnListener{
        public void onComplete(boolean isPositiveButton);
    }
    public interface TokenListener{
        /**
         * Called with (false, "") on every failure path and (true, token) only on success.
         */
        void onComplete(boolean isSucceed,String token);
    }

    public static void FetchGoogleToken(TokenListener _tokenListener){
        // Returns at once; the listener fires later, when the launched activity gets its results.
        SwitchsToGmailLoginActivity.FetchToken(_tokenListener);
    }

    public static void OpenBrowser(String url){
        Uri uri = Uri.parse(url);
        // Throws ActivityNotFoundException if no app handles the URI.
        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
        UnityPlayer.currentActivity.startActivity(intent);
    }

    /**
     * One shared toast, so rapid calls update the same toast rather than queueing new ones.
     */
    private static Toast toast = null;

    public static void ShowToast(final String Msg) {
        // Posted to the UI thread so callers on Unity's thread can use it.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (toast == null) {
                    toast = Toast.makeText(UnityPlayer.currentActivity, Msg, Toast.LENGTH_SHORT);
                } else {
                    toast.setText(Msg);
                }
                toast.show();
            }
        });
    }

    /**
     * The dialog is cancelable, and closing it with back or an outside touch runs neither button
     * listener, so cb is not called in that case.
     */
    public static void ShowMsgBox(String msg, String title, String positiveButton, String negativeButton,final MsgBoxReturnListener cb){
        Dialog dialog = createConfirmDialog(UnityPlayer.currentActivity, title, msg, positiveButton, negativeButton
                , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                        cb.onComplete(true);
                    }
                }, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        cb.onComplete(false);
                    }
                }, NO_ICON);
        dialog.show();
    }

    /**
     * Single-button variant; its only button reports true.
     */
    public static void ShowMsgBox(String msg,String title,String buttonText,MsgBoxReturnListener cb){
        Dialog singleBtnDialog = createMessageDialog(UnityPlayer.currentActivity,title,msg,buttonText,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                cb.onComplete(true);
            }
        });
        singleBtnDialog.show();
    }

    /**
     * Sentinel checked at 286 so that setIcon is skipped when no icon is wanted.
     */
    public static final int NO_ICON = -1;

    /**
     * Construction of the two-button prompt dialog
     * @param context
     *
     * @param title
     * @param message
     * @param positiveText
     * @param negativeText
     * @param positiveListener
     * @param negativeListener
     * @param iconId icon resource, or NO_ICON for none
     * @return
     */
    public static Dialog createConfirmDialog(Context context, String title, String message, String positiveText,
                                             String negativeText, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener,
                                             int iconId) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (iconId != NO_ICON) {
            builder.setIcon(iconId);
        }
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(positiveText, positiveListener);
        builder.setNegativeButton(negativeText, negativeListener);
        // Allows back or an outside touch to close the dialog without a button.
        builder.setCancelable(true);
        return builder.create();
    }

    /**
     * Construction of the one-button message dialog: the two-button one with no negative text, which
     * AlertDialog leaves out.
     */
    public static Dialog createMessageDialog(Context context, String title, String message, String buttonText,
                                             DialogInterface.OnClickListener listener) {
        return createConfirmDialog(context, title, message, buttonText, null, listener, null, NO_ICON);
    }



    /**
     * Sends an image when imagelocalPath is non-null and non-empty, and plain text otherwise; the
     * subject and body extras are attached either way.
     */
    public static void ShareMore(String subject,String body, String imagelocalPath){
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        if(imagelocalPath != null && !imagelocalPath.isEmpty()){
            // getUriForFile needs a FileProvider registered under the authority
            // "<package>.fileprovider" whose paths cover the file, and it throws
            // IllegalArgumentException otherwise.
            Uri imageUri = FileProvider.getUriForFile(UnityPlayer.currentActivity, UnityPlayer.currentActivity.getPackageName() + ".fileprovider", new File(imagelocalPath));
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        }
        else
            shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        shareIntent.putExtra(Intent.EXTRA_TEXT, body);
        // The subject doubles as the chooser title.
        UnityPlayer.currentActivity.startActivity(Intent.createChooser(shareIntent, subject));
    }

}
