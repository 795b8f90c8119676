/*
 * Public-field data holder: a book name, two int settings and a list of nested track records, with
 * no logic.
 */
package com.nordavan.bearstory.bean;

import java.util.List;

public class MyPlayList {
    public int index;
    public int playModel;
    public String bookName;
    public static class MyTrack {
        public String trackTitle;
        public String trackIntro;
        public String pic;
        public long dataId;
        public int duration;
        public String playUrl32;
    }
    /**
     * Null until assigned, since no list is created by default.
     */
    public List<MyTrack> list;
}
