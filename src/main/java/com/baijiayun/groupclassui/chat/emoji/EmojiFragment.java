/*
 * Builds, in code, a scrollable seven-column grid of the live room's expression pictures and
 * reports a tapped one to the callback. The router must be set before the view is created, since
 * onCreateView reads the expressions from its live room. The callback can be set at any time,
 * because each tap reads it afresh.
 */
package com.baijiayun.groupclassui.chat.emoji;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.global.IRouter;
import com.baijiayun.groupclassui.util.DisplayUtils;
import com.baijiayun.livecore.models.LPExpressionModel;
import com.bumptech.glide.Glide;

/** The room's expressions as a grid of pictures; a tap picks one. */
public class EmojiFragment extends Fragment {

    public interface EmojiSelectCallBack {
        void onEmojiSelected(LPExpressionModel expressionModel);
    }

    /**
     * Must be set through setRouter before onCreateView runs, or reading the expressions throws a
     * NullPointerException.
     */
    private IRouter router;
    private EmojiSelectCallBack callBack;

    public static EmojiFragment newInstance() {
        return new EmojiFragment();
    }

    public void setRouter(IRouter router) {
        this.router = router;
    }

    public void setCallBack(EmojiSelectCallBack callBack) {
        this.callBack = callBack;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        GridLayout grid = new GridLayout(getContext());
        grid.setColumnCount(7);
        int size = DisplayUtils.dip2px(getContext(), 32);
        int margin = DisplayUtils.dip2px(getContext(), 4);
        // Each expression becomes one 32 dp cell with 4 dp margins, so a full row takes 7 × 40 =
        // 280 dp. Rows grow with the list, and an empty list gives an empty grid.
        for (LPExpressionModel expression : router.getLiveRoom().getExpressions()) {
            ImageView emoji = new ImageView(getContext());
            emoji.setContentDescription(expression.getBoxName());
            emoji.setOnClickListener(v -> {
                if (callBack != null) callBack.onEmojiSelected(expression);
            });
            // The Glide load is tied to this fragment's lifecycle. The placeholder shows until the
            // picture arrives, which is decoded at the cell's pixel size.
            Glide.with(this).load(expression.getUrl()).placeholder(R.drawable.live_ic_emoji_holder).override(size, size).into(emoji);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = size;
            params.height = size;
            params.setMargins(margin, margin, margin, margin);
            grid.addView(emoji, params);
        }
        // The scroll view lets a long list run past the fragment's height.
        ScrollView scroll = new ScrollView(getContext());
        scroll.addView(grid);
        return scroll;
    }
}
