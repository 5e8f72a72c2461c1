package com.baijiayun.livecore.models;

public class LPPlayerViewUpdateModel {
    public static class PlayerPosition {
        public String id;
        public String mediaId;
    }
}
