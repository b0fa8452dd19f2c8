/*
 * Lists the Bluetooth devices already bonded with the default adapter. For each one it builds a
 * display string and keeps the bare address beside it.
 */
package com.e1c.ReceiptPrinterNativePackage;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.Set;

public class BTPrinterServerSearcher {

    public class BTDeviceInfo
    {
        BTDeviceInfo(String strFullInfo, String strAddress)
        {
            mStrFullInfo = strFullInfo;
            mStrAddress = strAddress;
        }

        String mStrFullInfo;
        String mStrAddress;
	};

    public ArrayList<BTDeviceInfo> GetPairedDevices()
    {
        BluetoothAdapter aAdapter = BluetoothAdapter.getDefaultAdapter();
        //Create temp Array
        ArrayList<BTDeviceInfo> resultList = new ArrayList<BTDeviceInfo>();
        // Any exception is logged and whatever list was gathered so far is returned, possibly
        // empty. That includes the null pointer raised when the device has no Bluetooth adapter.
        try
        {
            //Get paired devices
            Set<BluetoothDevice> pairedDevices = aAdapter.getBondedDevices();

            //Loop to add them to the list
            for(BluetoothDevice device : pairedDevices) {
                // A device named PRN gives "PRN", a newline, then its address in square brackets.
                // A null name is written as "null".
                String strFullInfo = device.getName() + "\n[" + device.getAddress() + "]";
                BTDeviceInfo btDeviceInfo = new BTDeviceInfo(strFullInfo, device.getAddress());

                resultList.add(btDeviceInfo);
                }
        }catch(Exception ex)
        {
            Logger.out(ex.getMessage());
        }
        return resultList;
    }

}
