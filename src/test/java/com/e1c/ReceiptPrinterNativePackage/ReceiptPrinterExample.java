/*
 * Runs the whole component once under Robolectric and prints results without asserting them. It
 * lists the paired devices, connects to the first one, prints a two-line receipt with a barcode
 * and dumps the bytes the socket received as hex. It then opens the drawer, closes, and shows the
 * error left by an empty address. The printing and the dump need the device to be opened first,
 * since the socket exists only after OpenDevice.
 */
package com.e1c.ReceiptPrinterNativePackage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// Does the host's part: pairs two stand-in printers, has the native side create the printer,
// and prints what each call of the component gives.
@RunWith(RobolectricTestRunner.class)
public class ReceiptPrinterExample
{
	@Test
	public void run() throws Exception
	{
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// The test class expects operations with the adapter off to fail with "Bluetooth
		// отключен.", so it is switched on before any device work.
		shadowOf(adapter).setEnabled(true);
		Set<BluetoothDevice> devices = new HashSet<BluetoothDevice>();
		for (String strAddress : new String[] {"00:11:22:33:44:55", "66:77:88:99:AA:BB"})
		{
			BluetoothDevice device = adapter.getRemoteDevice(strAddress);
			// Names come out as "Printer 00" and "Printer 66", taken from the first two characters
			// of each address.
			shadowOf(device).setName("Printer " + strAddress.substring(0, 2));
			devices.add(device);
		}
		shadowOf(adapter).setBondedDevices(devices);

		// Passed as encoding 866 and line length 32; the tests expect 866 to produce CP866 bytes.
		ReceiptPrinterNative printer = NativeComponent.create(activity, 866, 32);
		printer.show();
		System.out.println("GetDevicesChoiceList: " + printer.GetDevicesChoiceList());
		System.out.println("OpenDevice: " + printer.OpenDevice("00:11:22:33:44:55"));
		String strXml = "<DocumentCommandsPackage><Positions>"
				+ "<TextString Text=\"Товарный чек №1\" />"
				+ "<TextString Text=\"Итого: 100 руб.\" />"
				+ "<Barcode BarcodeType=\"EAN13\" Barcode=\"4601234567893\" />"
				+ "</Positions></DocumentCommandsPackage>";
		System.out.println("PrintDocument: " + printer.PrintDocument(strXml, true, 17, 32, false));
		// The sink holds every byte written to the connected socket so far.
		InputStream sink = shadowOf(printer.mBTPerformer.mSocket).getOutputStreamSink();
		StringBuilder strReceived = new StringBuilder();
		while (sink.available() > 0)
		{
			// Each byte is shown as two hex digits, so 0x1B becomes "1B ".
			strReceived.append(String.format("%02X ", sink.read()));
		}
		System.out.println("Printer received: " + strReceived);
		System.out.println("OpenCashDrawer: " + printer.OpenCashDrawer());
		System.out.println("CloseDevice: " + printer.CloseDevice());
		// The test class expects an empty address to fail with "Bluetooth устройство не задано.",
		// which GetLastError then returns.
		System.out.println("OpenDevice(\"\"): " + printer.OpenDevice(""));
		System.out.println("GetLastError: " + printer.GetLastError());
	}
}
