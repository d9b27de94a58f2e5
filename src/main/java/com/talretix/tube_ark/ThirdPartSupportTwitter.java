package com.talretix.tube_ark;

import java.util.ArrayList;
import java.util.Iterator;

public class ThirdPartSupportTwitter {
    /**
     * Set to true on the first savedeo call and never reset in this class.
     */
    static boolean savedeoPassed = false;

    /**
     * Joins the fragments in list order and appends msg unchanged, without encoding. savedeoPassed
     * is set on every call, before the string is built.
     */
    public static String savedeo(String msg) {
        savedeoPassed=true;
        ArrayList<String> tmpArray = new ArrayList<>();
        tmpArray.add("htt");
        tmpArray.add("ps:");
        tmpArray.add("//");
        tmpArray.add("sav");
        tmpArray.add("ede");
        tmpArray.add("o.c");
        tmpArray.add("om");
        tmpArray.add("/");
        tmpArray.add("down");
        tmpArray.add("lo");
        tmpArray.add("ad?u");
        tmpArray.add("rl");
        tmpArray.add("=");

        Iterator ii = tmpArray.iterator();
        String URL_NAME = "";
        while (ii.hasNext()){
            URL_NAME += ii.next();
        }
        return URL_NAME + msg;
    }
}
