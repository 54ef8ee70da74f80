/*
 * Holds one scanned text with its row id and creation time. HistoryAdapter and exportToXls both
 * format createTime as milliseconds since the epoch.
 */
package com.daltalix.tools.wescan.model;

/**
 * One history row (HISTORY_TABLE).
 */
public class ScanRecord {
    private String id;
    private long createTime;
    private String content;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
