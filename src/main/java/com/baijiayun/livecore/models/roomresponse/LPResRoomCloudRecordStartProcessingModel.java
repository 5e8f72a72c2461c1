/*
 * Empty model with no fields or methods, so it carries nothing.
 */
package com.baijiayun.livecore.models.roomresponse;

public class LPResRoomCloudRecordStartProcessingModel {
}
