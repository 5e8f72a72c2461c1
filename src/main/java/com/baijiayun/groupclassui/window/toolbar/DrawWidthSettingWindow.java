/*
 * Builds the popup where the user picks one of four stroke widths. Pencil and marker modes each
 * have their own size table and each remember their own chosen row. The constructor inflates and
 * places the view, then init wires the rows. A click highlights its row and sends that mode's size
 * on DrawWidthChange. update switches mode, restores and resends that mode's remembered row, and
 * resizes the four preview bars.
 */
package com.baijiayun.groupclassui.window.toolbar;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.base.QueryPlus;
import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.groupclassui.util.DisplayUtils;
import com.baijiayun.groupclassui.util.Utils;
import com.baijiayun.livecore.context.LPConstants;

import java.util.Arrays;
import java.util.List;

public class DrawWidthSettingWindow extends ToolbarBaseWindow {

    /**
     * Pencil sizes, indexed in graphIdList order, so the third row sends 6f.
     */
    private final float[] pencilPaintSize = new float[]{2f, 4f, 6f, 8f};
    /**
     * Marker sizes use the same indexing, so the first row sends 8f in marker mode against 2f for
     * pencil.
     */
    private final float[] markerPaintSize = new float[]{8f, 12f, 14f, 24f};

    private boolean showMarker;
    /**
     * The remembered row for each mode starts at the first row. Both must stay ids from
     * graphIdList, because update turns them into array indexes with indexOf.
     */
    private int lastGraphId = R.id.window_draw_width_1_image;
    private int lastMarkerGraphId = R.id.window_draw_width_1_image;
    private List<Integer> graphIdList = Arrays.asList(
            R.id.window_draw_width_1_image, R.id.window_draw_width_2_image, R.id.window_draw_width_3_image, R.id.window_draw_width_4_image);

    private Context context;

    public DrawWidthSettingWindow(boolean showMarker, Context context) {
        super(context);
        this.showMarker = showMarker;
        this.context = context;
        view = LayoutInflater.from(context).inflate(R.layout.window_draw_width_setting, null);
        plus = QueryPlus.with(view);
        // In the one-on-one template on a 4:3 screen, the container becomes a horizontal row 44dp
        // high. Otherwise the popup sits at the right, 45dp in from the edge.
        if (iRouter.getLiveRoom().getSmallClassTemplateType() == LPConstants.SmallClassTemplateType.ONEONONE && Utils.isAspectRatio_4_3(context)) {
            LinearLayout linearLayout = (LinearLayout) plus.id(R.id.ll_container).view();
            FrameLayout.LayoutParams rowParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, DisplayUtils.dip2px(context, 44));
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.setLayoutParams(rowParams);
        } else {
            FrameLayout.LayoutParams frameParam = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            frameParam.gravity = Gravity.RIGHT;
            frameParam.rightMargin = DisplayUtils.dip2px(context, 45);
            // The top margin is given in dp. A student on a pad gets 45 + 30 = 75. A non-student
            // on a phone gets 0 + 20 = 20.
            int basic = Utils.isPad(context) ? 45 : 0;
            if(iRouter.getLiveRoom().getCurrentUser().getType() == LPConstants.LPUserType.Student){
                basic += 30;
                frameParam.topMargin = DisplayUtils.dip2px(context, basic);
            }else {
                basic += 20;
                frameParam.topMargin = DisplayUtils.dip2px(context, basic);
            }
            view.setLayoutParams(frameParam);
        }

        // init needs plus, so it runs last. Through update it also sends the current width once,
        // when the window is built.
        init();
    }

    private void init() {
        update(showMarker);
        // showMarker is read at click time, so the size sent follows the mode active when the row
        // is tapped.
        plus.id(R.id.window_draw_width_1).clicked(v -> {
            updateSelectedState(R.id.window_draw_width_1_image);
            iRouter.getSubjectByKey(EventKey.DrawWidthChange).onNext(showMarker ? markerPaintSize[0] : pencilPaintSize[0]);
        });
        plus.id(R.id.window_draw_width_2).clicked(v -> {
            updateSelectedState(R.id.window_draw_width_2_image);
            iRouter.getSubjectByKey(EventKey.DrawWidthChange).onNext(showMarker ? markerPaintSize[1] : pencilPaintSize[1]);
        });
        plus.id(R.id.window_draw_width_3).clicked(v -> {
            updateSelectedState(R.id.window_draw_width_3_image);
            iRouter.getSubjectByKey(EventKey.DrawWidthChange).onNext(showMarker ? markerPaintSize[2] : pencilPaintSize[2]);
        });
        plus.id(R.id.window_draw_width_4).clicked(v -> {
            updateSelectedState(R.id.window_draw_width_4_image);
            iRouter.getSubjectByKey(EventKey.DrawWidthChange).onNext(showMarker ? markerPaintSize[3] : pencilPaintSize[3]);
        });
    }

    /**
     * Clears all four rows and reselects the row remembered for the current mode. Switching modes
     * therefore shows that mode's last pick.
     */
    private void recoverSelectedState() {
        for (int graphId : graphIdList) {
            plus.id(graphId).view().setSelected(false);
        }

        if (showMarker) {
            plus.id(lastMarkerGraphId).view().setSelected(true);
        } else {
            plus.id(lastGraphId).view().setSelected(true);
        }
    }

    /**
     * The pick is stored only for the active mode, so a pencil choice never changes the marker's
     * remembered row.
     */
    private void updateSelectedState(int graphId) {
        for (int tmpGraphId : graphIdList) {
            plus.id(tmpGraphId).view().setSelected(false);
        }

        if (showMarker) {
            lastMarkerGraphId = graphId;
        } else {
            lastGraphId = graphId;
        }

        plus.id(graphId).view().setSelected(true);
    }

    /**
     * showMarker is set first so that recoverSelectedState and the size lookup use the new mode.
     * For example, if lastMarkerGraphId is the third row, index 2 sends 14f.
     */
    public void update(boolean showMarker) {
        this.showMarker = showMarker;
        recoverSelectedState();
        // These are preview bar sizes, not paint sizes. Marker bars are 16dp wide and 8 to 16dp
        // tall. Pencil bars are 32dp wide and 4 to 12dp tall.
        int markerWidth = DisplayUtils.dip2px(context, 16);
        int pencilWidth = DisplayUtils.dip2px(context, 32);
        if (showMarker) {
            iRouter.getSubjectByKey(EventKey.DrawWidthChange).onNext(markerPaintSize[graphIdList.indexOf(lastMarkerGraphId)]);
            plus.id(R.id.window_draw_width_1_image).view().setLayoutParams(new LinearLayout.LayoutParams(markerWidth, DisplayUtils.dip2px(context, 8)));
            plus.id(R.id.window_draw_width_2_image).view().setLayoutParams(new LinearLayout.LayoutParams(markerWidth, DisplayUtils.dip2px(context, 12)));
            plus.id(R.id.window_draw_width_3_image).view().setLayoutParams(new LinearLayout.LayoutParams(markerWidth, DisplayUtils.dip2px(context, 14)));
            plus.id(R.id.window_draw_width_4_image).view().setLayoutParams(new LinearLayout.LayoutParams(markerWidth, DisplayUtils.dip2px(context, 16)));
        } else {
            iRouter.getSubjectByKey(EventKey.DrawWidthChange).onNext(pencilPaintSize[graphIdList.indexOf(lastGraphId)]);
            plus.id(R.id.window_draw_width_1_image).view().setLayoutParams(new LinearLayout.LayoutParams(pencilWidth, DisplayUtils.dip2px(context, 4)));
            plus.id(R.id.window_draw_width_2_image).view().setLayoutParams(new LinearLayout.LayoutParams(pencilWidth, DisplayUtils.dip2px(context, 6)));
            plus.id(R.id.window_draw_width_3_image).view().setLayoutParams(new LinearLayout.LayoutParams(pencilWidth, DisplayUtils.dip2px(context, 8)));
            plus.id(R.id.window_draw_width_4_image).view().setLayoutParams(new LinearLayout.LayoutParams(pencilWidth, DisplayUtils.dip2px(context, 12)));
        }
    }
}
