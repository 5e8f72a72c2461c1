/*
 * Gson fills these public fields from the room's JSON. It reads each annotated field under its
 * @SerializedName snake_case key, and reads the rest, such as title, token, user, teacher and
 * expressions, under their own names. Keys the JSON lacks leave Java defaults: null for objects, 0
 * for numbers and false for booleans. The nested LPPartnerConfig and LPPacketLossRate classes are
 * read the same way.
 */
package com.baijiayun.livecore.models.launch;

import com.baijiayun.bjyrtcengine.Defines.BJYRtcCommon;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.LPAdminAuthModel;
import com.baijiayun.livecore.models.LPExpressionModel;
import com.baijiayun.livecore.models.LPIpAddress;
import com.baijiayun.livecore.models.LPUserModel;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

/**
 * The room's data, as the enter-room request answers it.
 */
public class LPEnterRoomNative {
    /**
     * A long, so room ids past the int range still parse; parentRoomId is read the same way.
     */
    @SerializedName("room_id")
    public long roomId;
    public String title;
    public String token;
    @SerializedName("room_server")
    public String roomServer;
    public LPUserModel user;
    public LPUserModel teacher;
    @SerializedName("start_time")
    public long startTime;
    @SerializedName("room_type")
    public LPConstants.LPRoomType roomType;
    @SerializedName("template_type")
    public LPConstants.TemplateType templateType;
    @SerializedName("media_type")
    public LPConstants.LPMediaType mediaType;
    @SerializedName("small_class_template")
    public LPConstants.SmallClassTemplateType smallClassTemplateType;
    @SerializedName("small_class_position")
    public String smallClassUserPosition;
    @SerializedName("background_url")
    public String backgroundUrl;
    @SerializedName("whiteboard_background_url")
    public String whiteboardBackgroundUrl;
    /** The host of the documents' page images, and the hosts that serve them too when it fails. */
    @SerializedName("ppt_host")
    public String pptHost;
    @SerializedName("ppt_backup_hosts")
    public List<String> pptBackupHosts;
    @SerializedName("teacher_video_close_background_url")
    public String teacherVideoCloseBackgroundUrl;
    @SerializedName("customize_teacher_label")
    public String customizeTeacherLabel;
    @SerializedName("customize_assistant_label")
    public String customizeAssistantLabel;
    @SerializedName("customer_support_message")
    public String customerSupportMessage;
    @SerializedName("webrtc_token")
    public String webrtcToken;
    @SerializedName("use_webrtc")
    public boolean useWebRTC;
    /** The RTC engine's settings: the signalling server's "url", the "token", "user_number", "webrtc_ext", a vendor's keys. */
    @SerializedName("webrtc_info")
    public Map<String, Object> webrtcInfo;
    /** The RTC engine; this SDK's own WebRTC engine when not given. */
    @SerializedName("webrtc_type")
    public BJYRtcCommon.BJYEngineType webrtcType;
    /**
     * Read like the other enums above, so it is null when the key is missing or its value is
     * unrecognised.
     */
    @SerializedName("max_video_definition")
    public LPConstants.LPResolutionType maxVideoDefinition;
    /** The legacy player's media servers, to send up to and to play from. */
    @SerializedName("up_link_servers")
    public List<LPIpAddress> upLinkServers;
    @SerializedName("down_link_servers")
    public List<LPIpAddress> downLinkServers;
    @SerializedName("parent_room_id")
    public long parentRoomId;
    /**
     * An int, not a boolean, so the JSON gives a number here.
     */
    @SerializedName("auto_start_cloud_record")
    public int autoStartCloudRecord;
    @SerializedName("auto_open_camera")
    public boolean autoOpenCamera;
    /**
     * Together with maxBackupUsers below, this is 0 when the key is missing.
     */
    @SerializedName("max_active_users")
    public int maxActiveUsers;
    @SerializedName("max_backup_users")
    public int maxBackupUsers;
    @SerializedName("sync_ppt_video")
    public boolean syncPPTVideo;
    @SerializedName("student_switch_ppt")
    public boolean studentSwitchPPT;
    @SerializedName("mix_mode")
    public boolean mixMode;
    @SerializedName("show_evaluation")
    public boolean showEvaluation;
    @SerializedName("evaluation_url")
    public String evaluationUrl;
    @SerializedName("generate_course_report")
    public boolean generateCourseReport;
    /**
     * The JSON key keeps the is_ prefix that the field name drops.
     */
    @SerializedName("is_audition")
    public boolean audition;
    /**
     * Null when the key is missing; otherwise there is one entry per JSON array element.
     */
    @SerializedName("audition_tip")
    public String[] auditionTip;
    @SerializedName("admin_auth")
    public LPAdminAuthModel adminAuth;
    @SerializedName("feature_config")
    public LPFeatureConfig featureConfig;
    @SerializedName("partner_config")
    public LPPartnerConfig partnerConfig;
    public List<LPExpressionModel> expressions;

    public static class LPPartnerConfig {
        public boolean enableChatTranslation;
        public LPPacketLossRate packetLossRate;

        /**
         * Returns the raw field, which is false when the key was missing.
         */
        public boolean isEnableChatTranslation() { return enableChatTranslation; }
    }

    /**
     * The list is null when the key is missing; its entries are boxed, so a JSON null element
     * stays null.
     */
    public static class LPPacketLossRate {
        /** Ascending loss-rate thresholds between the network quality levels. */
        public List<Integer> packetLossRateLevel;
    }
}
