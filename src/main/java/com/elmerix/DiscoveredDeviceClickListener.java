/*
 * Stops discovery, connects to the address of the tapped newly found device, then dismisses the
 * dialog.
 */
package com.elmerix;

import android.view.View;
import android.widget.AdapterView;

final class DiscoveredDeviceClickListener implements AdapterView.OnItemClickListener {
    final BtPrinter.DiscoveryDialog dialog;

    DiscoveredDeviceClickListener(BtPrinter.DiscoveryDialog paramDiscoveryDialog)
    {
        this.dialog = paramDiscoveryDialog;
    }

    @Override
    public final void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong)
    {
        DLog.logTrace();
        dialog.bluetoothAdapter.cancelDiscovery();
        try
        {
            // The row position indexes newDeviceAddresses, which is kept in the same order as the
            // names; the "No devices found" row has no address, so tapping it throws, logs and
            // connects to nothing.
            BtPrinter.connectToDevice(BtPrinter.INSTANCE, dialog.newDeviceAddresses.get(paramInt));
        }
        catch (IndexOutOfBoundsException localIndexOutOfBoundsException)
        {
            DLog.logException(localIndexOutOfBoundsException);
        }
        dialog.alertDialog.dismiss();
    }
}
