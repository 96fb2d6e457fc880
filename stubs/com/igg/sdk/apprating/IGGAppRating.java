// Stand-in for the publisher SDK's app rating, which can't be had: finds a store by name and hands
// it on where that store's app is installed on the device.
package com.igg.sdk.apprating;

import android.content.pm.PackageManager;

import com.igg.sdk.error.IGGException;
import com.unity3d.player.UnityPlayer;

public class IGGAppRating {
    public interface IGGAppRatingListener {
        void onFinish(IGGException error, IGGDistributorAppStore store);
    }

    /** Google Play's app. */
    static final String DEFAULT_STORE_PACKAGE = "com.android.vending";

    public void getDefaultDistributorAppStore(IGGAppRatingListener listener) {
        lookUp(DEFAULT_STORE_PACKAGE, listener);
    }

    public void getDistributorAppStore(String name, IGGAppRatingListener listener) {
        if ("default".equals(name)) {
            lookUp(DEFAULT_STORE_PACKAGE, listener);
        } else if ("taptap".equals(name)) {
            lookUp("com.taptap", listener);
        } else {
            listener.onFinish(new IGGException("UNKNOWN_STORE", "No store named " + name), null);
        }
    }

    private void lookUp(String storePackage, IGGAppRatingListener listener) {
        // The SDK has no context of its own here; the game's activity is the app's context.
        try {
            UnityPlayer.currentActivity.getPackageManager().getPackageInfo(storePackage, 0);
        } catch (PackageManager.NameNotFoundException e) {
            listener.onFinish(new IGGException("STORE_NOT_INSTALLED", storePackage + " is not installed"), null);
            return;
        }
        listener.onFinish(null, new IGGDistributorAppStore(storePackage));
    }
}
