/*
 * Makes the submit button do two jobs, chosen by its current label. The first press asks the
 * presenter to submit. On success it sets isSubmit, which freezes the options, and relabels the
 * button. A press on the relabelled button removes the tool, passing true. A failed submit shows a
 * prompt to choose an option and changes nothing, so the user can retry.
 */
package com.baijiayun.videoplayer.ui.playback.toolbox.answersheet;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.baijiayun.videoplayer.ui.R;

class SubmitClickListener implements View.OnClickListener {

    final QuestionToolFragment fragment;

    SubmitClickListener(QuestionToolFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // This label is the one set below after success, so matching it means the answers were
        // already sent.
        if ("确定".equals(((TextView) fragment.query.id(R.id.dialog_btn_submit).view()).getText().toString())) {
            fragment.presenter.removeQuestionTool(true);
            return;
        }
        // A false result leaves isSubmit and the label unchanged.
        if (fragment.presenter.submitAnswers()) {
            Toast.makeText(fragment.getContext(), "提交成功！", Toast.LENGTH_SHORT).show();
            fragment.isSubmit = true;
            ((Button) fragment.query.id(R.id.dialog_btn_submit).view()).setText("确定");
        } else {
            Toast.makeText(fragment.getContext(), "请选择选项", Toast.LENGTH_SHORT).show();
        }
    }
}
