/*
 * Stops discovery, connects to the address of the tapped paired device, then dismisses the dialog.
 */
package com.elmerix;

import android.view.View;
import android.widget.AdapterView;

final class PairedDeviceClickListener implements AdapterView.OnItemClickListener {
    final BtPrinter.DiscoveryDialog dialog;

    PairedDeviceClickListener(BtPrinter.DiscoveryDialog paramDiscoveryDialog)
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
            // The position indexes pairedDeviceAddresses in row order; a row with no address
            // throws IndexOutOfBoundsException, which is ignored without logging, and the dialog
            // still closes.
            BtPrinter.connectToDevice(BtPrinter.INSTANCE, dialog.pairedDeviceAddresses.get(paramInt));
        }
        catch (IndexOutOfBoundsException localIndexOutOfBoundsException) {}
        this.dialog.alertDialog.dismiss();
    }
}
