package com.elmerix;

import com.lanbetor.DebugLog;

/**
 * The printer logger under the name the com.elmerix classes use; all members come from
 * com.lanbetor.DebugLog.
 */
public class DLog extends DebugLog {
}
