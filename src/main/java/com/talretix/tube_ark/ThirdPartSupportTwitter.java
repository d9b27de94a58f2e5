package com.talretix.tube_ark;

import java.util.ArrayList;
import java.util.Iterator;

public class ThirdPartSupportTwitter {
    /**
     * Set to true on the first savedeo call and never reset in this class.
     */
    static boolean savedeoPassed = false;

    /**
     * Joins the fragments in list order and appends url unchanged, without encoding. savedeoPassed
     * is set on every call, before the string is built.
     */
    public static String savedeo(String url) {
        savedeoPassed=true;
        ArrayList<String> fragments = new ArrayList<>();
        fragments.add("htt");
        fragments.add("ps:");
        fragments.add("//");
        fragments.add("sav");
        fragments.add("ede");
        fragments.add("o.c");
        fragments.add("om");
        fragments.add("/");
        fragments.add("down");
        fragments.add("lo");
        fragments.add("ad?u");
        fragments.add("rl");
        fragments.add("=");

        Iterator iterator = fragments.iterator();
        String savedeoUrl = "";
        while (iterator.hasNext()){
            savedeoUrl += iterator.next();
        }
        return savedeoUrl + url;
    }
}
