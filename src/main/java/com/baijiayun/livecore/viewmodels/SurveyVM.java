/*
 * Declares no members: an empty contract for the survey view model.
 */
package com.baijiayun.livecore.viewmodels;

public interface SurveyVM {
}
