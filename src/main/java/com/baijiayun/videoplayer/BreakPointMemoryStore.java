/*
 * Keeps per-video playback positions in SharedPreferences as one JSON list, newest entry first and
 * capped at 100 entries. The constructor loads the list once. saveBreakPoint updates, moves or
 * drops an entry and then rewrites the whole list, and getSavedPosition looks an entry up. After
 * release clears all state, saves return early and lookups return 0.
 */
package com.baijiayun.videoplayer;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.baijiayun.videoplayer.bean.BreakPointMemoryModel;
import com.google.gson.Gson;

import java.util.LinkedList;

class BreakPointMemoryStore {
    private LinkedList<BreakPointMemoryModel> breakPoints;
    private int endMargin = 5;
    private Gson gson = new Gson();
    private BreakPointMemoryModel keyModel;
    private boolean loaded = false;
    private SharedPreferences preferences;

    BreakPointMemoryStore(Context context) {
        this.preferences = context.getSharedPreferences("BreakPointMemory", 0);
        // One reused probe object: each lookup sets only its videoId and then calls indexOf, so no
        // new model is allocated per call.
        this.keyModel = new BreakPointMemoryModel(0, 0, 0);
        loadBreakPoints();
    }

    private void loadBreakPoints() {
        String breakPointString = this.preferences.getString("BreakPointMemoryInfo", null);
        if (TextUtils.isEmpty(breakPointString)) {
            this.breakPoints = new LinkedList<>();
        } else {
            try {
                this.breakPoints = this.gson.fromJson(breakPointString, new BreakPointListType(this).getType());
            } catch (Exception e) {
                e.printStackTrace();
                // JSON that cannot be parsed falls back to an empty list, so the next save
                // overwrites the stored value.
                this.breakPoints = new LinkedList<>();
            }
        }
        this.loaded = true;
    }

    public void saveBreakPoint(long videoId, int pos, int duration, boolean immediately) {
        // Throttled calls pass only on positions divisible by 5 or within endMargin of the end.
        // With duration 100, pos 12 is skipped, pos 15 passes, and pos 96 passes because 5+96 >=
        // 100.
        if (videoId > 0 && this.loaded && duration != 0 && (immediately || pos % 5 == 0 || this.endMargin + pos >= duration)) {
            this.keyModel.videoId = videoId;
            int index = this.breakPoints.indexOf(this.keyModel);
            // A video without an entry gets a new one only when it is clear of the end. With
            // duration 100, pos 96 creates nothing and pos 95 creates nothing (5+95 is not < 100),
            // but an existing entry at pos 95 is re-added.
            if (index >= 0 || this.endMargin + pos < duration) {
                BreakPointMemoryModel model;
                if (index < 0) {
                    model = new BreakPointMemoryModel(videoId, pos, duration);
                } else {
                    // Removing the entry and adding it first moves it to the front. The list stays
                    // ordered most-recent-first, so removeLast drops the least recently saved
                    // video.
                    model = this.breakPoints.remove(index);
                    model.pos = pos;
                    model.duration = duration;
                }
                // a position close to the end drops the entry; the list keeps the newest 100
                if (this.endMargin + pos <= duration) {
                    this.breakPoints.addFirst(model);
                }
                if (this.breakPoints.size() > 100) {
                    this.breakPoints.removeLast();
                }
                // The whole list is serialized on every accepted save; apply() commits the write
                // in the background.
                this.preferences.edit().putString("BreakPointMemoryInfo", this.gson.toJson(this.breakPoints)).apply();
            }
        }
    }

    public void saveBreakPointNow(long videoId, int pos, int duration) {
        saveBreakPoint(videoId, pos, duration, true);
    }

    public void saveBreakPointThrottled(long videoId, int pos, int duration) {
        saveBreakPoint(videoId, pos, duration, false);
    }

    int getSavedPosition(long videoId) {
        if (!this.loaded) {
            return 0;
        }
        this.keyModel.videoId = videoId;
        int index = this.breakPoints.indexOf(this.keyModel);
        if (index < 0) {
            return 0;
        }
        return this.breakPoints.get(index).pos;
    }

    void release() {
        this.loaded = false;
        this.gson = null;
        this.breakPoints = null;
        this.keyModel = null;
        this.preferences = null;
    }
}
