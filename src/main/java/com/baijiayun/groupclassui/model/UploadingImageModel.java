package com.baijiayun.groupclassui.model;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.imodels.IMessageModel;
import com.baijiayun.livecore.models.imodels.IUserModel;

import java.util.Date;

/** A local picture being uploaded, shown in its place until it is sent. */
public class UploadingImageModel implements IMessageModel {
    public static final int STATUS_UPLOADING = 0;
    public static final int STATUS_FAILED = 1;

    private final String url;
    private final IUserModel from;
    /**
     * The creation time, which the chat shows until the picture is sent.
     */
    private final Date time = new Date();
    /**
     * Starts as uploading; only setStatus moves it to failed.
     */
    private int status = STATUS_UPLOADING;

    /** url is the local path; to, a private chat's receiver, is null for the room. */
    public UploadingImageModel(String url, IUserModel from, String to) {
        this.url = url;
        this.from = from;
    }

    /** 0 uploading (or sent), 1 failed. */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Null, since a picture that is still uploading has no message id yet.
     */
    @Override
    public String getId() {
        return null;
    }

    /**
     * A picture carries only its url, so there is no text content.
     */
    @Override
    public String getContent() {
        return null;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public IUserModel getFrom() {
        return from;
    }

    @Override
    public Date getTime() {
        return time;
    }

    @Override
    public Date getTimestamp() {
        return null;
    }

    @Override
    public LPConstants.MessageType getMessageType() {
        // Always Image, so the chat draws this as a picture.
        return LPConstants.MessageType.Image;
    }
}
