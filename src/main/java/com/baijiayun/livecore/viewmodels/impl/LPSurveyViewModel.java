/*
 * Declares SurveyVM's implementing class, with no fields, constructors or methods of its own.
 */
package com.baijiayun.livecore.viewmodels.impl;

import com.baijiayun.livecore.viewmodels.SurveyVM;

public class LPSurveyViewModel implements SurveyVM {
}
