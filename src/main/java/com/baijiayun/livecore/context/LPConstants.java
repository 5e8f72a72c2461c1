package com.baijiayun.livecore.context;

/**
 * Constants and enums shared by the live room, its views and the class UI.
 */
public class LPConstants {

    /** Address of the animated PPT page; the room, token and user go in its query. */
    public static final String BASE_ANIM_PPT_URL = "https://www.example.com/animppt/index.html";
    /** Edge, in pixels, of the box a static PPT page image is scaled into. */
    public static final int STATIC_PPT_SIZE = 2048;
    /** Box a whiteboard picture is scaled into. */
    public static final int DEFAULT_BITMAP_WIDTH = 1024;
    public static final int DEFAULT_BITMAP_HEIGHT = 1024;

    public enum LPDeployType {Product}

    public enum VoiceType {VOICE_CALL}

    public enum LPUserType {
        /**
         * The names are what EXTRA_USER_TYPE must hold for valueOf. type is each kind's number:
         * Student 0, Teacher 1, Assistant 2.
         */
        Student(0), Teacher(1), Assistant(2);

        private final int type;

        LPUserType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    public enum MediaNetworkQuality {EXCELLENT, GOOD, BAD, TERRIBLE}

    public enum VolumeLevel {NONE, LOW, MIDDLE, HIGH}

    public enum PPTEditMode {Normal, ShapeMode, SelectMode}

    public enum ShapeType {Doodle, Rect, RectSolid, Oval, OvalSolid, Triangle, TriangleSolid, StraightLine, Arrow, DoubleArrow}

    public enum MediaSourceType {MainScreenShare, ExtCamera, ExtScreenShare, Media}

    public enum LPPlayerAction {REMOVE, STICK, ADD, REPOSITION, MAX, FULL, NORMAL}

    public enum SmallClassTemplateType {ONEONONE, SECOND}

    /** Kind of a chat message. */
    public enum MessageType {Text, Emoji, EmojiWithName, Image}

    /** Quality a remote video is played in. */
    public enum VideoDefinition {LOW, STD, HIGH}

    /** UDP to the media servers, or TCP through a CDN. */
    public enum LPLinkType {TCP, UDP}

    /** Capture definitions, from the lowest; the RTC engine's resolution levels in this order. */
    public enum LPResolutionType {
        /**
         * Each entry is width by height plus bitrate in kbps: STD is 640 x 480 at 600 kbps.
         * Reordering changes which engine level each entry maps to.
         */
        LOW(320, 240, 250), STD(640, 480, 600), HIGH(1280, 720, 1200);

        private final int width;
        private final int height;
        private final int kbps;

        LPResolutionType(int width, int height, int kbps) {
            this.width = width;
            this.height = height;
            this.kbps = kbps;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public int getKbps() {
            return kbps;
        }
    }

    public enum LPPPTShowWay {}

    public enum LPRoomType {}

    public enum TemplateType {}

    public enum RoomLayoutMode {SPEAKER, GALLERY}

    /** By ordinal: the value of a cloud-record change. */
    public enum CloudRecordStatus {Stopped, Recording}

    public enum LPMediaType {}

    public enum LPForbidChatType {}
}
