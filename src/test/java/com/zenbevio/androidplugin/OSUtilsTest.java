/*
 * Checks the static device queries Unity calls on OSUtils, AndroidUtils and ScreenAdapterUtil
 * against figures fed into Robolectric. Memory comes through a shadowed ActivityManager, device
 * facts through ShadowBuild, display size and aspect through resource qualifiers, and asset reads
 * through the test assets. Two nested shadows, switched on per test with @Config, make the fake
 * device act as a real one does where Robolectric's default differs. Static state the plug-in
 * keeps between calls is reset by hand wherever a test depends on it.
 */
package com.zenbevio.androidplugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Debug;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowArscAssetInputStream;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

/** The statics that Unity calls on the device. */
@RunWith(RobolectricTestRunner.class)
public class OSUtilsTest {
    @Before
    public void setUp() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Robolectric answers getProcessMemoryInfo with null; a device gives one entry a pid. */
    @Implements(ActivityManager.class)
    public static class ProcessMemoryShadow extends ShadowActivityManager {
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo info = new Debug.MemoryInfo();
            // Only the Dalvik share is set, so the private dirty total is 3072 kB.
            // GetTotalPrivateMemory is expected to give this as 3.0 (3072 / 1024).
            info.dalvikPrivateDirty = 3072;
            return new Debug.MemoryInfo[] {info};
        }
    }

    @Test
    @Config(shadows = ProcessMemoryShadow.class)
    public void memoryFiguresAreMegabytes() {
        // Cleared so neither class keeps an ActivityManager from an earlier test's application,
        // whose shadow lacks these memory figures.
        AndroidUtils.activityManager = null;
        OSUtils.activityManager = null;
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // 2147483648 bytes is 2 GiB; divided by 1024 twice, that is 2048 MB, returned as "2048.0".
        info.totalMem = 2147483648L;
        // 536870912 bytes is 512 MiB, so the free figure is "512.0".
        info.availMem = 536870912L;
        shadowOf((ActivityManager) UnityPlayer.currentActivity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);

        assertEquals("2048.0", AndroidUtils.GetCurrentNativeHeapSizeTotal());
        assertEquals("512.0", AndroidUtils.GetCurrentNativeAllocatedFree());
        assertEquals("2048.0", OSUtils.GetCurrentNativeHeapSizeTotal());
        assertEquals("512.0", OSUtils.GetCurrentNativeAllocatedFree());
        // The allocated figure depends on the JVM running the test, so only its sign is checked.
        double allocated = Double.parseDouble(AndroidUtils.GetCurrentNativeAllocatedHeapSize());
        assertTrue(allocated >= 0);
        // The two classes read it at different moments, so their answers may differ by up to 64
        // MB.
        assertEquals(allocated, Double.parseDouble(OSUtils.GetCurrentNativeAllocatedHeapSize()), 64);
        assertEquals(3.0f, AndroidUtils.GetTotalPrivateMemory(), 0);
    }

    /** A stream may report fewer bytes available than the asset holds, as a compressed one can. */
    @Implements(AssetManager.AssetInputStream.class)
    public static class ShortAvailableShadow extends ShadowArscAssetInputStream {
        @Implementation
        protected int available() {
            // 8 is less than the 34-byte asset, so a copy that took available() as the size would
            // stop short and fail the content check.
            return 8;
        }
    }

    @Test
    @Config(shadows = ShortAvailableShadow.class)
    public void copyTakesTheWholeAssetWhateverAvailableSays() throws Exception {
        // 0 is the success result; the whole 34 bytes must land in the files directory despite the
        // short available().
        assertEquals(0, OSUtils.CopyFileFromAsset("data.txt", "copy.txt"));
        File copy = new File(UnityPlayer.currentActivity.getFilesDir(), "copy.txt");
        assertEquals("asset bytes for the plug-in tests\n", new String(Files.readAllBytes(copy.toPath()), "UTF-8"));
    }

    @Test
    public void deviceFactsComeFromBuild() {
        // Only these four are set. CPU_ABI is compared with whatever Robolectric's Build reports,
        // so both classes must return it unchanged.
        ShadowBuild.setModel("Pixel Test");
        ShadowBuild.setManufacturer("Maker");
        ShadowBuild.setBrand("Brand");
        ShadowBuild.setVersionRelease("15");
        assertArrayEquals(new String[] {"Pixel Test", "Maker", "Brand", "15", Build.CPU_ABI, Build.CPU_ABI},
                new String[] {ScreenAdapterUtil.GetModel(), ScreenAdapterUtil.GetManufature(),
                        ScreenAdapterUtil.getDeviceBrand(), OSUtils.GetOperationVersion(),
                        OSUtils.GetCPUABI(), AndroidUtils.GetCPUABI()});
    }

    @Test
    @Config(qualifiers = "w400dp-h800dp-mdpi")
    public void displaySizeIsTheRealSizeInPixels() {
        // mdpi means a density of 1, so 400dp by 800dp is 400 by 800 pixels.
        assertEquals(400, OSUtils.GetDisplayWidth());
        assertEquals(800, OSUtils.GetDisplayHeight());
    }

    @Test
    public void notchFromRatioAndCached() throws Exception {
        // IsNotch keeps its first answer while this private static flag is set; clearing it by
        // reflection forces a fresh measurement.
        Field checked = OSUtils.class.getDeclaredField("mHasCheckAllScreen");
        checked.setAccessible(true);
        checked.set(null, false);
        RuntimeEnvironment.setQualifiers("w400dp-h788dp-mdpi"); // 1.97
        assertTrue(OSUtils.IsNotch());
        RuntimeEnvironment.setQualifiers("w400dp-h784dp-mdpi"); // 1.96, but the first answer stands
        assertTrue(OSUtils.IsNotch());
        checked.set(null, false);
        // Measured afresh, 784 / 400 = 1.96 must not count as a notch while 1.97 does, so the
        // cutoff lies above 1.96 and at or below 1.97.
        assertFalse(OSUtils.IsNotch());
    }

    @Test
    public void assetLengthAndCopy() throws Exception {
        // "asset bytes for the plug-in tests" plus its newline is 34 bytes.
        assertEquals(34, OSUtils.GetAssetFileLen("data.txt"));
        // A missing asset must give -30 rather than throw.
        assertEquals(-30, OSUtils.GetAssetFileLen("missing.txt"));

        assertEquals(0, OSUtils.CopyFileFromAsset("data.txt", "copy.txt"));
        File copy = new File(UnityPlayer.currentActivity.getFilesDir(), "copy.txt");
        assertEquals("asset bytes for the plug-in tests\n", new String(Files.readAllBytes(copy.toPath()), "UTF-8"));
        // A failed copy returns the same -30 and must leave no output file behind.
        assertEquals(-30, OSUtils.CopyFileFromAsset("missing.txt", "other.txt"));
        assertFalse(new File(UnityPlayer.currentActivity.getFilesDir(), "other.txt").exists());
    }
}
