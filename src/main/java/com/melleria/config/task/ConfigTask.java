package com.melleria.config.task;

/**
 * One config file: its name, the local directory it lives in (ending in a separator) and its
 * download URL.
 */
public class ConfigTask {
    private final String fileName;
    private final String filePath;
    private final String downloadUrl;

    public ConfigTask(String fileName, String filePath, String downloadUrl) {
        this.fileName = fileName;
        this.filePath = filePath;
        this.downloadUrl = downloadUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
