/*
 * Passes debug messages to Logger, so they share its tag.
 */
package com.e1c.ReceiptPrinterNativePackage;

class NativeDebug
{
    public static void write (String msg)
    {
        Logger.out(msg);
    }
}
