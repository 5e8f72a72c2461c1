package com.baijiayun.livecore.viewmodels.impl;

import com.baijiayun.livecore.viewmodels.OnlineUserVM;

public class LPOnlineUserViewModel implements OnlineUserVM {
}
