/*
 * Declares native methods that return printer command bytes, or rows of bytes for images and
 * barcode images. Also declares integer codes that select a barcode type.
 */
package com.e1c.ReceiptPrinterNativePackage;

public class EscPosCommands {
	static final int BT_EAN13 		= 0;
	static final int BT_EAN8  		= 1;
	static final int BT_CODE39 		= 2;
	static final int BT_QR	  		= 3;
	/**
	 * Marks a barcode type outside the four known codes.
	 */
	static final int BT_Unknown 	= -1;
	
	public static native byte[] InitString(boolean bFullInit, int nCodeTableNumber);
	public static native byte[] CutString();
	public static native byte[] OpenCashDrawerString();
	public static native byte[] AlignmentString();
	public static native byte[] BarcodePrintStringPartStart(int barcode);
	public static native byte[] BarcodePrintStringPartEnd();
	public static native byte[][] ImagePrintStrings(byte[] rgbaImageData, int nPrintWidth);
	public static native byte[][] BarcodeImagePrintStrings(long barcodeImageHandle, String barcodeImageType, String barcodeString);
}
