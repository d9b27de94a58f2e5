/*
 * Plain value holder for one download entry. It holds either an id, URL and title, or a URL, title
 * and source URL, depending on which constructor is used. Fields are set only by the constructors
 * and read through the getters.
 */
package com.talretix.tube_ark;

public class tube_video_downloader_downloadinfo {
    private int id;
    private String url;
    private String title;
    private String original_url;

    /**
     * original_url stays null with this constructor.
     */
    public tube_video_downloader_downloadinfo(int id, String url, String title) {
        this.id = id;
        this.url = url;
        this.title = title;

    }

    /**
     * id stays 0 with this constructor.
     */
    public tube_video_downloader_downloadinfo(String url, String title, String original_url) {
        this.url = url;
        this.title = title;
        this.original_url = original_url;

    }


    public int getId() {
        return id;
    }


    public String getOriginal_url() {
        return original_url;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
