package com.baijiayun.livecore.viewmodels;

public interface OnlineUserVM {
}
