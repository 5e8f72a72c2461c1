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
import com.baijiayun.livecore.models.LPUserModel;
import com.baijiayun.livecore.ppt.util.AliCloudImageUtil;

/**
 * 课程进行中，黑名单列表
 */

public class BlockListRecyclerViewAdapter extends RecyclerView.Adapter<BlockListRecyclerViewAdapter.BlockListViewHolder> {

    private OnlineUserPresenter presenter;
    private IUserContract listener;

    BlockListRecyclerViewAdapter(OnlineUserPresenter presenter, IUserContract listener) {
        this.presenter = presenter;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return presenter.getBlockedUserListCount();
    }

    @Override
    public void onBindViewHolder(@NonNull BlockListViewHolder holder, int position) {
        // The cast assumes the presenter's block list only holds LPUserModel entries; any other
        // model type throws ClassCastException here.
        LPUserModel model = (LPUserModel) presenter.getBlockList(position);
        holder.name.setText(model.getName());
        // With no avatar URL, no load is started and the image view keeps whatever a recycled row
        // last showed.
        if (!TextUtils.isEmpty(model.getAvatar())) {
            Glide.with(listener.getContext())
                    .asDrawable()
                    .load(AliCloudImageUtil.getCropRoundedAvatarUrl(model.getAvatar(), 100, 100, 50))
                    .into(holder.avatar);
        }
        // The listener captures this row's model, so a rebind replaces it and a click always
        // removes the user currently shown.
        holder.removeBlocklist.setOnClickListener(v -> presenter.removeBlockList(model.number));
    }

    @NonNull
    @Override
    public BlockListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Reuses the online-user row layout; the holder hides the controls that do not apply to
        // blocked users.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.interactive_item_online_user, parent, false);
        return new BlockListViewHolder(itemView);
    }

    class BlockListViewHolder extends RecyclerView.ViewHolder {
        ImageView avatar;
        TextView name;
        ImageView upVideoWindow;
        ImageView noChat;
        ImageView kickOut;
        ImageView removeBlocklist;

        BlockListViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.user_avatar_iv);
            name = itemView.findViewById(R.id.user_name_tv);
            upVideoWindow = itemView.findViewById(R.id.up_video_window_iv);
            noChat = itemView.findViewById(R.id.no_chat_iv);
            kickOut = itemView.findViewById(R.id.kick_out_iv);
            removeBlocklist = itemView.findViewById(R.id.iv_remove_blocklist);

            // Only the remove-from-blocklist button stays visible, so a blocked user cannot be
            // given actions meant for online users.
            upVideoWindow.setVisibility(View.GONE);
            noChat.setVisibility(View.GONE);
            kickOut.setVisibility(View.GONE);
            removeBlocklist.setVisibility(View.VISIBLE);
        }
    }
}
