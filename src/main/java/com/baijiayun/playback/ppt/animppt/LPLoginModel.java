/*
 * Server-info reply sent to the slide page. Gson's SerializedName annotations set the JSON keys,
 * so renaming most fields keeps their keys, but id2 and message_type are written under their field
 * names.
 */
package com.baijiayun.playback.ppt.animppt;

import com.baijiayun.playback.bean.models.LPIpAddress;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class LPLoginModel {
    public long id2;
    @SerializedName("base")
    public int base;
    @SerializedName("cdn_domain")
    public TreeMap<Integer, CdnDomain> cdnDomains;
    @SerializedName("chat_server")
    public LPIpAddress chatServer;
    @SerializedName("downlink_server_list")
    public ArrayList<LPIpAddress> downlinkServerList;
    public String message_type;
    @SerializedName("parent_room_server")
    public LPIpAddress parentRoomServer;
    @SerializedName("room_server")
    public LPIpAddress roomServer;
    @SerializedName("uplink_server_list")
    public ArrayList<LPIpAddress> uplinkServerList;
    @SerializedName("id")
    public long userId;
    @SerializedName("user_ip")
    public String userIp;
    @SerializedName("webrtc_info")
    public Map<String, Object> webRTCInfo;
    @SerializedName("webrtc_signal_uri")
    public String webRTCSignalUrl;
    @SerializedName("proxy_chat_server_list")
    public ArrayList<LPIpAddress> chatServerProxyList;
    @SerializedName("proxy_room_server_list")
    public ArrayList<LPIpAddress> roomServerProxyList;

    /**
     * With no annotations, each CDN entry is written under its Java field names, so renaming one
     * changes the JSON key.
     */
    public static class CdnDomain {
        public String pushDomain;
        public String pullDomain;
        public String pullDomainBackup;
        public String playlistPath;
        public String rtmpPushDomain;
        public String rtmpPullDomain;
        public String tag;
    }
}
