/*
 * Shows a subtitle menu: a switch that turns subtitles on or off, and a list of the video's
 * subtitle tracks with the chosen one highlighted. Player, component and custom events drive it,
 * and on the prepared state it builds or refreshes the list and preselects the track marked
 * default. The switch and row clicks report back through component events -80021 and -80022.
 * selectedPosition is the state shared by the switch listener, the event handler and the row
 * binder.
 */
package com.baijiayun.videoplayer.ui.component;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baijiayun.videoplayer.bean.SubtitleItem;
import com.baijiayun.videoplayer.event.BundlePool;
import com.baijiayun.videoplayer.player.PlayerStatus;
import com.baijiayun.videoplayer.ui.R;
import com.baijiayun.videoplayer.ui.listener.OnTouchGestureListener;

import java.util.List;

public class SubtitleMenuComponent extends BaseComponent implements OnTouchGestureListener {
    private Switch subtitleSwitch;
    private RecyclerView recyclerView;
    /**
     * Holds the 1-based chosen track, or 0 for none. It is negative while the switch is off.
     */
    private int selectedPosition = 0;
    private SubtitleAdapter subtitleAdapter;

    public SubtitleMenuComponent(Context context) {
        super(context);
    }

    @Override
    public void onComponentEvent(int eventCode, Bundle bundle) {
        super.onComponentEvent(eventCode, bundle);
        // A show request opens the menu only if it is currently GONE. Every other case hides it,
        // including a show request while the menu is already visible. A null bundle throws inside
        // the try and is only logged.
        if (eventCode == -80020) {
            try {
                boolean show = bundle.getBoolean("req_toggle_subtitle");
                int visibility = getView().getVisibility();
                getView().setVisibility(show && visibility == View.GONE ? View.VISIBLE : View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected View onCreateComponentView(Context context) {
        return View.inflate(context, R.layout.bjy_pb_layout_subtitle_menu_component, null);
    }

    @Override
    public void onCustomEvent(int eventCode, Bundle bundle) {
        super.onCustomEvent(eventCode, bundle);
        // Event -80006 closes the menu unless isLandscape is true.
        if (eventCode == -80006 && !isLandscape)
            getView().setVisibility(View.GONE);
    }

    @Override
    protected void onInitView() {
        subtitleSwitch = findViewById(R.id.subtitle_switch);
        recyclerView = findViewById(R.id.subtitle_list_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        subtitleSwitch.setOnCheckedChangeListener((compoundButton, checked) -> {
            notifyComponentEvent(-80021, BundlePool.obtain(checked));
            // the sign of selectedPosition marks whether subtitles are on; its magnitude is the 1-based selection
            selectedPosition = Math.abs(selectedPosition) * (checked ? 1 : -1);
            // Redraws the rows; there are none before the first prepared state.
            if (subtitleAdapter != null) {
                subtitleAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onPlayerEvent(int eventCode, Bundle bundle) {
        switch (eventCode) {
            case -99031:
                PlayerStatus playerStatus = (PlayerStatus) bundle.getSerializable("serializable_data");
                if (playerStatus == PlayerStatus.STATE_PREPARED) {
                    // The adapter is created once, on the first prepared state. Later prepared
                    // states only redraw the rows, which read the track list live.
                    if (subtitleAdapter == null) {
                        subtitleAdapter = new SubtitleAdapter();
                        recyclerView.setAdapter(subtitleAdapter);
                    } else {
                        subtitleAdapter.notifyDataSetChanged();
                    }
                    List<SubtitleItem> subtitleItems = getStateGetter().getVideoInfo().getSubtitleItemList();
                    if (subtitleItems == null) return;
                    // Picks the first track with isDefault and stores it 1-based: a default at
                    // index 2 gives selectedPosition 3. With no default track, or a null list, the
                    // previous selection stays.
                    for (int i = 0; i < subtitleItems.size(); i++) {
                        if (subtitleItems.get(i).isDefault) {
                            selectedPosition = ++i;
                            break;
                        }
                    }
                }
                break;
        }
    }

    @Override
    protected void setKey() {
        key = "subtitle_menu_component";
    }

    // ====== OnTouchGestureListener ========

    @Override
    public void onSingleTapUp(MotionEvent e) {
        // A single tap reported by the gesture listener closes an open menu. The other gesture
        // callbacks do nothing.
        if (getView().getVisibility() == View.VISIBLE)
            getView().setVisibility(View.GONE);
    }

    @Override
    public void onDown(MotionEvent e) {

    }

    @Override
    public void onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

    }

    @Override
    public void onEndGesture() {

    }

    @Override
    public void onDoubleTap(MotionEvent e) {

    }

    /**
     * Builds rows straight from the state getter's current subtitle list, so it keeps no copy of
     * its own that would need syncing.
     */
    private class SubtitleAdapter extends RecyclerView.Adapter<SubtitleAdapter.SubtitleViewHolder> {

        @Override
        public int getItemCount() {
            List<SubtitleItem> subtitleItems = getStateGetter().getVideoInfo().getSubtitleItemList();
            // A null list yields an empty menu rather than an exception.
            return subtitleItems == null ? 0 : subtitleItems.size();
        }

        @NonNull
        @Override
        public SubtitleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.bjy_pb_item_subtitle_menu, parent, false);
            return new SubtitleViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull SubtitleViewHolder holder, int position) {
            SubtitleItem subtitleItem = getStateGetter().getVideoInfo().getSubtitleItemList().get(position);
            holder.subtitleTextView.setText(subtitleItem.name);
            // Converts back to a 0-based row: 3 and -3 mark row 2; 0 (none chosen) marks no row.
            if (Math.abs(selectedPosition) - 1 == position) {
                holder.subtitleTextView.setTextColor(getContext().getResources().getColor(R.color.live_white));
                holder.subtitleCheckIcon.setVisibility(View.VISIBLE);
            } else {
                holder.subtitleTextView.setTextColor(getContext().getResources().getColor(R.color.subtitle_item_unselected_color));
                holder.subtitleCheckIcon.setVisibility(View.INVISIBLE);
            }
            holder.itemView.setOnClickListener(v -> {
                // Clicks take effect only while subtitles are switched on, with a track chosen or
                // none yet.
                if (subtitleSwitch.isChecked()) {
                    // Stores the tapped row 1-based, so row 0 becomes 1. It then redraws every row
                    // to move the check mark and reports the track's url.
                    selectedPosition = position + 1;
                    notifyDataSetChanged();
                    notifyComponentEvent(-80022, BundlePool.obtain(subtitleItem.url));
                }
            });
        }

        class SubtitleViewHolder extends RecyclerView.ViewHolder {

            TextView subtitleTextView;
            ImageView subtitleCheckIcon;

            /**
             * Looks up the name label and check icon once, so binding only sets text, colour and
             * visibility.
             */
            SubtitleViewHolder(@NonNull View itemView) {
                super(itemView);
                subtitleTextView = itemView.findViewById(R.id.subtitle_text_view);
                subtitleCheckIcon = itemView.findViewById(R.id.subtitle_check_iv);
            }
        }
    }

}
