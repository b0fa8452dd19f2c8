// Stand-in for the host platform and the component's native side, which can't be had here:
// creates the printer object through stubs/native/NativeComponent.c as the real native side does.
package com.e1c.ReceiptPrinterNativePackage;

import android.app.Activity;

public class NativeComponent
{
	static
	{
		System.loadLibrary("com_1c_ReceiptPrinterNative");
	}

	public static native ReceiptPrinterNative create(Activity activity, int encoding, int lineLength);
}
