package com.baijiayun.livecore.models;

import com.baijiayun.livecore.context.LPConstants;

import java.util.List;

/** The video windows in the shared area ("player_view_update"), and the change that made it so. */
public class LPPlayerViewUpdateModel {
    /** The change, to the window of this user id and media. */
    public LPConstants.LPPlayerAction action;
    /**
     * The user id and media the action applies to. PlayerPosition gives the same pair for each
     * window.
     */
    public String id;
    public String mediaId;
    /**
     * The windows in the shared area, each with its own position and action.
     */
    public List<PlayerPosition> all;

    public static class PlayerPosition {
        /** The user's id. */
        public String id;
        /** The window's media: the user's id for the camera. */
        public String mediaId;
        /** MAX fills the shared area, FULL the screen; the others place it at x, y, width and height. */
        public LPConstants.LPPlayerAction action;
        /** Shares of the shared area's width and height. */
        public float x, y, width, height;
    }
}
