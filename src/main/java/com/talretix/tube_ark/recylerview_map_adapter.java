/*
 * One saved file shown in the downloads list: its path, the title shown in its row and its
 * last-modified time, all fixed at construction.
 */
package com.talretix.tube_ark;

public class recylerview_map_adapter {

    private String path;
    private String title;
    private Long lastModified;

    public recylerview_map_adapter(String path, String title, long lastModified) {
        this.path = path;
        this.title = title;
        this.lastModified = lastModified;
    }

    public String getPath() {
        return path;
    }

    public String getTitle() {
        return title;
    }

    public Long getLastModifed() {
        return lastModified;
    }
}
