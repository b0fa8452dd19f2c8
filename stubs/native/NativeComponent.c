/*
 * Stand-in for the host platform and the component's native side, which can't be had here.
 * It creates the printer object over JNI, holds the encoding and line length settings, hands
 * text lines to the printer's _PrintString, and gives the printer's own barcode commands where
 * the host would draw a barcode picture.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

jbyteArray MakeByteArray(JNIEnv *env, const char *abData, jsize nLength);

typedef struct
{
	jobject printer;
	jint encoding;
	jint lineLength;
} NativeComponent;

JNIEXPORT jobject JNICALL Java_com_e1c_ReceiptPrinterNativePackage_NativeComponent_create(JNIEnv *env, jclass cls, jobject activity, jint encoding, jint lineLength)
{
	NativeComponent *component = malloc(sizeof(NativeComponent));
	component->encoding = encoding;
	component->lineLength = lineLength;
	jclass printerClass = (*env)->FindClass(env, "com/e1c/ReceiptPrinterNativePackage/ReceiptPrinterNative");
	jmethodID constructor = (*env)->GetMethodID(env, printerClass, "<init>", "(Landroid/app/Activity;J)V");
	jobject printer = (*env)->NewObject(env, printerClass, constructor, activity, (jlong)(intptr_t)component);
	component->printer = (*env)->NewGlobalRef(env, printer);
	return printer;
}

JNIEXPORT jint JNICALL Java_com_e1c_ReceiptPrinterNativePackage_ReceiptPrinterNative_getEnconing(JNIEnv *env, jclass cls, jlong callObject)
{
	return ((NativeComponent *)(intptr_t)callObject)->encoding;
}

JNIEXPORT jboolean JNICALL Java_com_e1c_ReceiptPrinterNativePackage_ReceiptPrinterNative_PrintStringNative(JNIEnv *env, jclass cls, jlong callObject, jstring text)
{
	NativeComponent *component = (NativeComponent *)(intptr_t)callObject;
	jmethodID printString = (*env)->GetMethodID(env, cls, "_PrintString", "(Ljava/lang/String;I)Z");
	return (*env)->CallBooleanMethod(env, component->printer, printString, text, component->lineLength);
}

/* EAN13, EAN8, CODE39: GS k m n data; QRCode: GS ( k pL pH 49 80 48 data, then GS ( k 3 0 49 81 48 */
JNIEXPORT jobjectArray JNICALL Java_com_e1c_ReceiptPrinterNativePackage_EscPosCommands_BarcodeImagePrintStrings(JNIEnv *env, jclass cls, jlong barcodeImageHandle, jstring barcodeImageType, jstring barcodeString)
{
	const char *strType = (*env)->GetStringUTFChars(env, barcodeImageType, NULL);
	const char *strData = (*env)->GetStringUTFChars(env, barcodeString, NULL);
	int nLength = strlen(strData);
	int nBarcodeSystem = !strcmp(strType, "EAN13") ? 67 : !strcmp(strType, "EAN8") ? 68 : !strcmp(strType, "CODE39") ? 69 : 0;
	jclass byteArrayClass = (*env)->FindClass(env, "[B");
	char *abCommand = malloc(nLength + 8);
	jobjectArray result = NULL;

	if (nLength > 0 && nBarcodeSystem != 0)
	{
		const char abHeader[] = { 0x1D, 'k', (char)nBarcodeSystem, (char)nLength };
		memcpy(abCommand, abHeader, 4);
		memcpy(abCommand + 4, strData, nLength);
		result = (*env)->NewObjectArray(env, 1, byteArrayClass, MakeByteArray(env, abCommand, nLength + 4));
	}
	else if (nLength > 0 && !strcmp(strType, "QRCode"))
	{
		const char abStore[] = { 0x1D, '(', 'k', (char)((nLength + 3) & 0xFF), (char)((nLength + 3) >> 8), 49, 80, 48 };
		const char abPrint[] = { 0x1D, '(', 'k', 3, 0, 49, 81, 48 };
		memcpy(abCommand, abStore, 8);
		memcpy(abCommand + 8, strData, nLength);
		result = (*env)->NewObjectArray(env, 2, byteArrayClass, NULL);
		(*env)->SetObjectArrayElement(env, result, 0, MakeByteArray(env, abCommand, nLength + 8));
		(*env)->SetObjectArrayElement(env, result, 1, MakeByteArray(env, abPrint, 8));
	}

	free(abCommand);
	(*env)->ReleaseStringUTFChars(env, barcodeImageType, strType);
	(*env)->ReleaseStringUTFChars(env, barcodeString, strData);
	return result;
}
