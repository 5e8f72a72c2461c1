package com.baijiayun.groupclassui.window.toolbar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.baijiahulian.common.cropperv2.BJCommonImageCropHelper;
import com.baijiahulian.common.cropperv2.ThemeConfig;
import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.base.BasePresenter;
import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.groupclassui.window.BaseWindow;
import com.baijiayun.livecore.ppt.whiteboard.shape.Shape;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

/**
 * The drawing toolbar, a bar the user drags (a DragLinearLayout): select, pencil, marker, shapes,
 * text, colour, eraser, laser and picture; for the teacher and assistant also courseware, teaching
 * aids and groups. Its popups open in the toolbar's parent and close on ClearToolbarWindow. A
 * student has it only while allowed to draw.
 */
public class ToolbarWindow extends BaseWindow implements ToolbarContract.ToolbarView {
    private ToolbarPresenter presenter;
    private final List<ToolbarBaseWindow> popups = new ArrayList<>();
    private final CompositeDisposable disposables = new CompositeDisposable();
    /** Kept, so pencil and marker keep the widths picked. */
    private DrawWidthSettingWindow widthWindow;

    public ToolbarWindow(Context context) {
        super(context);
        // The presenter must be set before setRouter, which is called through the field.
        setPresenter(new ToolbarPresenter(this));
        presenter.setRouter(iRouter);
        // A second click on the select tool goes back to Normal mode.
        $.id(R.id.toolbar_select).clicked(v -> {
            // The new state is the button's selection flipped. check(null) unselects every button.
            boolean on = !v.isSelected();
            check(on ? v : null);
            presenter.selectMode(on);
        });
        $.id(R.id.toolbar_pencil).clicked(v -> {
            check(v);
            presenter.lineDrawMode(DrawLineMode.Pencil);
            // Pencil and marker share one width popup; the flag switches it to the marker.
            showWidth(false);
        });
        $.id(R.id.toolbar_marker).clicked(v -> {
            check(v);
            presenter.lineDrawMode(DrawLineMode.Marker);
            showWidth(true);
        });
        $.id(R.id.toolbar_graph).clicked(v -> {
            check(v);
            presenter.graphDrawMode();
        });
        $.id(R.id.toolbar_text).clicked(v -> {
            check(v);
            presenter.wordEditMode();
            // Text mode opens the text settings and the editor together.
            show(new DrawTextSettingWindow(context));
            show(new TextEditWindow(context));
        });
        // Colour and eraser leave the selected tool as it is.
        $.id(R.id.toolbar_color).clicked(v -> show(new DrawColorSettingWindow(context)));
        $.id(R.id.toolbar_eraser).clicked(v -> presenter.eraseShape());
        $.id(R.id.toolbar_laser).clicked(v -> {
            check(v);
            presenter.laserDrawMode();
        });
        $.id(R.id.toolbar_image).clicked(v -> BJCommonImageCropHelper.openImageSingleAblum(context, BJCommonImageCropHelper.PhotoCropType.Free,
                new ThemeConfig.Builder().setMainElementsColor(ContextCompat.getColor(context, R.color.interactive_class_toolbar_blue)).build(),
                new BJCommonImageCropHelper.OnHandlerResultCallback() {
                    @Override
                    public void onHandlerSuccess(String path) {
                        // The presenter is null after onDestroy, and the picker's result can
                        // arrive after the toolbar has gone.
                        if (presenter != null) presenter.sendImageShape(path);
                    }

                    @Override
                    public void onHandlerFailure(String errorMessage) {
                        showToastMessage(errorMessage);
                    }
                }));
        $.id(R.id.toolbar_courseware).clicked(v -> presenter.documentManage());
        $.id(R.id.toolbar_teaching_aid).clicked(v -> presenter.teachingAid());
        $.id(R.id.toolbar_group_manage).clicked(v -> presenter.groupManage());
        // Students lose the three teacher buttons and the whole bar, until drawing is allowed.
        if (!iRouter.getLiveRoom().isTeacherOrAssistant()) {
            $.id(R.id.toolbar_courseware).gone();
            $.id(R.id.toolbar_teaching_aid).gone();
            $.id(R.id.toolbar_group_manage).gone();
            view.setVisibility(View.GONE);
            disposables.add(iRouter.getLiveRoom().getSpeakQueueVM().getPublishSubjectOfStudentDrawingAuth()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(allow -> {
                        // When drawing is taken back, open popups close, so no tool stays usable.
                        if (!allow) closePopups();
                        view.setVisibility(allow ? View.VISIBLE : View.GONE);
                    }));
        }
        // The popups' publishers are on the main thread: followed at once, so a press on the
        // toolbar closes them before its click opens another.
        disposables.add(iRouter.getSubjectByKey(EventKey.ClearToolbarWindow).subscribe(clear -> closePopups()));
        // ofType drops events that are not Booleans.
        disposables.add(iRouter.getSubjectByKey(EventKey.GraphMenuEnable).ofType(Boolean.class)
                .subscribe(enable -> show(new GraphMenuWindow(context))));
        // Each edit opens a new editor, filled with the shape's text.
        disposables.add(iRouter.<String>getSubjectByKey(EventKey.EditTextShape).subscribe(text -> {
            TextEditWindow textEditWindow = new TextEditWindow(context);
            textEditWindow.setEditText(text);
            show(textEditWindow);
        }));
        // Only Shape values open the picture settings.
        disposables.add(iRouter.getSubjectByKey(EventKey.BitmapShapeSelected).ofType(Shape.class)
                .subscribe(shape -> show(new BitmapSettingWindow(context))));
    }

    @Override
    protected View onCreateView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.bjy_group_window_toolbar, null);
    }

    @Override
    public void setPresenter(BasePresenter presenter) {
        this.presenter = (ToolbarPresenter) presenter;
    }

    /** The button of the tool in use looks selected. */
    private void check(View button) {
        // The view must be a ViewGroup. Only its direct children are marked, so a nested button is
        // never selected.
        ViewGroup bar = (ViewGroup) view;
        for (int i = 0; i < bar.getChildCount(); i++) {
            bar.getChildAt(i).setSelected(bar.getChildAt(i) == button);
        }
    }

    /** Opens the popup over the toolbar's parent, after the toolbar's own place. */
    private void show(ToolbarBaseWindow popup) {
        // Before the toolbar has a parent, the popup is dropped, neither shown nor tracked.
        if (getParentViewGroup() == null) return;
        // It is tracked so that closePopups can take it off.
        popups.add(popup);
        getParentViewGroup().addView(popup.getView());
    }

    /** The width popup of the brush, which tells the brush's width. */
    private void showWidth(boolean marker) {
        // The width popup is built once and kept across closes, so the chosen widths survive.
        if (widthWindow == null) {
            widthWindow = new DrawWidthSettingWindow(marker, context);
        } else {
            widthWindow.update(marker);
        }
        // A second addView of a view that already has a parent throws IllegalStateException.
        if (!popups.contains(widthWindow)) show(widthWindow);
    }

    private void closePopups() {
        for (ToolbarBaseWindow popup : popups) {
            popup.onDestroy();
        }
        // Popups opened later start a fresh list.
        popups.clear();
    }

    @Override
    public void onDestroy() {
        // Disposing first means no event can reopen a popup during teardown.
        disposables.dispose();
        closePopups();
        presenter.destroy();
        // Null marks the toolbar as gone for the image callback.
        presenter = null;
        super.onDestroy();
    }
}
