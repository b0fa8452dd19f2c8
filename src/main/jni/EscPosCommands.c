#include <jni.h>

jbyteArray MakeByteArray(JNIEnv *env, const char *abData, jsize nLength)
{
	jbyteArray result = (*env)->NewByteArray(env, nLength);
	(*env)->SetByteArrayRegion(env, result, 0, nLength, (const jbyte *)abData);
	return result;
}

/* ESC @ - инициализация, ESC t n - кодовая таблица */
JNIEXPORT jbyteArray JNICALL Java_com_e1c_ReceiptPrinterNativePackage_EscPosCommands_InitString(JNIEnv *env, jclass cls, jboolean bFullInit, jint nCodeTableNumber)
{
	const char abInit[] = { 0x1B, '@', 0x1B, 't', (char)nCodeTableNumber };
	if (bFullInit)
		return MakeByteArray(env, abInit, 5);
	return MakeByteArray(env, abInit + 2, 3);
}

/* ESC a 0 - выравнивание по левому краю */
JNIEXPORT jbyteArray JNICALL Java_com_e1c_ReceiptPrinterNativePackage_EscPosCommands_AlignmentString(JNIEnv *env, jclass cls)
{
	const char abAlignment[] = { 0x1B, 'a', 0 };
	return MakeByteArray(env, abAlignment, 3);
}

/* GS V 66 0 - прогон и отрезка */
JNIEXPORT jbyteArray JNICALL Java_com_e1c_ReceiptPrinterNativePackage_EscPosCommands_CutString(JNIEnv *env, jclass cls)
{
	const char abCut[] = { 0x1D, 'V', 66, 0 };
	return MakeByteArray(env, abCut, 4);
}

/* ESC p 0 25 250 - импульс открытия денежного ящика */
JNIEXPORT jbyteArray JNICALL Java_com_e1c_ReceiptPrinterNativePackage_EscPosCommands_OpenCashDrawerString(JNIEnv *env, jclass cls)
{
	const char abOpenCashDrawer[] = { 0x1B, 'p', 0, 25, (char)250 };
	return MakeByteArray(env, abOpenCashDrawer, 5);
}
