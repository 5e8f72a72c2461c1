package com.baijiayun.playback.ppt.util;

/** The live SDK's object-store picture addresses, under the playback package. */
public class AliCloudImageUtil extends com.baijiayun.livecore.ppt.util.AliCloudImageUtil {
}
