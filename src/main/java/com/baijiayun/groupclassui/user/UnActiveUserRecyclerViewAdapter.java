/*
 * RecyclerView adapter that reads the down-user list straight from the presenter by position
 * instead of keeping its own copy. A null entry is drawn as a loading row with a spinning progress
 * bar. Any other entry becomes a user row with name, avatar, seat state and chat-ban state, plus
 * role-based seat, chat-ban and kick buttons whose clicks go to the IUserContract listener.
 */
package com.baijiayun.groupclassui.user;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.baijiayun.groupclassui.R;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.LPUserModel;
import com.baijiayun.livecore.ppt.util.AliCloudImageUtil;
import com.baijiayun.livecore.utils.CommonUtils;

public class UnActiveUserRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type for a row bound to a user model.
     */
    private static final int VIEW_TYPE_USER = 0;
    /**
     * View type for a row whose presenter entry is null.
     */
    private static final int VIEW_TYPE_LOADING = 1;

    private OnlineUserPresenter presenter;
    private IUserContract listener;

    public UnActiveUserRecyclerViewAdapter(OnlineUserPresenter presenter, IUserContract listener) {
        this.presenter = presenter;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // The count comes live from the presenter, so when the presenter's list changes,
        // RecyclerView sees it only after the adapter is notified.
        return presenter.getDownUserCount();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry marks the loading row; for example, if position 20 holds null, position 20
        // is drawn as a loading row.
        if (presenter.getDownUser(position) == null) {
            return VIEW_TYPE_LOADING;
        }
        return VIEW_TYPE_USER;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof UserViewHolder) {
            UserViewHolder userViewHolder = (UserViewHolder) holder;

            // The holder is a UserViewHolder only when this position's entry was non-null as its
            // type was chosen, and this cast relies on that.
            LPUserModel userModel = (LPUserModel) presenter.getDownUser(position);
            userViewHolder.nameTv.setText(CommonUtils.getEncodePhoneNumber(userModel.getName()));
            userViewHolder.noChatIv.setSelected(userModel.isForbidChat);
            userViewHolder.upVideoWindowIv.setSelected(presenter.isOnVideoSeat(userModel));
            if (!TextUtils.isEmpty(userModel.getAvatar())) {
                // Glide loads through the listener's context, and the avatar is requested only
                // when one is set.
                Glide.with(listener.getContext()).asDrawable()
                        .load(AliCloudImageUtil.getCropRoundedAvatarUrl(userModel.getAvatar(), 100, 100, 50))
                        .into(userViewHolder.avatarIv);
            }

            int equipmentVisibility = View.GONE;
            int managementVisibility = View.GONE;

            // Same role rules as the grouped list: a teacher gets every control on non-teacher
            // rows.
            if (presenter.getCurrentUser().getType() == LPConstants.LPUserType.Teacher) {
                if (userModel.getType() != LPConstants.LPUserType.Teacher) {
                    equipmentVisibility = View.VISIBLE;
                    managementVisibility = View.VISIBLE;
                }
            }
            if (presenter.getCurrentUser().getType() == LPConstants.LPUserType.Assistant) {
                if (userModel.getType() != LPConstants.LPUserType.Teacher) {
                    equipmentVisibility = View.VISIBLE;
                }
                // An assistant sees chat-ban and kick on non-teachers other than itself, so its
                // own row shows only the seat button.
                if ((userModel.getType() != LPConstants.LPUserType.Teacher && !userModel.getUserId().equals(presenter.getCurrentUser().getUserId()))) {
                    managementVisibility = View.VISIBLE;
                }
            }
            userViewHolder.upVideoWindowIv.setVisibility(equipmentVisibility);
            userViewHolder.kickOutIv.setVisibility(managementVisibility);
            userViewHolder.noChatIv.setVisibility(managementVisibility);

            // 设备
            userViewHolder.upVideoWindowIv.setOnClickListener(v -> listener.upOrDownSeatContainer(userModel, !presenter.isOnVideoSeat(userModel)));

            // 是否禁言
            userViewHolder.noChatIv.setOnClickListener(v -> {
                // The chat-ban flag is read at click time, so the action follows the model's state
                // at that moment.
                if (userModel.isForbidChat) {
                    listener.unForbidChat(userModel);
                } else {
                    listener.forbidChat(userModel);
                }
            });

            // 踢房间
            userViewHolder.kickOutIv.setOnClickListener(v -> listener.kickUserOut(userModel.userId, userModel.getUser().getName()));

        } else if (holder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            // Indeterminate mode keeps the bar animating with no progress value.
            loadingViewHolder.progressBar.setIndeterminate(true);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_USER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.interactive_item_online_user, parent, false);
            return new UserViewHolder(view);
        } else if (viewType == VIEW_TYPE_LOADING) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gc_online_user_loadmore, parent, false);
            return new LoadingViewHolder(view);
        }
        // getItemViewType yields only the two types above, so this return is not reached.
        return null;
    }

    /**
     * Looks up the user row's views once, when the holder is created.
     */
    class UserViewHolder extends RecyclerView.ViewHolder {

        ImageView avatarIv;
        TextView nameTv;
        ImageView upVideoWindowIv;
        ImageView noChatIv;
        ImageView kickOutIv;

        UserViewHolder(View itemView) {
            super(itemView);
            avatarIv = itemView.findViewById(R.id.user_avatar_iv);
            nameTv = itemView.findViewById(R.id.user_name_tv);
            upVideoWindowIv = itemView.findViewById(R.id.up_video_window_iv);
            noChatIv = itemView.findViewById(R.id.no_chat_iv);
            kickOutIv = itemView.findViewById(R.id.kick_out_iv);
        }
    }

    /**
     * Holds the progress bar of the loading row.
     */
    class LoadingViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.item_gc_online_user_progress);
        }
    }
}
