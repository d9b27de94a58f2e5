package com.talretix.tube_ark;

/**
 * One story item of a user: a picture, or a video with its picture.
 */
public class instagram$usermapdata {
    private String username;
    private boolean isVideo;
    private String video;
    private String picture;

    instagram$usermapdata(String username, boolean isVideo, String video, String picture) {
        this.username = username;
        this.isVideo = isVideo;
        this.video = video;
        this.picture = picture;
    }

    public String getUsername() {
        return username;
    }

    public boolean getIsVideo() {
        return isVideo;
    }

    public String getVideo() {
        return video;
    }

    public String getPicture() {
        return picture;
    }
}
