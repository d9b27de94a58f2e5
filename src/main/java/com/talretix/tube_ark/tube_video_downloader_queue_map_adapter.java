package com.talretix.tube_ark;

/**
 * Value holder for one queue entry. Each constructor fills different fields, so unset ones stay
 * null or 0.
 */
public class tube_video_downloader_queue_map_adapter {

    private String url ;
    private String title;
    private String original_url;
    private int id;



    //constructors to initialize values

    public tube_video_downloader_queue_map_adapter(String url, String title,String original_url) {
        // With this constructor id stays 0.
        this.url = url;
        this.title = title;
        this.original_url = original_url;
    }

    public tube_video_downloader_queue_map_adapter(int id, String url, String title){
        // With this constructor original_url stays null.
        this.id = id;
        this.url = url;
        this.title = title;
    }


    //Getter ID
    public int getId() {
        return id;
    }
    //getter url
    public String getUrl() {
        return url;
    }

    //getter Title
    public String getTitle() {
        return title;
    }

    //getter Original url
    public String getOriginal_url() {
        return original_url;
    }

}
