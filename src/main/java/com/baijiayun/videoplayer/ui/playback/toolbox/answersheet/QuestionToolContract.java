package com.baijiayun.videoplayer.ui.playback.toolbox.answersheet;

import com.baijiayun.playback.bean.models.LPAnswerSheetOptionModel;

import java.util.List;

public interface QuestionToolContract {

    interface View {
        /**
         * Time left as "mm:ss", given once a second while the countdown runs.
         */
        void timeDown(String time);

        void setPresenter(Presenter presenter);
    }

    interface Presenter {
        /** Closes the answer sheet; submitted tells whether the answers were sent. */
        void removeQuestionTool(boolean submitted);

        String getDesc();

        List<LPAnswerSheetOptionModel> getOptions();

        /** Starts the countdown. */
        void subscribe();

        /**
         * Options are numbered from 1; adding an option twice keeps it once.
         */
        void addCheckedOption(int option);

        /**
         * Removing an option that isn't chosen does nothing.
         */
        void deleteCheckedOption(int option);

        /** false when no option is chosen. */
        boolean submitAnswers();
    }
}
