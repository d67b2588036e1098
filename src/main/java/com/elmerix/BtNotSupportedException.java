/*
 * Checked exception whose toString always returns a fixed Bluetooth-not-supported message instead
 * of the class name.
 */
package com.elmerix;

public class BtNotSupportedException extends Exception {
    private static final String sErrorMessage = "Bluetooth Not Supported on this device";
    private static final long serialVersionUID = 971941465975338344L;

    @Override
    public String toString() {
        return sErrorMessage;
    }
}
