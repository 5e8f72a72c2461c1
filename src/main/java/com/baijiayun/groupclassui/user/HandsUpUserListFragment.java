package com.baijiayun.groupclassui.user;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baijiahulian.common.cropperv2.uikit.CircleColorView;
import com.bumptech.glide.Glide;
import com.baijiayun.groupclassui.R;
import com.baijiayun.livecore.models.LPGroupItem;
import com.baijiayun.livecore.models.imodels.IUserModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomGroupInfoModel;
import com.baijiayun.livecore.ppt.util.AliCloudImageUtil;
import com.baijiayun.livecore.utils.CommonUtils;

/**
 * 连麦列表界面
 */

public class HandsUpUserListFragment extends Fragment {

    RecyclerView recyclerView;
    private HandsUpUserAdapter handsUpAdapter;
    private OnlineUserPresenter userPresenter;
    TextView btnForbidHandsUp;
    LinearLayout showForbidHandsUp;
    boolean isForbidHandUp = false;

    public HandsUpUserListFragment() {
    }

    void agreeSpeakApply(String userId) {
        userPresenter.agreeSpeakApply(userId);
    }

    void disagreeSpeakApply(String userId) {
        userPresenter.disagreeSpeakApply(userId);
    }

    public static HandsUpUserListFragment newInstance() {
        return new HandsUpUserListFragment();
    }

    public void notifyDataChange() {
        handsUpAdapter.notifyDataSetChanged();
    }

    /**
     * May be called off the main thread, so the view update is posted to the UI thread. It is
     * skipped while the fragment is detached.
     */
    public void notifyForbidHandUp(boolean forbidHandUp) {
        if (getActivity() != null && getContext() != null) {
            Drawable drawable;
            // The drawable shows the action the next tap will perform, so a forbidden state loads
            // the "not forbid" icon.
            if (forbidHandUp) {
                drawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_not_forbid_hand_up);
            } else {
                drawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_forbid_hand_up);
            }
            getActivity().runOnUiThread(new ForbidHandsUpUpdater(HandsUpUserListFragment.this, forbidHandUp, drawable));
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.interactive_fragment_handup, container, false);
        Context context = view.getContext();
        recyclerView = view.findViewById(R.id.interactive_hands_up_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        handsUpAdapter = new HandsUpUserAdapter();
        recyclerView.setAdapter(handsUpAdapter);
        showForbidHandsUp = view.findViewById(R.id.interactive_class_show_forbid_handsUp);
        btnForbidHandsUp = view.findViewById(R.id.interactive_btn_handUp);
        // Toggles on isForbidHandUp, which only changes when the state update arrives, so two
        // quick taps both send the same request.
        btnForbidHandsUp.setOnClickListener(v -> {
            if (isForbidHandUp) {
                userPresenter.requestForbidRaiseHand(false);
            } else {
                userPresenter.requestForbidRaiseHand(true);
            }
        });
        // Asks for the current forbid state so the button is correct on first display.
        if (userPresenter != null) {
            userPresenter.getForbidRaiseHandUp();
        }
        return view;
    }

    public void setPresenter(OnlineUserPresenter userPresenter) {
        this.userPresenter = userPresenter;
    }

    class HandsUpUserAdapter extends RecyclerView.Adapter<HandsUpUserAdapter.HandsUpUserViewHolder> {
        final HandsUpUserListFragment fragment = HandsUpUserListFragment.this;

        @Override
        public void onBindViewHolder(@NonNull HandsUpUserViewHolder holder, int position) {
            final IUserModel userModel = userPresenter.getHandsUpUser(position);
            // A null user leaves the recycled row's old text, image and listeners unchanged.
            if (userModel == null) {
                return;
            }

            // The name is masked through getEncodePhoneNumber because it may be a phone number.
            holder.name.setText(CommonUtils.getEncodePhoneNumber(userModel.getName()));
            // getContext() is null once the fragment is detached, and Glide needs a context, so
            // the load is skipped then.
            if (!TextUtils.isEmpty(userModel.getAvatar()) && getContext() != null) {
                Glide.with(getContext())
                        .asDrawable()
                        .load(AliCloudImageUtil.getRoundedAvatarUrl(userModel.getAvatar(), 64))
                        .into(holder.avatar);
            }

            holder.agreeHandUp.setOnClickListener(v -> agreeSpeakApply(userModel.getUserId()));
            holder.disagreeHandUp.setOnClickListener(new DisagreeSpeakClickListener(HandsUpUserAdapter.this, userModel));
            // Group 0 means the user is in no group, so the group label is hidden.
            if (userModel.getGroup() == 0) {
                holder.groupLayout.setVisibility(View.GONE);
            } else {
                holder.groupLayout.setVisibility(View.VISIBLE);
                LPGroupItem item = userPresenter.getGroupItem(userModel.getGroup());
                if (item != null) {
                    LPResRoomGroupInfoModel.GroupItem groupItemModel = item.groupItemModel;
                    // If the group lookup or its model is null, the name and colour from a
                    // recycled row are kept.
                    if (groupItemModel != null) {
                        holder.groupName.setText(groupItemModel.name);
                        // Color.parseColor throws IllegalArgumentException on a malformed colour
                        // string, so the server value must be a valid colour such as "#FF0000".
                        holder.groupColor.setColor(Color.parseColor(item.groupItemModel.color));
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            return userPresenter.getHandsUpUserCount();
        }

        @NonNull
        @Override
        public HandsUpUserViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hands_up_user, parent, false);
            return new HandsUpUserViewHolder(view);
        }

        class HandsUpUserViewHolder extends RecyclerView.ViewHolder {
            ImageView avatar;
            TextView name;
            ImageView agreeHandUp;
            ImageView disagreeHandUp;
            LinearLayout groupLayout;
            TextView groupName;
            CircleColorView groupColor;

            HandsUpUserViewHolder(@NonNull View itemView) {
                super(itemView);
                avatar = itemView.findViewById(R.id.user_avatar_iv);
                name = itemView.findViewById(R.id.user_name_tv);
                agreeHandUp = itemView.findViewById(R.id.agree_hand_up_iv);
                disagreeHandUp = itemView.findViewById(R.id.disagree_hand_up_iv);
                groupLayout = itemView.findViewById(R.id.ll_layout_group);
                groupName = itemView.findViewById(R.id.tv_group_name);
                groupColor = itemView.findViewById(R.id.view_group_color);
            }
        }
    }
}
