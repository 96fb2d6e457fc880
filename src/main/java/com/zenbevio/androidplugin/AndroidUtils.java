/*
 * Reports memory and CPU facts to Unity callers, with memory figures turned from bytes (or KB)
 * into megabytes. The ActivityManager and MemoryInfo are created on first use, kept in shared
 * static fields and refilled on each query. UnityPlayer.currentActivity must be set before the
 * first memory call.
 */
package com.zenbevio.androidplugin;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Debug;

import com.unity3d.player.UnityPlayer;

public class AndroidUtils
{
    /**
     * Shared buffer that each getMemoryInfo call overwrites, so it always holds the latest
     * snapshot.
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
        // Bytes are divided by 1024 twice, giving megabytes as a double string; e.g. 4294967296
        // becomes "4096.0".
        return ""+memoryInfo.totalMem*1.0/1024.0/1024.0;
    }
    public static String GetCurrentNativeAllocatedHeapSize() {
        // Reads this process's native heap bytes directly, so it needs neither cached field.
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
        // availMem is the system-wide available memory from the same snapshot, not a heap figure.
        return ""+ (memoryInfo.availMem*1.0/1024.0/1024.0);
    }
    public static float GetTotalPrivateMemory(){
        if(activityManager==null){
            activityManager= (ActivityManager)UnityPlayer.currentActivity.getSystemService(Context.ACTIVITY_SERVICE);
        }
        int proid= android.os.Process.myPid();
        android.os.Debug.MemoryInfo[] memoryInfos=activityManager.getProcessMemoryInfo(new int[]{proid});
        // getTotalPrivateDirty is in KB and the division is integer, so 150000 KB gives 146, with
        // the fraction dropped before widening to float.
        return memoryInfos[0].getTotalPrivateDirty()/1024;
    }
    public static String GetCPUABI() {
        return Build.CPU_ABI;
    }
}
