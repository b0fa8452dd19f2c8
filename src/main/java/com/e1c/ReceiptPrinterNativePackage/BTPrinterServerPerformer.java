/*
 * Connects to a Bluetooth device over RFCOMM and then sends raw bytes to it or closes the link.
 * BTRequest_Open connects on a new thread and reports the outcome to
 * ReceiptPrinterNative.BTPerformerResponce, along with the caller's request number. The connected
 * socket lives in one volatile field shared by that thread and the callers. Each method copies the
 * field to a local once, so a close on another thread cannot null it between the check and the
 * use.
 */
package com.e1c.ReceiptPrinterNativePackage;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.util.UUID;

public class BTPrinterServerPerformer
{
	// Последовательный порт (SPP)
	static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	ReceiptPrinterNative mReceiptPrinter;
	/**
	 * Volatile so that a socket stored by the connect thread is seen by the threads that write and
	 * close.
	 */
	volatile BluetoothSocket mSocket;

	public BTPrinterServerPerformer(ReceiptPrinterNative receiptPrinter)
	{
		mReceiptPrinter = receiptPrinter;
	}

	// Ответ приходит из своего потока: вызывающий ждёт его на мониторе
	public void BTRequest_Open(final String strAddress, final int nRequest)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				boolean bRes = false;
				try
				{
					BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(strAddress).createRfcommSocketToServiceRecord(SPP_UUID);
					socket.connect();
					// Stored only after connect succeeds, so isReady and write never pick up a
					// socket that failed to connect.
					mSocket = socket;
					bRes = true;
				}
				catch(Exception ex)
				{
					Logger.out("BTRequest_Open " + ex.getMessage());
				}
				// Reached on success and on any exception, so the waiting caller gets an answer
				// either way, matched by nRequest.
				mReceiptPrinter.BTPerformerResponce(nRequest, bRes);
			}
		}).start();
	}

	public boolean isReady()
	{
		BluetoothSocket socket = mSocket;
		return socket != null && socket.isConnected();
	}

	public boolean write(byte[] abData)
	{
		BluetoothSocket socket = mSocket;
		if(socket == null)
		{
			return false;
		}
		try
		{
			socket.getOutputStream().write(abData);
			return true;
		}
		catch(IOException ex)
		{
			Logger.out("write " + ex.getMessage());
			return false;
		}
	}

	public boolean BTClose()
	{
		BluetoothSocket socket = mSocket;
		// The field is cleared before closing so other threads stop using the socket; with nothing
		// open, the method reports success.
		mSocket = null;
		if(socket == null)
		{
			return true;
		}
		try
		{
			socket.close();
			return true;
		}
		catch(IOException ex)
		{
			Logger.out("BTClose " + ex.getMessage());
			return false;
		}
	}
}
