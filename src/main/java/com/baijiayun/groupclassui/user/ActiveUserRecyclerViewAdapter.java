/*
 * Binds the active users held by the presenter into a RecyclerView, one row per user, using the
 * same row layout and button rules as the grouped active-user adapter. Count and items are read
 * straight from presenter.getUpUserCount and getUpUser, so the adapter keeps no list of its own,
 * and the view only redraws when it is notified of a change. Button clicks are forwarded to the
 * IUserContract listener.
 */
package com.baijiayun.groupclassui.user;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.baijiayun.groupclassui.R;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.LPUserModel;
import com.baijiayun.livecore.ppt.util.AliCloudImageUtil;
import com.baijiayun.livecore.utils.CommonUtils;

public class ActiveUserRecyclerViewAdapter extends RecyclerView.Adapter<ActiveUserRecyclerViewAdapter.ActiveUserViewHolder> {

    private IUserContract listener;
    private OnlineUserPresenter presenter;

    public ActiveUserRecyclerViewAdapter(OnlineUserPresenter presenter, IUserContract listener) {
        this.presenter = presenter;
        this.listener = listener;
    }


    @Override
    public int getItemCount() {
        // Read from the presenter on every call, so it reflects the presenter's current data.
        return presenter.getUpUserCount();
    }

    @Override
    public void onBindViewHolder(@NonNull ActiveUserViewHolder holder, int position) {
        // Cast to LPUserModel, so each item the presenter returns for an up-user position must be
        // one.
        LPUserModel userModel = (LPUserModel) presenter.getUpUser(position);
        holder.name.setText(CommonUtils.getEncodePhoneNumber(userModel.getName()));
        holder.noChat.setSelected(userModel.isForbidChat);
        holder.upVideoWindow.setSelected(presenter.isOnVideoSeat(userModel));

        //加载用户头像
        if (!TextUtils.isEmpty(userModel.getAvatar())) {
            // Glide is bound to the listener's context rather than to the row view's context.
            Glide.with(listener.getContext()).
                    asDrawable().
                    load(AliCloudImageUtil.getCropRoundedAvatarUrl(userModel.getAvatar(), 100, 100, 50))
                    .into(holder.avatar);
        }
        int teacherVisible = View.GONE;
        int assistantVisible = View.GONE;
        // A Teacher viewer sees every button on non-teacher rows. An Assistant viewer sees the
        // seat button on non-teacher rows, but the chat and kick buttons only on non-teacher rows
        // that are not their own. Other viewers see no buttons.
        if (presenter.getCurrentUser().getType() == LPConstants.LPUserType.Teacher) {
            teacherVisible = userModel.getType() != LPConstants.LPUserType.Teacher ? View.VISIBLE : View.GONE;
            assistantVisible = teacherVisible;
        }
        if (presenter.getCurrentUser().getType() == LPConstants.LPUserType.Assistant) {
            teacherVisible = userModel.getType() != LPConstants.LPUserType.Teacher ? View.VISIBLE : View.GONE;
            assistantVisible = userModel.getType() != LPConstants.LPUserType.Teacher && !userModel.getUserId().equals(presenter.getCurrentUser().getUserId()) ? View.VISIBLE : View.GONE;
        }
        holder.upVideoWindow.setVisibility(teacherVisible);
        holder.kickOut.setVisibility(assistantVisible);
        holder.noChat.setVisibility(assistantVisible);

        // Toggles the seat: sends the opposite of the seat state read when the click happens.
        holder.upVideoWindow.setOnClickListener(v -> listener.upOrDownSeatContainer(userModel, !presenter.isOnVideoSeat(userModel)));

        // Forbids or unforbids chat according to isForbidChat at click time.
        holder.noChat.setOnClickListener(v -> {
            if (userModel.isForbidChat) {
                listener.unForbidChat(userModel);
            } else {
                listener.forbidChat(userModel);
            }
        });

        holder.kickOut.setOnClickListener(v -> listener.kickUserOut(userModel.userId, userModel.getUser().getName()));

    }

    @NonNull
    @Override
    public ActiveUserViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {

        // Inflated without attaching to the parent, because RecyclerView attaches the row itself.
        View root = LayoutInflater.from(viewGroup.getContext()).
                inflate(R.layout.interactive_item_online_user, viewGroup, false);
        return new ActiveUserViewHolder(root);
    }

    class ActiveUserViewHolder extends RecyclerView.ViewHolder {
        ImageView avatar;
        TextView name;
        ImageView upVideoWindow;
        ImageView noChat;
        ImageView kickOut;


        /**
         * Child views are looked up once when the holder is created and reused on every bind.
         */
        ActiveUserViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.user_avatar_iv);
            name = itemView.findViewById(R.id.user_name_tv);
            upVideoWindow = itemView.findViewById(R.id.up_video_window_iv);
            noChat = itemView.findViewById(R.id.no_chat_iv);
            kickOut = itemView.findViewById(R.id.kick_out_iv);
        }
    }
}
