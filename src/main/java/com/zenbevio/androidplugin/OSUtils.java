/*
 * Static helpers called from Unity. They open the app-store rating page through IGGAppRating, size
 * and copy bundled assets, check whether Google Play services are available, report memory, OS and
 * display facts, and detect tall screens. The availability check reports through the listener
 * stored by SetGoogleApiEnableListener, so that must be called first. The memory methods share
 * lazily created ActivityManager and MemoryInfo statics, and the tall-screen result is cached in
 * two volatile flags.
 */
package com.zenbevio.androidplugin;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.os.Debug;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.igg.sdk.apprating.IGGAppRating;
import com.igg.sdk.apprating.IGGDistributorAppStore;
import com.igg.sdk.error.IGGException;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class OSUtils
{
    /**
     * Set by SetGoogleApiEnableListener and read on the UI thread at 514, where it must already be
     * non-null.
     */
    static GoogleApiEnableListener m_GoogleApiEnableListener;
    /**
     * Rewritten on every availability check and false until the first check runs.
     */
    static boolean googleserviceFlag;

    /**
     * Looks up the "taptap" store asynchronously and opens it directly, without asking the user
     * first.
     */
    static void TapTapNoConfirm(){
        new IGGAppRating().getDistributorAppStore("taptap", new IGGAppRating.IGGAppRatingListener() {
            @Override
            public void onFinish(IGGException error, IGGDistributorAppStore iggDistributorAppStore) {
                // The null branch reads error.getCode(), so it relies on the SDK passing an error
                // whenever no store comes back.
                if(iggDistributorAppStore != null) {
                    Log.i("IGGService","Call TapTap No Confirm Enter");
                    iggDistributorAppStore.openStore(UnityPlayer.currentActivity);
                } else {
                    Log.i("IGGService","Call TapTap No Confirm ErroriggDistributorAppStore == null(" + error.getCode() + ")");
                }
            }
        });
    }

    /**
     * Same lookup as TapTapNoConfirm, but it opens the store through openStoreWithConfirmation.
     */
    static void TapTapConfirm(){
        new IGGAppRating().getDistributorAppStore("taptap", new IGGAppRating.IGGAppRatingListener() {
            @Override
            public void onFinish(IGGException error, IGGDistributorAppStore iggDistributorAppStore) {
                if(iggDistributorAppStore != null) {
                    Log.i("IGGService","Call TapTap  Confirm Enter");
                    iggDistributorAppStore.openStoreWithConfirmation(UnityPlayer.currentActivity);
                } else {
                    Log.i("IGGService","Call TapTap No Confirm ErroriggDistributorAppStore == null(" + error.getCode() + ")");
                }
            }
        });
    }

    /**
     * Uses whichever store the SDK picks as the default and opens it with confirmation.
     */
    static void DefaultConfirm() {
        IGGAppRating appRating = new IGGAppRating();
        appRating.getDefaultDistributorAppStore(new IGGAppRating.IGGAppRatingListener() {
            @Override
            public void onFinish(IGGException iggException, IGGDistributorAppStore iggDistributorAppStore) {
                if(iggDistributorAppStore != null) {
                    iggDistributorAppStore.openStoreWithConfirmation(UnityPlayer.currentActivity);
                } else {
                    Log.i("IGGService","Call DefaultConfirm No Confirm ErroriggDistributorAppStore == null(" + iggException.getCode() + ")");
                }
            }
        });
    }

    /**
     * Default store, opened without confirmation.
     */
    static void DefaultNoComfirm() {
        IGGAppRating appRating = new IGGAppRating();
        appRating.getDefaultDistributorAppStore(new IGGAppRating.IGGAppRatingListener() {
            @Override
            public void onFinish(IGGException iggException, IGGDistributorAppStore iggDistributorAppStore) {
                if(iggDistributorAppStore != null) {
                    iggDistributorAppStore.openStore(UnityPlayer.currentActivity);
                } else {
                    Log.i("IGGService","Call DefaultConfirm No Confirm ErroriggDistributorAppStore == null(" + iggException.getCode() + ")");
                }
            }
        });
    }

    /**
     * Matches storeName exactly and case-sensitively, so "TapTap" falls to the default branch and
     * only logs. A null storeName throws NullPointerException in the switch. isConfirm picks the
     * confirmation variant.
     */
    public static void QueryAppStoreStarRating(String storeName ,boolean isConfirm){

        Log.i("IGGService","QueryAppStoreStarRating storeName: " + storeName);
        switch (storeName){
            case "default":
                if(isConfirm){
                    DefaultConfirm();
                }
                else{
                    DefaultNoComfirm();
                }
                break;
            case "taptap":
                if(isConfirm){
                    TapTapConfirm();
                }
                else{
                    TapTapNoConfirm();
                }
                break;
            default:
                Log.i("IGGService","not contain store Name");
                break;
        }
    }

    public static void SetGoogleApiEnableListener(GoogleApiEnableListener _GoogleApiEnableListener){
        m_GoogleApiEnableListener = _GoogleApiEnableListener;
    }

    /**
     * Returns what available() reports on a fresh stream, or an error code: -10 when there are no
     * Resources, -20 when the stream is null, and -30 on any exception, such as a missing asset.
     */
    public static  int  GetAssetFileLen(String fileName)
    {
        try {
            Resources res = UnityPlayer.currentActivity.getResources();
            if (res == null) return -10;

            InputStream is = res.getAssets().open(fileName);
            if(is == null) return -20;

            int bufLen = is.available();
            is.close();

            return bufLen;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -30;
    }

    /**
     * Copies an asset into the app's private files directory under toFile, replacing any existing
     * file. It returns 0 on success, -10, -20 or -30 when reading fails, and -50 when writing
     * fails. The whole asset is held in memory before writing.
     */
    public static  int CopyFileFromAsset(String fileName, String toFile)
    {
        byte[] buffer;
        int count = 0;
        try {
            Resources res = UnityPlayer.currentActivity.getResources();
            if (res == null) return -10;

            InputStream is = res.getAssets().open(fileName);
            if(is == null) return -20;

            // available() and a single read() may give less than the asset holds, so read to the end.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int read;
            // Reads in 8 KB chunks until read returns -1; a 20000-byte asset comes back in chunks
            // such as 8192, 8192 and 3616.
            while ((read = is.read(chunk)) != -1) {
                bytes.write(chunk, 0, read);
            }
            is.close();
            buffer = bytes.toByteArray();
            count = buffer.length;
        } catch (Exception e) {
            e.printStackTrace();
            return -30;
        }

        try {
            FileOutputStream os = UnityPlayer.currentActivity.openFileOutput(toFile, Context.MODE_PRIVATE);
            // An empty asset still creates or truncates the target file, and the method returns 0.
            if(count > 0){
                os.write(buffer);
            }
            os.close();
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return -50;
        }
    }




    /**
     * Runs on the UI thread and reports the result to the stored listener there. The flag starts
     * true and becomes false for any code other than SUCCESS; SERVICE_MISSING, for example,
     * reports false.
     */
    public static void GoogleApiAvailabilityEnable(){
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                System.out.print("GoogleApiAvailabilityEnable ____________________1");
                googleserviceFlag=true;
                GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();

                int result = googleAPI.isGooglePlayServicesAvailable(UnityPlayer.currentActivity);

                if (result != ConnectionResult.SUCCESS){
                    googleserviceFlag=false;
                }
                m_GoogleApiEnableListener.OnGoogleApiEnableInitFinish(googleserviceFlag);
                Log.i("Unity", "GoogleApiAvailabilityEnable ____________________end");
            }
        });

    }

    public interface GoogleApiEnableListener
    {
        public  void OnGoogleApiEnableInitFinish(boolean init);
    }

    /**
     * Same lazy cache as in AndroidUtils, but these are separate fields, so each class creates its
     * own instances.
     */
    public static ActivityManager.MemoryInfo memoryInfo;
    public static ActivityManager activityManager;
    public static String GetCurrentNativeHeapSizeTotal() {
        if (null == activityManager){
            activityManager = (ActivityManager)UnityPlayer.currentActivity.getSystemService(Context.ACTIVITY_SERVICE);
        }
        if (null== memoryInfo)
        {
            memoryInfo= new ActivityManager.MemoryInfo();
        }
        activityManager.getMemoryInfo(memoryInfo);
        // Bytes divided by 1024 twice give megabytes; 3221225472 becomes "3072.0".
        return ""+memoryInfo.totalMem*1.0/1024.0/1024.0;
    }
    public static String GetCurrentNativeAllocatedHeapSize() {
        return "" +(Debug.getNativeHeapAllocatedSize()*1.0/1024.0/1024.0);
    }
    public static String GetCurrentNativeAllocatedFree() {
        if (null == activityManager){
            activityManager = (ActivityManager)UnityPlayer.currentActivity.getSystemService(Context.ACTIVITY_SERVICE);
        }
        if (null== memoryInfo)
        {
            memoryInfo= new ActivityManager.MemoryInfo();
        }
        activityManager.getMemoryInfo(memoryInfo);
        return ""+ (memoryInfo.availMem*1.0/1024.0/1024.0);
    }

    /**
     * The primary ABI string from Build.
     */
    public static String GetCPUABI() {
        return Build.CPU_ABI;
    }
    /**
     * User-visible release string from Build.VERSION.RELEASE.
     */
    public static String GetOperationVersion(){
        return Build.VERSION.RELEASE;
    }
    /**
     * getRealSize counts system bars, and the width follows the current orientation, so a
     * 1080x2340 phone reports 1080 in portrait and 2340 in landscape. Returns 0 when there is no
     * WindowManager.
     */
    public static int  GetDisplayWidth(){
        WindowManager windowManager = (WindowManager) UnityPlayer.currentActivity.getSystemService(Context.WINDOW_SERVICE);
        if(windowManager!=null){
            Display display = windowManager.getDefaultDisplay();
            Point realSize = new Point();
            display.getRealSize(realSize);
            return realSize.x;
        }
        return 0;
    }
    /**
     * Height counterpart of GetDisplayWidth, with the same real-size and orientation rules and the
     * same fallback of 0.
     */
    public static int GetDisplayHeight(){
        WindowManager windowManager = (WindowManager) UnityPlayer.currentActivity.getSystemService(Context.WINDOW_SERVICE);
        if(windowManager!=null){
            Display display = windowManager.getDefaultDisplay();
            Point realSize = new Point();
            display.getRealSize(realSize);
            return realSize.y;
        }
        return 0;
    }

    public static boolean IsNotch(){
        return Internal_IsNotch(UnityPlayer.currentActivity);
    }

    /**
     * mHasCheckAllScreen turns true on the first check and is never reset, so every later call
     * returns mIsAllScreenDevice unchanged.
     */
    private static volatile boolean mHasCheckAllScreen;
    private static volatile boolean mIsAllScreenDevice;
    // Treats screens with an aspect ratio of at least 1.97 as notch devices; the result is cached.
    static boolean Internal_IsNotch(Context context) {
        if (mHasCheckAllScreen) {
            return mIsAllScreenDevice;
        }
        // The flag is set before the API check, so the pre-Lollipop early return is cached as false
        // as well.
        mHasCheckAllScreen = true;
        mIsAllScreenDevice = false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            Display display = wm
                    .getDefaultDisplay();
            Point point = new Point();
            display.getRealSize(point);
            float width, height;
            // Putting the shorter side in width makes the ratio independent of orientation. At
            // 1080x2340, 2340/1080 ≈ 2.17, which gives true; at 1080x1920, the ratio ≈ 1.78, which
            // gives false.
            if (point.x < point.y) {
                width = point.x;
                height = point.y;
            } else {
                width = point.y;
                height = point.x;
            }
            if (height / width >= 1.97f) {
                mIsAllScreenDevice = true;
            }
        }
        Log.i("Unity", "mIsAllScreenDevice:" + mIsAllScreenDevice);
        return mIsAllScreenDevice;
    }
}
