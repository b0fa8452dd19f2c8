/*
 * Encodes strings to bytes in a charset looked up by name once; Charset.forName throws for unknown
 * names.
 */
package com.e1c.ReceiptPrinterNativePackage;

import java.nio.charset.Charset;

public class MyCharsetEncoder
{
	Charset mCharset;

	public MyCharsetEncoder(String strCharsetName)
	{
		mCharset = Charset.forName(strCharsetName);
	}

	public byte[] ConvertStringEx(String strText)
	{
		return strText.getBytes(mCharset);
	}
}
