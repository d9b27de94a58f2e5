/*
 * Holds one post's media: lists of image URLs and video URLs plus its text. The constructor keeps
 * the given lists themselves and the getters return those same objects, so any change to a list is
 * seen by every holder of it.
 */
package com.talretix.tube_ark;

import java.util.ArrayList;

public class tube_video_downloader_MediaObjects {
    ArrayList<String> imagelist;
    ArrayList<String> videolist;
    String text;

    public tube_video_downloader_MediaObjects(ArrayList<String> imagelist, ArrayList<String> videolist, String text) {
        this.imagelist = imagelist;
        this.videolist = videolist;
        this.text = text;
    }

    public ArrayList<String> getImagelist() {
        return imagelist;
    }

    public ArrayList<String> getVideolist() {
        return videolist;
    }

    public String getText() {
        return text;
    }
}
