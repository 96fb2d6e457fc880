/*
 * Returns the device's Build model, manufacturer and brand strings through static getters.
 */
package com.zenbevio.androidplugin;

import android.os.Build;

public class ScreenAdapterUtil
{
    public static String GetModel()
    {
        return Build.MODEL;
    }

    public static String GetManufature()
    {
        return Build.MANUFACTURER;
    }



    public static String getDeviceBrand() {
        return Build.BRAND;
    }

}
