/*
 * Declares no members: an empty contract for the quiz view model.
 */
package com.baijiayun.livecore.viewmodels;

public interface QuizVM {
}
