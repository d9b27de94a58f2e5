package com.talretix.tube_ark;

/**
 * One user of the stories tray.
 */
public class instagram$userlistdata {
    private String id;
    private String username;
    private String picture;

    instagram$userlistdata(String id, String username, String picture) {
        this.id = id;
        this.username = username;
        this.picture = picture;
    }

    public String getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getPicture() {
        return picture;
    }
}
