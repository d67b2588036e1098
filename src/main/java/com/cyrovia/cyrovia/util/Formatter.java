/*
 * Builds printer command byte sequences. An instance holds a three-byte command whose last byte
 * collects style bits set by chained calls. Static methods return alignment commands ending in 0,
 * 1 or 2.
 */
package com.cyrovia.cyrovia.util;

public class Formatter {
    private byte[] mFormat;

    public Formatter(boolean HasTamil) {
        mFormat = new byte[]{
                AsciiCommands.ESC,
                45, 0
        };
    }

    public Formatter() {
        mFormat = new byte[]{
                AsciiCommands.ESC,
                33, 0
        };
    }

    public static byte[] rightAlign() {
        return new byte[] { AsciiCommands.ESC, 'a', 2};
    }

    public static byte[] leftAlign() {
        return new byte[] { AsciiCommands.ESC, 'a', 0};
    }

    public static byte[] centerAlign() {
        return new byte[] { AsciiCommands.ESC, 'a', 1};
    }
    /**
     * Returns the live array, so a later style call also changes bytes a caller already holds.
     */
    public byte[] get(){
        return mFormat;
    }

    /**
     * Bits only accumulate and nothing clears them; for example, bold().height() leaves 8 | 16 =
     * 24 in the last byte.
     */
    public Formatter bold(){
        mFormat[2] |= 8;
        return  this;
    }

    public Formatter small(){
        mFormat[2] |= 1;
        return  this;
    }

    public Formatter height(){
        mFormat[2] |= 16;
        return  this;
    }

    public Formatter width(){
        mFormat[2] |= 32;
        return  this;
    }

    public Formatter underlined(){
        mFormat[2] |= 128;
        return  this;
    }

}
