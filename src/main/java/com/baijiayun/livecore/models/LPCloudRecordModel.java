package com.baijiayun.livecore.models;

public class LPCloudRecordModel {
    public static class LPRecordValueModel {
    }
}
