package com.baijiayun.livecore.models;

import java.util.List;

public class LPPlayerViewUpdateModel {
    public List<PlayerPosition> all;

    public static class PlayerPosition {
        public String id;
        public String mediaId;
    }
}
