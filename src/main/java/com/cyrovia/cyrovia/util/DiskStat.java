/*
 * Reports storage sizes by querying StatFs on the data directory and the external storage
 * directory and multiplying block counts by block size. Internal figures come two ways. The
 * constructor snapshots block counts into fields that getTotalSpace, getUsedSpace and
 * getUsableSpace read. getAvailableInternalMemorySize and getTotalInternalMemorySize query afresh
 * on each call and return raw bytes. External sizes are returned as formatted text.
 */
package com.cyrovia.cyrovia.util;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class DiskStat {
    private long mInternalBlockSize;
    private long mInternalBlockCount;
    private long mInternalAvailableBlocks;

    /**
     * The snapshot is taken once here, so later disk changes appear only through the methods that
     * build their own StatFs.
     */
    public DiskStat()
    {
        calculateInternalSpace();
        calculateExternalSpace();
    }

    private boolean externalMemoryAvailable()
    {
        return android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
    }

    public Long getAvailableInternalMemorySize()
    {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSizeLong();
        long availableBlocks = stat.getAvailableBlocksLong();
        return availableBlocks * blockSize;
    }

    public Long getTotalInternalMemorySize()
    {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSizeLong();
        long totalBlocks = stat.getBlockCountLong();
        return totalBlocks * blockSize;
    }

    /**
     * Returns the empty string, not zero, when external storage is not mounted, so callers must
     * handle non-numeric text.
     */
    public String getAvailableExternalMemorySize()
    {
        if(externalMemoryAvailable())
        {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSizeLong();
            long availableBlocks = stat.getAvailableBlocksLong();
            return formatSize(availableBlocks * blockSize);
        }
        else
        {
            return "";
        }
    }

    public String getTotalExternalMemorySize()
    {
        if(externalMemoryAvailable())
        {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSizeLong();
            long totalBlocks = stat.getBlockCountLong();
            return formatSize(totalBlocks * blockSize);
        }
        else
        {
            return "";
        }
    }

    /**
     * Divides by 1024 at most twice, truncating, then groups digits in threes and appends the
     * unit. For example, 2,000,000,000 bytes becomes 1953125 KB, then 1907 MB, giving "1,907MB". A
     * value such as 512 stays "512" with no unit.
     */
    private String formatSize(long size)
    {
        String suffix = null;
        if(size >= 1024)
        {
            suffix = "KB";
            size /= 1024;
            if(size >= 1024)
            {
                suffix = "MB";
                size /= 1024;
            }
        }

        StringBuilder resultBuffer = new StringBuilder(Long.toString(size));

        // Commas go in from the right so each insertion leaves the offsets still to come
        // unchanged; three digits or fewer get no comma.
        int commaOffset = resultBuffer.length() - 3;
        while(commaOffset > 0)
        {
            resultBuffer.insert(commaOffset, ',');
            commaOffset -= 3;
        }

        if(suffix != null)
        {
            resultBuffer.append(suffix);
        }
        return resultBuffer.toString();
    }

    public long getTotalSpace()
    {
        return mInternalBlockSize * mInternalBlockCount;
    }

    /**
     * Available blocks are those open to apps, so this count also includes any blocks the
     * filesystem reserves.
     */
    public long getUsedSpace()
    {
        return mInternalBlockSize * (mInternalBlockCount - mInternalAvailableBlocks);
    }

    public long getUsableSpace()
    {
        return mInternalBlockSize * mInternalAvailableBlocks;
    }

    private void calculateInternalSpace()
    {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        mInternalBlockSize = stat.getBlockSizeLong();
        mInternalBlockCount = stat.getBlockCountLong();
        mInternalAvailableBlocks = stat.getAvailableBlocksLong();
    }

    private void calculateExternalSpace()
    {
    }
}
