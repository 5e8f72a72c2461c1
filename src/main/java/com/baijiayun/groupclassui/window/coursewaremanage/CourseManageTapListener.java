/*
 * Handles a confirmed single tap on one courseware item in the manager window. Outside
 * multi-choice mode, tapping a document or H5 courseware highlights its row and clears the
 * previous row's highlight. Except in the SECOND small-class template, it also asks the presenter
 * to place the item on the doc view. In multi-choice mode the tap flips the item's check state and
 * icon and adds or removes its id from the window's delete sets. A tap on a failed upload, tagged
 * by its path, removes that row instead.
 */
package com.baijiayun.groupclassui.window.coursewaremanage;

import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baijiayun.groupclassui.R;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.LPDocumentModel;
import com.baijiayun.livecore.viewmodels.impl.LPDocListViewModel;

import java.util.concurrent.atomic.AtomicBoolean;

class CourseManageTapListener extends GestureDetector.SimpleOnGestureListener {
    final CourseManageWindow courseManageWindow;
    /**
     * The item's model: a document, an H5 courseware, or the path string of a failed upload.
     * Outside multi-choice mode any other type is ignored.
     */
    final Object tag;
    final RelativeLayout itemLayout;
    /**
     * Holds this item's check state across taps.
     */
    final AtomicBoolean checked;
    final ImageView checkImage;

    CourseManageTapListener(CourseManageWindow courseManageWindow, Object tag, RelativeLayout itemLayout, AtomicBoolean checked, ImageView checkImage) {
        this.courseManageWindow = courseManageWindow;
        this.tag = tag;
        this.itemLayout = itemLayout;
        this.checked = checked;
        this.checkImage = checkImage;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        if (!courseManageWindow.isMultiChoiceMode.get()) {
            if (tag instanceof LPDocListViewModel.DocModel) {
                itemLayout.setBackgroundColor(courseManageWindow.getView().getContext().getResources().getColor(R.color.interactive_class_group_item_press));
                // Only a different row loses its highlight, so tapping the selected row again
                // keeps it pressed.
                if (courseManageWindow.lastSelectPPT != null && (itemLayout != courseManageWindow.lastSelectPPT)) {
                    courseManageWindow.lastSelectPPT.setBackgroundColor(courseManageWindow.getView().getContext().getResources().getColor(R.color.interactive_class_transparent));
                }
                // In the SECOND template a tap only moves the highlight; no doc-view request is
                // sent.
                if (courseManageWindow.iRouter.getLiveRoom().getSmallClassTemplateType() != LPConstants.SmallClassTemplateType.SECOND) {
                    courseManageWindow.presenter.requestDocViewUpdate((LPDocListViewModel.DocModel) tag);
                }
                courseManageWindow.lastSelectPPT = itemLayout;
            } else if (tag instanceof LPDocumentModel) {
                itemLayout.setBackgroundColor(courseManageWindow.getView().getContext().getResources().getColor(R.color.interactive_class_group_item_press));
                if (courseManageWindow.lastSelectPPT != null && (itemLayout != courseManageWindow.lastSelectPPT)) {
                    courseManageWindow.lastSelectPPT.setBackgroundColor(courseManageWindow.getView().getContext().getResources().getColor(R.color.interactive_class_transparent));
                }
                if (courseManageWindow.iRouter.getLiveRoom().getSmallClassTemplateType() != LPConstants.SmallClassTemplateType.SECOND) {
                    courseManageWindow.presenter.requestH5DocViewUpdate((LPDocumentModel) tag);
                }
                courseManageWindow.lastSelectPPT = itemLayout;
            }
            // Returning false here skips the superclass call at the end.
            return false;
        } else {
            // The flag and icon flip for every tag type, including a failed-upload path whose row
            // is removed below.
            checked.set(!checked.get());
            if (checked.get()) {
                checkImage.setImageResource(R.drawable.courseware_icon_select);
            } else {
                checkImage.setImageResource(R.drawable.courseware_icon_unselect);
            }
            if (tag instanceof LPDocListViewModel.DocModel) {
                LPDocListViewModel.DocModel docModel = (LPDocListViewModel.DocModel) tag;
                // Membership in the window's set, not the checked flag, decides whether the id is
                // added or removed.
                if (!courseManageWindow.deleteDocuments.contains(docModel.docId)) {
                    courseManageWindow.deleteDocuments.add(docModel.docId);
                } else {
                    courseManageWindow.deleteDocuments.remove(docModel.docId);
                }
            } else if (tag instanceof LPDocumentModel) {
                LPDocumentModel h5DocumentModel = (LPDocumentModel) tag;
                if (!courseManageWindow.deleteH5Documents.contains(h5DocumentModel.id)) {
                    courseManageWindow.deleteH5Documents.add(h5DocumentModel.id);
                } else {
                    courseManageWindow.deleteH5Documents.remove(h5DocumentModel.id);
                }
            } else if (tag instanceof String) {
                // 如果是上传失败的文档
                if (!TextUtils.isEmpty((String) tag) && courseManageWindow.failPaths.contains(tag)) {
                    // The row is detached only if it still has a parent. The path is then dropped
                    // from failPaths, so another tap with the same path leaves the failed-upload
                    // case alone.
                    if (itemLayout.getParent() != null) {
                        ((ViewGroup) itemLayout.getParent()).removeView(itemLayout);
                    }
                    courseManageWindow.failPaths.remove(tag);
                }
            }
        }
        // Reached only in multi-choice mode.
        return super.onSingleTapConfirmed(e);
    }
}
