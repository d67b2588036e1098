package com.cyrovia.cyrovia.util;

/**
 * ASCII control bytes used in ESC/POS printer commands.
 */
public class AsciiCommands {
    public static final byte ESC = 0x1B;
}
