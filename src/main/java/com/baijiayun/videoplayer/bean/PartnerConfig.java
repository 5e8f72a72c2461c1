/*
 * Holds partner settings parsed by Gson, where a value may arrive both as a top-level field and
 * inside config. After mergeConfig, config's values win for question-answer, quiz and default CDN
 * host. The two getters read any other key from config.
 */
package com.baijiayun.videoplayer.bean;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The partner's settings sent with a video or a playback room. config holds further named
 * settings (e.g. ali_log_url, ali_log_level); mergeConfig copies the known ones into the fields.
 */
public class PartnerConfig {
    @SerializedName("cdn_host_fallbacks")
    public List<String> cdnHostFallbacks;
    @SerializedName("cdn_host_default")
    public String cdnHostDefault;
    @SerializedName("enable_playback_question_answer")
    public int enablePlaybackQuestionAnswer;
    @SerializedName("enable_playback_quiz_and_answer")
    public int enablePlaybackQuizAndAnswer;
    public JsonObject config;

    /**
     * Run after parsing. A key present in config overwrites its field; an absent key leaves the
     * parsed value. A null config changes nothing.
     */
    public void mergeConfig() {
        if (config == null) {
            return;
        }
        if (config.has("enable_playback_question_answer")) {
            enablePlaybackQuestionAnswer = getIntConfig("enable_playback_question_answer");
        }
        if (config.has("enable_playback_quiz_and_answer")) {
            enablePlaybackQuizAndAnswer = getIntConfig("enable_playback_quiz_and_answer");
        }
        if (config.has("cdn_host_default")) {
            cdnHostDefault = getStringConfig("cdn_host_default");
        }
    }

    public String getStringConfig(String key) {
        JsonElement element = config == null ? null : config.get(key);
        // A missing key, JSON null or absent config gives an empty string, never null.
        return element == null || element.isJsonNull() ? "" : element.getAsString();
    }

    public int getIntConfig(String key) {
        JsonElement element = config == null ? null : config.get(key);
        // Missing or null gives 0. So a key set to JSON null in config turns its field to 0 in
        // mergeConfig.
        return element == null || element.isJsonNull() ? 0 : element.getAsInt();
    }

    public boolean isEnablePlaybackQuizAndAnswer() {
        // Only exactly 1 enables it. For example, config {"enable_playback_quiz_and_answer": 2}
        // merges to 2 and reads as off.
        return enablePlaybackQuizAndAnswer == 1;
    }
}
