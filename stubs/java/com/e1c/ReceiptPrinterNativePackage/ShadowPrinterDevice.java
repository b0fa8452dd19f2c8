// Stand-in for the Bluetooth printer: each connection gets a fresh socket, as a real printer gives;
// what the printer received is read from shadowOf(socket).getOutputStreamSink().
package com.e1c.ReceiptPrinterNativePackage;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.util.UUID;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;

@Implements(BluetoothDevice.class)
public class ShadowPrinterDevice extends ShadowBluetoothDevice
{
	@Implementation
	@Override
	protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid)
	{
		// Ignores uuid, which Android resolves through SDP.
		return Shadow.newInstanceOf(BluetoothSocket.class);
	}
}
