package com.baijiayun.playback.bean.models;

import java.util.List;

/** An answer sheet the teacher sent, from the recorded "answer_start" signal. */
public class LPAnswerSheetModel {
    /**
     * Gson fills these from the signal's data under the same names.
     */
    public String id;
    public String description;
    /** Seconds the sheet stays open. */
    public int duration;
    public List<LPAnswerSheetOptionModel> options;
}
