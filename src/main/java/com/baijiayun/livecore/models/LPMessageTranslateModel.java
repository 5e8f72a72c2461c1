package com.baijiayun.livecore.models;

/** The translation service's answer: the message's text in the language asked for. */
public class LPMessageTranslateModel {
    /** The asked message's id: its sender's user id and its time in milliseconds. */
    public String messageId;
    public String result;
    /** 0 when translated. */
    public int code;
}
