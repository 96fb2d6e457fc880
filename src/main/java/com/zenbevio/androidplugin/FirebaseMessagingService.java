/*
 * Supplies the push handler that the FCM messaging base class uses to build notifications. The
 * handler is an anonymous IGGPushMessageHandler bound to the application context, with a fixed
 * drawable icon and the app_name string as its title. generateNotification just passes through to
 * the base behaviour.
 */
package com.zenbevio.androidplugin;

import android.content.Context;

import com.igg.common.lib.R;
import com.igg.sdk.push.IGGFCMMessagingService;
import com.igg.sdk.push.IGGPushMessageHandler;

public class FirebaseMessagingService extends IGGFCMMessagingService {

    private static final String TAG = "FirebaseMessagingService";

    @Override
    protected IGGPushMessageHandler getIGGPushMessageHandler() {
        return new  IGGPushMessageHandler(getApplicationContext()){
            @Override
            protected int notificationIcon() {
                // The icon comes from the app package's R class, while the title at 80 uses
                // com.igg.common.lib.R.
                return com.igg.android.riseoffleetspearlharbor.R.drawable.app_icon;
            }

            @Override
            protected boolean generateNotification(Context context, final String title, final String message, final String tickerText, final Class<?> intentClass) {
                return super.generateNotification(context, title, message, tickerText, intentClass);
            }

            @Override
            protected String notificationTitle() {
                return FirebaseMessagingService.this.getApplicationContext().getString(R.string.app_name);
            }
        };
    }
}
