/*
 * Shows one row per student with that student's board submission status in a RecyclerView,
 * optionally followed by a single spinner row. The list reference comes from setData, and the
 * public isLoading flag decides whether the extra row exists. getItemCount, getItemViewType and
 * onBindViewHolder all read both, so the RecyclerView has to be notified after either one changes.
 */
package com.baijiayun.groupclassui.window.toolbox.smallblackboard;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.model.SbbStatusModel;

import java.util.List;

//小黑板 学生提交状态
public class SbbCommitStatusAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * These are the two row types: student rows and the trailing spinner row.
     */
    private static final int VIEW_TYPE_SBB = 0;
    private static final int VIEW_TYPE_LOADING = 1;
    private List<SbbStatusModel> sbbStatusModelList;
    public boolean isLoading;

    @Override
    public int getItemCount() {
        // The list starts unset, so setData must be called before the adapter is attached or
        // counted. While loading, the loading row comes after the students.
        return sbbStatusModelList.size() + (isLoading ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // While isLoading is true, the row after the last student is the spinner.
        return isLoading && position == sbbStatusModelList.size() ? VIEW_TYPE_LOADING : VIEW_TYPE_SBB;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The spinner row sits at index size(), so this guard keeps binding from indexing past the
        // list and leaves that row unbound.
        if (position >= sbbStatusModelList.size()) {
            return;
        }
        if (holder instanceof CommitViewHolder) {
            CommitViewHolder commitViewHolder = (CommitViewHolder) holder;
            SbbStatusModel sbbStatusModel = sbbStatusModelList.get(position);
            // NORMAL hides both icons, COMMIT shows the check plus the red dot, and READ keeps the
            // check but drops the dot. Each case sets both views, so a recycled holder never keeps
            // a previous row's icons.
            switch (sbbStatusModel.sbbStatus) {
                case NORMAL:
                    commitViewHolder.checkIcon.setVisibility(View.GONE);
                    commitViewHolder.redDot.setVisibility(View.GONE);
                    break;
                case COMMIT:
                    commitViewHolder.checkIcon.setVisibility(View.VISIBLE);
                    commitViewHolder.redDot.setVisibility(View.VISIBLE);
                    break;
                case READ:
                    commitViewHolder.checkIcon.setVisibility(View.VISIBLE);
                    commitViewHolder.redDot.setVisibility(View.GONE);
                    break;
            }
            commitViewHolder.studentName.setText(sbbStatusModelList.get(position).user.getName());
        } else {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_SBB) {
            // This view is inflated without a parent, so the root layout_width and layout_height
            // attributes of the item layout are not applied, unlike the loading row below.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sbb_commit_status, null);
            return new CommitViewHolder(view);
        } else if (viewType == VIEW_TYPE_LOADING) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_snippet_loadmore, parent, false);
            return new ProgressViewHolder(view);
        }
        return null;
    }

    /**
     * Keeps the caller's list reference without copying it and without notifying the adapter, so
     * changes show up only after the caller notifies.
     */
    public void setData(List<SbbStatusModel> sbbStatusModelList) {
        this.sbbStatusModelList = sbbStatusModelList;
    }

    class CommitViewHolder extends RecyclerView.ViewHolder {
        ImageView checkIcon;
        TextView studentName;
        ImageView redDot;

        public CommitViewHolder(View view) {
            super(view);
            this.checkIcon = view.findViewById(R.id.sbb_commit_item_check_iv);
            this.studentName = view.findViewById(R.id.sbb_commit_student_name);
            this.redDot = view.findViewById(R.id.sbb_red_dot);
        }
    }

    class ProgressViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        public ProgressViewHolder(@NonNull View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.item_online_user_progress);
        }
    }
}
