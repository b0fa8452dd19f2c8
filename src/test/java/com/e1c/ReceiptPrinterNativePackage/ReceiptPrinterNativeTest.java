/*
 * Tests the printer component end to end under Robolectric. setUp enables the adapter, pairs two
 * named devices and has NativeComponent.create build a fresh printer for each test. Each test then
 * drives ReceiptPrinterNative and compares the exact bytes that reached the socket with sequences
 * built from the constants below. Every connection gets a new socket, whose output sink is read
 * back. Strings in the expected sequences are encoded as CP866 to match the 866 setting used in
 * setUp.
 */
package com.e1c.ReceiptPrinterNativePackage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ReceiptPrinterNativeTest
{
	static final String ADDRESS = "00:11:22:33:44:55";
	static final String OTHER_ADDRESS = "66:77:88:99:AA:BB";
	/**
	 * The expected start of a document when initialisation is requested: ESC @ and then ESC t with
	 * the table number 17 that the tests pass in.
	 */
	static final byte[] INIT = {0x1B, '@', 0x1B, 't', 17};
	static final byte[] ALIGNMENT = {0x1B, 'a', 0};
	/**
	 * A line feed then a carriage return, in that order; it ends each printed line and comes just
	 * before the cut.
	 */
	static final byte[] LF_CR = {'\n', '\r'};
	static final byte[] CUT = {0x1D, 'V', 66, 0};
	/**
	 * The cast is needed because 250 is outside the byte range of -128 to 127.
	 */
	static final byte[] DRAWER = {0x1B, 'p', 0, 25, (byte)250};

	Activity mActivity;
	ReceiptPrinterNative mPrinter;

	@Before
	public void setUp()
	{
		mActivity = Robolectric.buildActivity(Activity.class).setup().get();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		Set<BluetoothDevice> devices = new HashSet<BluetoothDevice>();
		devices.add(pairedDevice(adapter, ADDRESS, "Printer A"));
		devices.add(pairedDevice(adapter, OTHER_ADDRESS, "Printer B"));
		shadowOf(adapter).setBondedDevices(devices);
		// A new printer for each test; the 32 passed here as line length matches the width the
		// tests pass to PrintString and PrintDocument.
		mPrinter = NativeComponent.create(mActivity, 866, 32);
		mPrinter.show();
	}

	static BluetoothDevice pairedDevice(BluetoothAdapter adapter, String strAddress, String strName)
	{
		BluetoothDevice device = adapter.getRemoteDevice(strAddress);
		shadowOf(device).setName(strName);
		return device;
	}

	BluetoothSocket openedSocket()
	{
		assertTrue(mPrinter.OpenDevice(ADDRESS));
		// OpenDevice is expected to return only once connected, so the field already holds the
		// live socket.
		return mPrinter.mBTPerformer.mSocket;
	}

	/**
	 * Drains what has been written so far; because the sink is consumed, a second call returns
	 * only the bytes sent after the first, which unprintableDocumentSendsNothing relies on.
	 */
	static byte[] received(BluetoothSocket socket) throws Exception
	{
		InputStream sink = shadowOf(socket).getOutputStreamSink();
		byte[] abReceived = new byte[sink.available()];
		sink.read(abReceived);
		return abReceived;
	}

	/**
	 * Joins byte arrays and Strings in order, encoding Strings as CP866; a part of any other type
	 * fails the cast.
	 */
	static byte[] bytes(Object... parts) throws Exception
	{
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		for (Object part : parts)
		{
			stream.write(part instanceof String ? ((String)part).getBytes("CP866") : (byte[])part);
		}
		return stream.toByteArray();
	}

	@Test
	public void showLoadsNativeLibrary()
	{
		boolean bLoaded = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ReceiptPrinterNative"))
		{
			// Passes if any log line under the tag carries the load message, wherever it appears.
			bLoaded |= item.msg.equals("com_1c_ReceiptPrinterNative loaded");
		}
		assertTrue(bLoaded);
	}

	@Test
	public void devicesChoiceListHasEachPairedPrinter()
	{
		String strList = mPrinter.GetDevicesChoiceList();
		String strFirst = "<Item Value=\"" + ADDRESS + "\">Printer A\n[" + ADDRESS + "]</Item>";
		String strSecond = "<Item Value=\"" + OTHER_ADDRESS + "\">Printer B\n[" + OTHER_ADDRESS + "]</Item>";
		// The paired devices come from a HashSet with no fixed order, so both orders are accepted;
		// each item shows the name, a newline and the address in brackets.
		assertTrue(strList.equals(strFirst + strSecond) || strList.equals(strSecond + strFirst));
	}

	@Test
	public void openCloseAndOpenAgain()
	{
		openedSocket();
		assertTrue(mPrinter.mBTPerformer.isReady());
		// Closing must clear readiness and leave the same address free to open again.
		assertTrue(mPrinter.CloseDevice());
		assertFalse(mPrinter.mBTPerformer.isReady());
		assertTrue(mPrinter.OpenDevice(ADDRESS));
		assertTrue(mPrinter.mBTPerformer.isReady());
	}

	@Test
	public void openDeviceMistakesAreReadable()
	{
		// An empty address and a malformed one are rejected with different messages.
		assertFalse(mPrinter.OpenDevice(""));
		assertEquals("Bluetooth устройство не задано.", mPrinter.GetLastError());
		assertFalse(mPrinter.OpenDevice("not an address"));
		assertEquals("Не удалось установить соединение. Возможно, настройки заданы неверно", mPrinter.GetLastError());
	}

	@Test
	public void testDeviceConnectsAndDisconnects()
	{
		// TestDevice is expected to connect and then disconnect, leaving isReady false; with the
		// adapter off it fails with the disabled message.
		assertTrue(mPrinter.TestDevice(ADDRESS));
		assertFalse(mPrinter.mBTPerformer.isReady());
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		assertFalse(mPrinter.TestDevice(ADDRESS));
		assertEquals("Bluetooth отключен.", mPrinter.GetLastError());
	}

	@Test
	public void printDocumentSendsTextBarcodeCutAndDrawer() throws Exception
	{
		BluetoothSocket socket = openedSocket();
		// The tab is sent as &#9; so it stays a tab inside the XML attribute.
		String strText = "Итого\tк оплате по чеку номер 12345 руб.";
		String strXml = "<DocumentCommandsPackage><Positions>"
				+ "<TextString Text=\"" + strText.replace("\t", "&#9;") + "\" />"
				+ "<Barcode BarcodeType=\"EAN13\" Barcode=\"4601234567893\" />"
				+ "</Positions></DocumentCommandsPackage>";
		// Compared with the step-by-step test, the first true yields the ESC @ of INIT and the
		// last true appends DRAWER after the cut.
		assertTrue(mPrinter.PrintDocument(strXml, true, 17, 32, true));
		// Tabs become four spaces and the line is cut to 32 characters: "Итого" plus four spaces
		// is 9, and the cut falls just after the space following "номер", so "12345 руб." is
		// dropped.
		String strPrinted = strText.replace("\t", "    ").substring(0, 32) + "\n\r";
		// 13 is the digit count of the barcode value that follows.
		byte[] barcode = bytes(new byte[] {0x1D, 'k', 67, 13}, "4601234567893");
		assertArrayEquals(bytes(INIT, ALIGNMENT, strPrinted, barcode, LF_CR, CUT, DRAWER), received(socket));
	}

	@Test
	public void unprintableDocumentSendsNothing() throws Exception
	{
		BluetoothSocket socket = openedSocket();
		String strXml = "<DocumentCommandsPackage><Positions>"
				+ "<TextString Text=\"Чек\" /><Barcode BarcodeType=\"PDF417\" Barcode=\"123\" />"
				+ "</Positions></DocumentCommandsPackage>";
		// A PDF417 barcode makes the whole document fail before anything is sent, even the text
		// line ahead of it; an XML package that is never closed fails the same way.
		assertFalse(mPrinter.PrintDocument(strXml, true, 17, 32, false));
		assertEquals(0, received(socket).length);
		assertFalse(mPrinter.PrintDocument("<DocumentCommandsPackage><Positions>", true, 17, 32, false));
		assertEquals(0, received(socket).length);
	}

	@Test
	public void documentBuiltStepByStep() throws Exception
	{
		BluetoothSocket socket = openedSocket();
		byte[] data = {1, 2, 3};
		assertTrue(mPrinter.OpenDocument(false, 17));
		assertTrue(mPrinter.PrintString("Строка", 32));
		assertTrue(mPrinter.PrintData(data));
		assertTrue(mPrinter.CloseDocument(false));
		byte[] codeTable = {0x1B, 't', 17};
		// With false, only the ESC t table command starts the document; PrintData passes its raw
		// bytes through unchanged between the text and the closing line feed and cut.
		assertArrayEquals(bytes(codeTable, ALIGNMENT, "Строка\n\r", data, LF_CR, CUT), received(socket));
	}

	@Test
	public void openCashDrawerSendsDrawerCommandAlone() throws Exception
	{
		BluetoothSocket socket = openedSocket();
		assertTrue(mPrinter.OpenCashDrawer());
		assertArrayEquals(DRAWER, received(socket));
	}

	@Test
	public void encodingFollowsNativeSetting() throws Exception
	{
		// The encoding argument picks the charset: 1251 gives windows-1251 bytes, while the
		// unrecognised 42 gives the same bytes as CP866.
		mPrinter = NativeComponent.create(mActivity, 1251, 32);
		BluetoothSocket socket = openedSocket();
		mPrinter.OpenDocument(false, 17);
		mPrinter.PrintString("Ящик", 32);
		mPrinter.CloseDocument(false);
		// The first connection is closed before the second printer opens the same address; its
		// sink still keeps the bytes for the check below.
		mPrinter.CloseDevice();
		mPrinter = NativeComponent.create(mActivity, 42, 32);
		BluetoothSocket otherSocket = openedSocket();
		mPrinter.OpenDocument(false, 17);
		mPrinter.PrintString("Ящик", 32);
		mPrinter.CloseDocument(false);
		byte[] codeTable = {0x1B, 't', 17};
		assertArrayEquals(bytes(codeTable, ALIGNMENT, "Ящик\n\r".getBytes("windows-1251"), LF_CR, CUT), received(socket));
		assertArrayEquals(bytes(codeTable, ALIGNMENT, "Ящик\n\r", LF_CR, CUT), received(otherSocket));
	}

	@Test
	public void failedWriteReconnectsAndSendsTheRest() throws Exception
	{
		BluetoothSocket socket = openedSocket();
		// Closing the sink makes the next write fail; OpenCashDrawer is expected to reconnect,
		// which yields a new socket, and to send the whole drawer command there.
		shadowOf(socket).getOutputStreamSink().close();
		assertTrue(mPrinter.OpenCashDrawer());
		BluetoothSocket newSocket = mPrinter.mBTPerformer.mSocket;
		assertNotSame(socket, newSocket);
		assertArrayEquals(DRAWER, received(newSocket));
	}
}
