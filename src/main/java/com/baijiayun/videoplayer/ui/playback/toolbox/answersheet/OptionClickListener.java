/*
 * Toggles one answer option on tap. The view's Boolean tag is the state flag: true means
 * unchecked. Each toggle restyles the view and adds or removes optionIndex in the presenter. Taps
 * are ignored once the fragment's isSubmit is set.
 */
package com.baijiayun.videoplayer.ui.playback.toolbox.answersheet;

import android.view.View;
import android.widget.TextView;

import com.baijiayun.videoplayer.ui.R;

class OptionClickListener implements  View.OnClickListener {

    final QuestionToolFragment fragment;
    final TextView optionView;
    /**
     * Position counted from 1, because QuestionToolFragment increments its counter before passing
     * it.
     */
    final int optionIndex;

    OptionClickListener(QuestionToolFragment fragment, TextView optionView, int optionIndex) {
        this.fragment = fragment;
        this.optionView = optionView;
        this.optionIndex = optionIndex;
    }

    @Override
    public void onClick(View view) {
        // After a successful submit, the selection is frozen.
        if (fragment.isSubmit) {
            return;
        }
        // The tag must already hold a Boolean; QuestionToolFragment sets it to true when it builds
        // the view. True means the option is not yet chosen, so this branch checks it and flips
        // the tag to false.
        if ((boolean) optionView.getTag()) {
            optionView.setBackgroundResource(R.drawable.live_question_tool_roundoption_checked);
            optionView.setTextColor(fragment.getResources().getColor(R.color.live_white));
            optionView.setTag(false);
            fragment.presenter.addCheckedOption(optionIndex);
        } else {
            optionView.setTextColor(fragment.getResources().getColor(R.color.live_blue));
            optionView.setBackgroundResource(R.drawable.live_question_tool_roundoption_unchecked);
            optionView.setTag(true);
            fragment.presenter.deleteCheckedOption(optionIndex);
        }
    }
}
