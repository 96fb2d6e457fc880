// Stand-in for the publisher SDK's push service, which can't be had: each start that carries a
// push message (its "message" extra, as FCM hands a data payload) goes to the app's handler.
package com.igg.sdk.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class IGGFCMMessagingService extends Service {
    protected abstract IGGPushMessageHandler getIGGPushMessageHandler();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String message = intent == null ? null : intent.getStringExtra("message");
        if (message != null) {
            getIGGPushMessageHandler().handle(message);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
