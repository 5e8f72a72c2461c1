package com.baijiayun.playback.bean;

import com.baijiayun.playback.bean.models.LPExpressionModel;

import java.util.List;

/** The answer of getExpressionInfo, and the offline signal package's expression.json. */
public class ExpressionBean {
    public int code;
    public String msg;
    public ExpressionData data;

    public static class ExpressionData {
        /**
         * Gson leaves this null when the key is missing from the JSON.
         */
        public List<LPExpressionModel> expression;
    }
}
