package com.baijiayun.livecore.wrapper.model;

public class LPAVMediaModel {
}
