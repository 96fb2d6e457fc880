/*
 * Plays Unity's part under Robolectric: it sets the current activity, gives the fake device memory
 * figures, then calls the plug-in's statics and prints what they return. Nothing is asserted, so
 * the test fails only when a call throws; its value is the printed output.
 */
package com.zenbevio.androidplugin;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * Plays Unity's part under Robolectric: sets the current activity, then calls the plug-in's statics
 * as the game's scripts do. Run it with: mvn -B -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    @Test
    public void callAsUnityDoes() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // Robolectric's device reports no memory until it is given some, as a phone with 4 GB would.
        ActivityManager.MemoryInfo device = new ActivityManager.MemoryInfo();
        // The L suffix matters: 4 << 30 in int arithmetic overflows to 0. 4L << 30 is 4294967296
        // bytes, reported as 4096.0 MB, and the 1L << 30 below as 1024.0.
        device.totalMem = 4L << 30;
        device.availMem = 1L << 30;
        Shadows.shadowOf((ActivityManager) UnityPlayer.currentActivity.getSystemService(Context.ACTIVITY_SERVICE))
                .setMemoryInfo(device);
        System.out.println("Total memory (MB):     " + AndroidUtils.GetCurrentNativeHeapSizeTotal());
        System.out.println("Available memory (MB): " + AndroidUtils.GetCurrentNativeAllocatedFree());
        System.out.println("Native heap (MB):      " + AndroidUtils.GetCurrentNativeAllocatedHeapSize());
        System.out.println("Model / maker / brand: " + ScreenAdapterUtil.GetModel() + " / "
                + ScreenAdapterUtil.GetManufature() + " / " + ScreenAdapterUtil.getDeviceBrand());
        System.out.println("CPU ABI / Android:     " + AndroidUtils.GetCPUABI() + " / " + OSUtils.GetOperationVersion());
        // No @Config is given, so the size printed is that of Robolectric's default qualifiers.
        System.out.println("Display (px):          " + OSUtils.GetDisplayWidth() + " x " + OSUtils.GetDisplayHeight());
        System.out.println("Notch:                 " + OSUtils.IsNotch());
    }
}
