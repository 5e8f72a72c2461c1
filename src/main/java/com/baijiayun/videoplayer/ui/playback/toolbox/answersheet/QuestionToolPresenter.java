/*
 * Keeps the chosen options in a sorted set and drives a one-second countdown on the main looper.
 * subscribe loads the sheet's duration and starts tick, which shows the time left as mm:ss,
 * decrements it and reposts itself. At zero, tick closes the sheet as not submitted.
 * removeQuestionTool is guarded by closed, so the close listener fires at most once, and it clears
 * every pending tick.
 */
package com.baijiayun.videoplayer.ui.playback.toolbox.answersheet;

import android.os.Handler;
import android.os.Looper;

import com.baijiayun.playback.bean.models.LPAnswerSheetModel;
import com.baijiayun.playback.bean.models.LPAnswerSheetOptionModel;

import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

/**
 * An answer sheet of the room (ToolBoxVM.getObservableOfAnswerSheetStart) in a QuestionToolFragment:
 * the options chosen, a countdown of the sheet's duration that closes it at zero, and the answers
 * submitted.
 */
public class QuestionToolPresenter implements QuestionToolContract.Presenter {

    /** Told when the sheet closes: by the close button, after submitting, or at the countdown's end. */
    public interface OnCloseListener {
        void onClose(boolean submitted);
    }

    private final QuestionToolContract.View view;
    private final LPAnswerSheetModel answerSheet;
    private final OnCloseListener closeListener;
    /**
     * The TreeSet keeps options ascending and drops duplicates, so adding the same option twice
     * records it once.
     */
    private final TreeSet<Integer> checked = new TreeSet<>();
    /**
     * A main-looper handler runs each tick on the UI thread, where view.timeDown can touch views.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int remaining;
    private boolean closed;

    public QuestionToolPresenter(QuestionToolContract.View view, LPAnswerSheetModel answerSheet, OnCloseListener closeListener) {
        this.view = view;
        this.answerSheet = answerSheet;
        this.closeListener = closeListener;
        view.setPresenter(this);
    }

    @Override
    public void removeQuestionTool(boolean submitted) {
        // The countdown reaching zero and the user closing may both call this; only the first call
        // reaches the listener.
        if (closed) return;
        closed = true;
        handler.removeCallbacksAndMessages(null);
        closeListener.onClose(submitted);
    }

    @Override
    public String getDesc() {
        return answerSheet.description;
    }

    @Override
    public List<LPAnswerSheetOptionModel> getOptions() {
        return answerSheet.options;
    }

    @Override
    public void subscribe() {
        remaining = answerSheet.duration;
        tick();
    }

    private void tick() {
        if (closed) return;
        if (remaining <= 0) {
            removeQuestionTool(false);
            return;
        }
        // Example: remaining 75 shows "01:15". Locale.US keeps the digits ASCII.
        view.timeDown(String.format(Locale.US, "%02d:%02d", remaining / 60, remaining % 60));
        // The value is decremented after it is shown. A duration of 3 shows 00:03, 00:02 and
        // 00:01, then closes on the fourth tick, about three seconds after subscribe.
        remaining--;
        handler.postDelayed(this::tick, 1000);
    }

    @Override
    public void addCheckedOption(int option) {
        checked.add(option);
    }

    @Override
    public void deleteCheckedOption(int option) {
        checked.remove(option);
    }

    @Override
    public boolean submitAnswers() {
        if (checked.isEmpty()) return false;
        // On success only the pending ticks are cleared, so the countdown stops and the sheet
        // stays open until removeQuestionTool is called.
        handler.removeCallbacksAndMessages(null);
        return true;
    }

    /** The options chosen, numbered from 1. */
    public TreeSet<Integer> getCheckedOptions() {
        // Returns a copy, so callers cannot change the presenter's set.
        return new TreeSet<>(checked);
    }
}
