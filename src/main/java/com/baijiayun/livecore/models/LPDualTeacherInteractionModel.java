package com.baijiayun.livecore.models;

public class LPDualTeacherInteractionModel {
    /** bomb, gold or like. */
    public String type;
}
