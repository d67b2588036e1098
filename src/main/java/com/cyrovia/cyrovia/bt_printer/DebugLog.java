package com.cyrovia.cyrovia.bt_printer;

/**
 * The printer logger under the name PrintActivity imports; all members come from
 * com.lanbetor.DebugLog.
 */
public class DebugLog extends com.lanbetor.DebugLog {
}
