/*
 * The three paper widths a printer can be set to.
 */
package com.elmerix;

public enum BtPrinterWidth {
    PRINT_WIDTH_2INCH,
    PRINT_WIDTH_3INCH,
    PRINT_WIDTH_4INCH
}
