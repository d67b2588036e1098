/*
 * Fills the discovery dialog's new-devices list from Bluetooth scan broadcasts. Each found device
 * that is not bonded adds a name and an address to two lists at the same position, which the click
 * listener relies on. If nothing was found when the scan ends, a placeholder row is shown instead.
 */
package com.elmerix;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

final class DiscoveryReceiver extends BroadcastReceiver {
    final BtPrinter.DiscoveryDialog dialog;

    DiscoveryReceiver(BtPrinter.DiscoveryDialog paramDiscoveryDialog)
    {
        this.dialog = paramDiscoveryDialog;
    }

    @Override
    public final void onReceive(Context paramContext, Intent paramIntent)
    {
        String str = paramIntent.getAction();
        DLog.logTrace("Discovery : " + str);
        BluetoothDevice localBluetoothDevice;
        if ("android.bluetooth.device.action.FOUND".equals(str))
        {
            localBluetoothDevice = paramIntent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
            if (localBluetoothDevice == null) {
                return;
            }
            // Bonded devices are skipped, so this list holds only devices that are not yet paired.
            if (localBluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                return;
            }
            String deviceName = localBluetoothDevice.getName();
            // A device with no name is listed by its address.
            if (deviceName == null) {
                deviceName = localBluetoothDevice.getAddress();
            }
            dialog.newDevicesAdapter.add(deviceName);
            dialog.newDeviceAddresses.add(localBluetoothDevice.getAddress());
        }
        else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(str))
        {
            // The placeholder row has no matching address, and the progress view is hidden only in
            // this empty case.
            if (dialog.newDevicesAdapter.getCount() == 0) {
                dialog.newDevicesAdapter.add("No devices found");
                dialog.newDevicesProgress.setVisibility(View.GONE);
            }
        }
    }
}
