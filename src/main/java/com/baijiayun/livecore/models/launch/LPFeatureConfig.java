/*
 * Empty class with no fields or methods, so it carries no data.
 */
package com.baijiayun.livecore.models.launch;

public class LPFeatureConfig {
}
