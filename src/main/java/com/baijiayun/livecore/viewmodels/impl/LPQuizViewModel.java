/*
 * Declares a QuizVM implementation that adds no state or behaviour of its own.
 */
package com.baijiayun.livecore.viewmodels.impl;

import com.baijiayun.livecore.viewmodels.QuizVM;

public class LPQuizViewModel implements QuizVM {
}
