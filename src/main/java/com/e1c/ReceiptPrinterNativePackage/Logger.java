/*
 * Writes messages to the Android verbose log under one fixed tag.
 */
package com.e1c.ReceiptPrinterNativePackage;

import android.util.Log;

public class Logger {

    private static final String TAG = "ReceiptPrinterNative";

    public static void out (String strToLog)
    {
        Log.v(TAG, strToLog);
    }
}
