/*
 * Builds the popup for drawing shapes. It holds nine shape buttons and four line styles: three
 * solid widths and one dotted. The constructor inflates and places the view, and init fills the
 * unpressed-drawable maps. init then gives this window to one listener per button, so those
 * listeners can reach the package-visible fields. switchLineWidth moves from dotted back to the
 * tiny width and sends it on CustomGraphWidthChange.
 */
package com.baijiayun.groupclassui.window.toolbar;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.base.QueryPlus;
import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.groupclassui.util.Utils;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.utils.DisplayUtils;

import java.util.HashMap;

public class GraphMenuWindow extends ToolbarBaseWindow {

    private boolean isFullScreenOn = false;
    /**
     * Stroke sizes for the width row. The dotted style carries 0f instead of a width.
     */
    final float paintSizeTiny = 2f;
    final float paintSizeSmall = 4f;
    final float paintSizeMedium = 6f;
    final float paintSizeDotted = 0f;
    /**
     * The pressed shape and pressed width start at the line shape and the tiny width.
     */
    int lastImageId = R.id.window_graph_menu_line_image;
    int lastWidthId = R.id.window_graph_width_tiny_image;

    /**
     * Maps each width image id to its unpressed drawable, so a width can be reset when another is
     * chosen.
     */
    HashMap<Integer, Integer> widthId;
    public GraphMenuWindow(Context context) {
        super(context);
        view = LayoutInflater.from(context).inflate(R.layout.window_custom_graph_menu, null);
        plus = QueryPlus.with(view);
        FrameLayout.LayoutParams frameParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        frameParam.gravity = Gravity.RIGHT;
        frameParam.rightMargin = DisplayUtils.dip2px(context, 45);
        // The top margin is given in dp. A pad adds 80 before the role offset, so a student on a
        // pad gets 110 and a non-student on a phone gets 20.
        int basic = Utils.isPad(context) ? 80 : 0;
        if(iRouter.getLiveRoom().getCurrentUser().getType() == LPConstants.LPUserType.Student){
            basic += 30;
            frameParam.topMargin = DisplayUtils.dip2px(context, basic);
        }else {
            basic += 20;
            frameParam.topMargin = DisplayUtils.dip2px(context, basic);
        }
        view.setLayoutParams(frameParam);
        // init runs after plus is created, because every button lookup goes through plus.
        init();
    }

    private void init(){
        // Maps each shape image id to its unpressed drawable, so the shape that was pressed before
        // can be drawn normal again.
        imageIds = new HashMap<>();
        imageIds.put(R.id.window_graph_menu_line_image, R.drawable.ic_graph_line_unpress);
        imageIds.put(R.id.window_graph_menu_arrow_image, R.drawable.ic_graph_arrow_unpress);
        imageIds.put(R.id.window_graph_menu_double_arrow_image, R.drawable.ic_graph_doublearrow_unpress);
        imageIds.put(R.id.window_graph_menu_rect_image, R.drawable.ic_graph_rect_unpress);
        imageIds.put(R.id.window_graph_menu_oval_image, R.drawable.ic_graph_oval_unpress);
        imageIds.put(R.id.window_graph_menu_triangle_image, R.drawable.ic_graph_triangle_unpress);
        imageIds.put(R.id.window_graph_menu_solid_rect_image, R.drawable.ic_graph_solid_rect_unpress);
        imageIds.put(R.id.window_graph_menu_solid_oval_image, R.drawable.ic_graph_solid_oval_unpress);
        imageIds.put(R.id.window_graph_menu_solid_triangle_image, R.drawable.ic_graph_solid_triangle_unpress);
        widthId = new HashMap<>();
        widthId.put(R.id.window_graph_width_tiny_image, R.drawable.draw_width_1_unpress);
        widthId.put(R.id.window_graph_width_small_image, R.drawable.draw_width_2_unpress);
        widthId.put(R.id.window_graph_width_medium_image, R.drawable.draw_width_3_unpress);
        widthId.put(R.id.window_graph_dotted_image, R.drawable.iv_group_dotted_nor);
        // Each button gets its own listener, built with this window.
        plus.id(R.id.window_graph_menu_line).clicked(new GraphLineShapeListener(this));
        plus.id(R.id.window_graph_menu_arrow).clicked(new GraphArrowShapeListener(this));
        plus.id(R.id.window_graph_menu_double_arrow).clicked(new DoubleArrowMenuClickListener(this));
        plus.id(R.id.window_graph_menu_rect).clicked(new RectMenuClickListener(this));
        plus.id(R.id.window_graph_menu_oval).clicked(new OvalMenuClickListener(this));
        plus.id(R.id.window_graph_menu_triangle).clicked(new TriangleMenuClickListener(this));
        plus.id(R.id.window_graph_menu_solid_rect).clicked(new SolidRectMenuClickListener(this));
        plus.id(R.id.window_graph_menu_solid_oval).clicked(new SolidOvalMenuClickListener(this));
        plus.id(R.id.window_graph_menu_solid_triangle).clicked(new SolidTriangleMenuClickListener(this));
        plus.id(R.id.window_graph_width_tiny).clicked(new GraphWidthTinyListener(this));
        plus.id(R.id.window_graph_width_small).clicked(new GraphWidthSmallListener(this));
        plus.id(R.id.window_graph_width_medium).clicked(new GraphWidthMediumListener(this));
        plus.id(R.id.window_graph_dotted).clicked(new GraphDottedListener(this));
    }

    private void setFullScreenOn(boolean fullScreenOn) {
        isFullScreenOn = fullScreenOn;
    }

    // Only when the dotted style is selected: switch back to the tiny solid width
    private void switchLineWidth() {
        if (lastWidthId != R.id.window_graph_dotted_image) {
            return;
        }

        // The guard above means lastWidthId is the dotted id here. This step presses tiny and
        // sends 2f, and the step below then resets the dotted image to its normal drawable.
        plus.id(R.id.window_graph_width_tiny_image).image(R.drawable.draw_width_1_press);
        iRouter.getSubjectByKey(EventKey.CustomGraphWidthChange).onNext(paintSizeTiny);
        if (lastWidthId != -1 && lastWidthId != R.id.window_graph_width_tiny_image) {
            plus.id(lastWidthId).image(widthId.get(lastWidthId));
        }
        lastWidthId = R.id.window_graph_width_tiny_image;
    }
}
