package com.baijiayun.livecore.models;

public class LPCloudRecordModel {
    public static class LPRecordValueModel {
        /** 1 while the room is recorded, 0 when not. */
        public int status;
    }
}
