package com.baijiayun.playback.bean.models;

/** One option of an answer sheet, e.g. "A". */
public class LPAnswerSheetOptionModel {
    /**
     * Gson reads the option's label from the key "text".
     */
    public String text;
}
