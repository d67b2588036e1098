package com.cyrovia.cyrovia.model;

/**
 * Progress of a running file download, as DownloadService reports it in its notification.
 * Sizes are in the units the service passes (KB for the total, MB for the current size).
 */
public class Download {

    private int totalFileSize;
    private int currentFileSize;
    private int progress;

    public void setTotalFileSize(int totalFileSize) {
        this.totalFileSize = totalFileSize;
    }

    public void setCurrentFileSize(int currentFileSize) {
        this.currentFileSize = currentFileSize;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
