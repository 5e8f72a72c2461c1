/*
 * Shows an answer sheet: a description, a countdown and a grid of round option buttons, four per
 * row. The presenter must be set through setPresenter before init runs, because init reads it
 * unguarded. OptionClickListener and SubmitClickListener share query, presenter and isSubmit
 * through package access. The presenter's timeDown calls rewrite the countdown label, and these
 * rely on query, which init creates.
 */
package com.baijiayun.videoplayer.ui.playback.toolbox.answersheet;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baijiayun.playback.bean.models.LPAnswerSheetOptionModel;
import com.baijiayun.playback.util.DisplayUtils;
import com.baijiayun.videoplayer.ui.R;
import com.baijiayun.videoplayer.ui.base.BaseFragment;
import com.baijiayun.videoplayer.ui.utils.QueryPlus;

public class QuestionToolFragment extends BaseFragment implements QuestionToolContract.View {

    QueryPlus query;
    QuestionToolContract.Presenter presenter;
    /**
     * Set by SubmitClickListener after a successful submit and read by OptionClickListener to
     * block further toggles.
     */
    boolean isSubmit = false;

    /**
     * The row being filled. It is replaced each time a new group of four begins.
     */
    private LinearLayout rowLayout;

    @Override
    public int getLayoutId() {
        return R.layout.bjy_pb_dialog_question_tool;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        query = QueryPlus.with(view);
        // Closing passes false, while the confirm press in SubmitClickListener passes true.
        query.id(R.id.dialog_close).clicked(v -> presenter.removeQuestionTool(false));
        // A null or empty description hides the label instead of showing a blank line.
        query.id(R.id.dialog_question_tool_desc).visibility(TextUtils.isEmpty(presenter.getDesc()) ? View.GONE : View.VISIBLE);
        query.id(R.id.dialog_question_tool_desc).text(presenter.getDesc());
        query.id(R.id.dialog_btn_submit).clicked(new SubmitClickListener(this));

        LinearLayout options = (LinearLayout) query.id(R.id.dialog_question_tool_options).view();
        // subscribe is called only when there is at least one option, so an empty list builds
        // nothing and leaves the presenter unsubscribed.
        if (presenter != null && presenter.getOptions() != null && !presenter.getOptions().isEmpty()) {
            presenter.subscribe();
            int index = 0;
            for (LPAnswerSheetOptionModel option : presenter.getOptions()) {
                // The counter is incremented first, so options are numbered from 1.
                index++;
                TextView optionView = new TextView(getContext());
                optionView.setText(option.text);
                optionView.setTextColor(getResources().getColor(R.color.live_blue));
                optionView.setBackgroundResource(R.drawable.live_question_tool_roundoption_unchecked);
                optionView.setGravity(Gravity.CENTER);
                // The starting flag means "unchecked", matching the unchecked style set above.
                optionView.setTag(true);

                optionView.setOnClickListener(new OptionClickListener(this, optionView, index));
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DisplayUtils.dip2px(getContext(), 35), DisplayUtils.dip2px(getContext(), 35));
                // A new row starts at options 1, 5, 9 and so on. For example, 6 options give a row
                // of 4 and a row of 2, each full width with 8dp margins and centred.
                if (index % 4 == 1) {
                    rowLayout = new LinearLayout(getContext());
                    rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                    rowLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                    ViewGroup.LayoutParams linearLayoutParam = new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(linearLayoutParam);
                    rowParams.setMargins(DisplayUtils.dip2px(getContext(), 8), DisplayUtils.dip2px(getContext(), 8), DisplayUtils.dip2px(getContext(), 8), DisplayUtils.dip2px(getContext(), 8));

                    options.setOrientation(LinearLayout.VERTICAL);
                    options.addView(rowLayout, rowParams);
                }
                layoutParams.setMargins(DisplayUtils.dip2px(getContext(), 8), 0, DisplayUtils.dip2px(getContext(), 8), 0);
                // Always true here, since option 1 always creates a row.
                if (rowLayout != null) {
                    layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                    rowLayout.addView(optionView, layoutParams);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter = null;
    }

    /**
     * Can run only after init has created query.
     */
    @Override
    public void timeDown(String time) {
        ((TextView) query.id(R.id.dialog_question_tool_countDown).view()).setText(time);
    }

    @Override
    public void setPresenter(QuestionToolContract.Presenter presenter) {
        this.presenter = presenter;
    }


}
