// Stand-in for the publisher SDK's store handle, which can't be had: opens this app's page in one
// store's app, directly or after the user confirms.
package com.igg.sdk.apprating;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public class IGGDistributorAppStore {
    private final String storePackage;

    IGGDistributorAppStore(String storePackage) {
        this.storePackage = storePackage;
    }

    public void openStore(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        intent.setPackage(storePackage);
        activity.startActivity(intent);
    }

    public void openStoreWithConfirmation(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage("Rate this app in the store?")
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openStore(activity);
                    }
                })
                .setNegativeButton("Not now", null)
                .show();
    }
}
