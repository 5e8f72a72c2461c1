/*
 * Answers the JSON messages the slide page sends over the bridge by acting locally as its media
 * and room servers. The view hands each raw message to onJSCallBack. A server-info request gets a
 * fixed reply, and a login request gets a reply holding the room id. A document request gets one
 * reply per document in the room. Page and size events are passed on to the view, and every reply
 * goes back through view.callJS. setPBRoom must come before the page sends a login or document
 * request, since both read pbRoom. destroy clears the view, so it must be the last call.
 */
package com.baijiayun.playback.ppt.animppt;

import com.baijiayun.playback.PBRoom;
import com.baijiayun.playback.bean.models.LPIpAddress;
import com.baijiayun.playback.bean.models.roomresponse.LPResRoomDocListModel;
import com.baijiayun.playback.context.PBConstants;
import com.baijiayun.playback.util.PBJsonUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AnimPPTPresenter implements LPAnimPPTContract.Presenter {
    private static final String TAG = "AnimPPTPresenter";
    private LPAnimPPTContract.View view;
    private PBRoom pbRoom;

    AnimPPTPresenter(LPAnimPPTContract.View view) {
        this.view = view;
    }

    /**
     * Builds the "login_res" reply. Only classId comes from the room; every other field is a fixed
     * value, so two rooms differ only in that id.
     */
    private LPResRoomLoginModel createLoginResponse(PBRoom pbRoom) {
        LPResRoomLoginModel loginModel = new LPResRoomLoginModel();
        loginModel.messageType = "login_res";
        loginModel.classId = String.valueOf(pbRoom.getRoomId());
        loginModel.userId = "926180";
        loginModel.timestamp = System.currentTimeMillis();
        loginModel.code = 0;
        loginModel.started = true;
        loginModel.speakState = PBConstants.LPSpeakState.Free;
        loginModel.userCount = 1;
        loginModel.linkType = PBConstants.LPLinkType.TCP;
        loginModel.teacherSwitchable = 1;
        loginModel.switchClass = 0;
        loginModel.agentPolicy = 0;
        loginModel.agentId = "2";
        loginModel.accuUserCount = 1;
        loginModel.sendTo = "926180";
        return loginModel;
    }

    /**
     * Builds the "server_info_res" reply entirely from fixed values, so it never depends on the
     * room and can be built before setPBRoom.
     */
    private LPLoginModel createServerInfo() {
        LPLoginModel loginModel = new LPLoginModel();
        loginModel.message_type = "server_info_res";

        TreeMap<Integer, LPLoginModel.CdnDomain> cdnDomainTreeMap = new TreeMap<>();
        LPLoginModel.CdnDomain cdnDomain = new LPLoginModel.CdnDomain();
        cdnDomain.pullDomain = "pull.live.example";
        cdnDomain.pushDomain = "push.live.example";
        cdnDomain.pullDomainBackup = "pull.live.example";
        cdnDomain.playlistPath = "playlist.m3u8";
        cdnDomain.rtmpPushDomain = "rtmp-push.live.example";
        cdnDomain.rtmpPullDomain = "";
        cdnDomain.tag = "default";
        // The single CDN entry is stored under key 1; the TreeMap keeps keys in ascending order if
        // more are added.
        cdnDomainTreeMap.put(1, cdnDomain);
        loginModel.cdnDomains = cdnDomainTreeMap;

        LPIpAddress chatServer = new LPIpAddress();
        chatServer.ipAddr = "chat.video.example:292/chat";
        chatServer.port = 292;
        chatServer.url = "ws://chat.video.example:292/chat";
        loginModel.chatServer = chatServer;
        // The one empty list instance is shared by both proxy fields, so both serialize as empty
        // arrays.
        ArrayList<LPIpAddress> proxyServer = new ArrayList<>();
        loginModel.chatServerProxyList = proxyServer;
        loginModel.roomServerProxyList = proxyServer;

        LPIpAddress parentRoomServer = new LPIpAddress();
        parentRoomServer.ipAddr = "room.video.example:1295/agent-in-bj/295";
        parentRoomServer.port = 295;
        parentRoomServer.url = "ws://room.video.example:1295/agent-in-bj/295";
        loginModel.parentRoomServer = parentRoomServer;
        LPIpAddress roomServer = new LPIpAddress();
        roomServer.ipAddr = "room.video.example:1295/agent-in-hz";
        roomServer.port = 295;
        roomServer.url = "ws://room.video.example:1295/agent-in-hz";
        loginModel.roomServer = roomServer;

        LPIpAddress downLinkServer = new LPIpAddress();
        downLinkServer.ipAddr = "203.0.113.10";
        downLinkServer.port = 2299;
        // A fresh list is made here rather than adding to the shared one, so the two proxy lists
        // stay empty while the downlink list gets its one server.
        proxyServer = new ArrayList<>();
        proxyServer.add(downLinkServer);
        loginModel.downlinkServerList = proxyServer;
        LPIpAddress upLinkServer = new LPIpAddress();
        upLinkServer.ipAddr = "203.0.113.11";
        upLinkServer.port = 12297;
        proxyServer = new ArrayList<>();
        proxyServer.add(upLinkServer);
        loginModel.uplinkServerList = proxyServer;
        loginModel.userId = 962180;
        loginModel.id2 = 962181;
        loginModel.base = 5;
        loginModel.userIp = "203.0.113.12";
        loginModel.webRTCInfo = new HashMap<>();
        loginModel.webRTCSignalUrl = "";

        return loginModel;
    }

    @Override
    public void destroy() {
        view = null;
    }

    /**
     * The message must be a JSON object with a "name" key, and most cases also read "data".
     * Unknown names fall through the switch and are ignored. Malformed JSON or a missing key
     * throws JSONException, which is only printed, so that message is dropped with no reply.
     */
    @Override
    public void onJSCallBack(String msg) {
        try {
            JSONObject object = new JSONObject(msg);
            Gson gson = new Gson();
            String name = object.getString("name");
            switch (name) {
                case "ms_send": {
                    JSONObject objectData = object.getJSONObject("data");
                    String type = objectData.getString("message_type");
                    if ("server_info_req".equals(type)) {
                        JsMessage jsMessage = new JsMessage();
                        jsMessage.name = "ms_receive";
                        jsMessage.data = PBJsonUtils.toJsonObject(createServerInfo());
                        view.callJS(PBJsonUtils.toString(jsMessage));
                    }
                    break;
                }
                case "rs_send": {
                    JSONObject objectData = object.getJSONObject("data");
                    String type = objectData.getString("message_type");
                    if ("login_req".equals(type)) {
                        JsMessage jsMessage = new JsMessage();
                        jsMessage.name = "rs_receive";
                        jsMessage.data = PBJsonUtils.toJsonObject(createLoginResponse(pbRoom));
                        view.callJS(PBJsonUtils.toString(jsMessage));
                    } else if ("doc_all_req".equals(type)) {
                        // Each document goes back as its own "rs_receive" message, in list order;
                        // onLoadFinish follows even when the list is empty, so the view is told
                        // the load is done either way.
                        List<LPResRoomDocListModel> listModels = pbRoom.getDocListVM().getListModels();
                        for (int i = 0; i < listModels.size(); i++) {
                            JsMessage jsMessage = new JsMessage();
                            jsMessage.name = "rs_receive";
                            jsMessage.data = PBJsonUtils.toJsonObject(listModels.get(i));
                            view.callJS(PBJsonUtils.toString(jsMessage));
                        }
                        view.onLoadFinish();
                    }
                    break;
                }
                case "size_change": {
                    // The "data" object must carry integer "width" and "height".
                    view.onPageSize(object.getJSONObject("data").getInt("width"), object.getJSONObject("data").getInt("height"));
                    break;
                }
                case "page_change_start": {
                    JSONObject objectData = object.getJSONObject("data");
                    view.onPageChangeStart(objectData.getBoolean("is_step_change"));
                    break;
                }
                case "page_change_end": {
                    // getString on an object value yields its JSON text, which Gson then parses.
                    // The same payload is read again for width and height, so it must hold both
                    // the change fields and the size.
                    String data = object.getString("data");
                    view.onPageChangeFinish(gson.fromJson(data, LPAnimChangeModel.class));
                    view.onPageSize(object.getJSONObject("data").getInt("width"), object.getJSONObject("data").getInt("height"));
                    break;
                }
                // Accepted but acted on here only by ending the switch.
                case "max_page_change":
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPageSize(int width, int height) {

    }

    @Override
    public void setPBRoom(PBRoom pbRoom) {
        this.pbRoom = pbRoom;
    }


    @Override
    public void start() {
        prepare();
    }

    private void prepare() {
    }
}
