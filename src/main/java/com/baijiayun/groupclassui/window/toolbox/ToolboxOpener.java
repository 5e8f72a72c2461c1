package com.baijiayun.groupclassui.window.toolbox;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.dialog.BaseDialog;
import com.baijiayun.groupclassui.dialog.CommonDialog;
import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.groupclassui.global.GroupClassActivity;
import com.baijiayun.groupclassui.global.IRouter;
import com.baijiayun.groupclassui.window.toolbox.browser.BrowserWindow;
import com.baijiayun.groupclassui.window.toolbox.evaluation.EvaDialogFragment;
import com.baijiayun.groupclassui.window.toolbox.smallblackboard.SmallBlackboardWindow;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.models.LPWebPageInfoModel;
import com.google.gson.JsonObject;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Opens the teaching aids in the classroom's teaching area: the toolbox popup on OpenToolbox (for
 * the teacher and assistant), the browser on OpenBrowserWindow (closing asks first while the page
 * is published, CloseBrowserDialog), and on a student's screen the page the teacher publishes,
 * closed when it is taken back, the small blackboard on OpenSmallBlackboard (the teacher's) or as
 * the teacher publishes it (a student's, closed when taken back), and the evaluation
 * (EvaDialogFragment) at the class's end.
 */
public class ToolboxOpener {
    /** The tag of the evaluation's fragment. */
    public static final String EVALUATION = "EvaDialogFragment";
    private final GroupClassActivity activity;
    private final IRouter iRouter;
    private final CompositeDisposable disposables = new CompositeDisposable();
    private final CompositeDisposable roomDisposables = new CompositeDisposable();
    private ToolboxWindow toolboxWindow;
    private BrowserWindow browserWindow;
    private SmallBlackboardWindow smallBlackboardWindow;

    private ToolboxOpener(GroupClassActivity activity) {
        this.activity = activity;
        this.iRouter = activity.getRouter();
        // Disposing the returned composite also ends the room subscriptions. clear(), not
        // dispose(), keeps roomDisposables reusable for the next room.
        disposables.add(roomDisposables);
        subscribe(EventKey.OpenToolbox, open -> {
            // Students ignore OpenToolbox.
            if (!iRouter.getLiveRoom().isTeacherOrAssistant()) return;
            // Opening again replaces the popup already shown.
            if (toolboxWindow != null) toolboxWindow.onDestroy();
            toolboxWindow = new ToolboxWindow(activity);
            teachingArea().addView(toolboxWindow.getView(), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        });
        subscribe(EventKey.OpenBrowserWindow, open -> {
            // Any event closes the current browser, and true opens a fresh one, so true twice
            // reloads the page.
            if (browserWindow != null) {
                browserWindow.onDestroy();
                browserWindow = null;
            }
            if (open) {
                browserWindow = new BrowserWindow(activity);
                place(browserWindow.getView());
            }
        });
        subscribe(EventKey.OpenSmallBlackboard, open -> {
            // A second open while the board is shown is ignored.
            if (open && smallBlackboardWindow == null) {
                openSmallBlackboard(null, true);
            } else if (!open) {
                closeSmallBlackboard();
            }
        });
        subscribe(EventKey.CloseBrowserDialog, close -> new CommonDialog(activity, activity.getString(R.string.interactive_class_browser_close_tips), -1,
                new CommonDialog.ICommonDialogListener() {
                    @Override
                    public void onConfirm(BaseDialog dialog) {
                        dialog.dismiss();
                        // The local close comes first, then the request to the room.
                        iRouter.getSubjectByKey(EventKey.OpenBrowserWindow).onNext(false);
                        LPWebPageInfoModel model = new LPWebPageInfoModel();
                        model.status = 0;
                        iRouter.getLiveRoom().getToolBoxVM().requestOpenWebPage(model);
                    }

                    @Override
                    public void onCancel(BaseDialog dialog) {
                    }
                }).show());
        // Each room entered: a student evaluates the class when it ends, if the room says so; a
        // student's browser follows the page published, the one already published when entering
        // included.
        subscribe(EventKey.EnterRoomSuccess, entered -> {
            // The previous room's subscriptions end before the new room's begin.
            roomDisposables.clear();
            LiveRoom liveRoom = iRouter.getLiveRoom();
            if (!liveRoom.isTeacherOrAssistant()) {
                roomDisposables.add(liveRoom.getObservableOfClassEnd().observeOn(AndroidSchedulers.mainThread()).subscribe(end -> {
                    // No evaluation is shown on an activity that is already finishing.
                    if (liveRoom.isShowEvaluation() && !activity.isFinishing()) {
                        EvaDialogFragment.newInstance(liveRoom.getEvaluationUrl()).show(activity.getSupportFragmentManager(), EVALUATION);
                    }
                }));
            }
            // Only the teacher stops here. An assistant also follows the published blackboard and
            // page.
            if (liveRoom.isTeacher()) return;
            // The small blackboard published to everyone, or to the groups for a student in one.
            roomDisposables.add(liveRoom.getObservableOfBroadcast().mergeWith(liveRoom.getObservableOfBroadcastCache())
                    .filter(kv -> SmallBlackboardWindow.KEY_PUBLISH.equals(kv.key) && kv.value != null && kv.value.isJsonObject())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(kv -> {
                        JsonObject publish = kv.value.getAsJsonObject();
                        // Each publish replaces the open board; a status other than 1 only closes
                        // it.
                        closeSmallBlackboard();
                        // A missing to_all counts as false.
                        boolean toAll = publish.get("to_all") != null && publish.get("to_all").getAsBoolean();
                        // status and layer must be present; a missing one throws in this consumer.
                        // With group 0, only a publish to everyone opens the board.
                        if (publish.get("status").getAsInt() == 1 && (toAll || liveRoom.getCurrentUser().getGroup() != 0)) {
                            openSmallBlackboard(publish.get("layer").getAsString(), toAll);
                        }
                    }));
            liveRoom.requestBroadcastCache(SmallBlackboardWindow.KEY_PUBLISH);
            LPWebPageInfoModel published = liveRoom.getToolBoxVM().getWebPageInfo();
            // A page published before entering opens at once. Later changes come through the
            // observable below.
            if (published != null && published.isOpenStatus()) {
                iRouter.getSubjectByKey(EventKey.OpenBrowserWindow).onNext(true);
            }
            roomDisposables.add(liveRoom.getToolBoxVM().getObservableOfWebPageInfo()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(info -> iRouter.getSubjectByKey(EventKey.OpenBrowserWindow).onNext(info.isOpenStatus())));
        });
    }

    /** Starts following the router's and the room's events; dispose to stop. */
    public static Disposable open(GroupClassActivity activity) {
        // Only the composite is handed out; the opener lives on through its subscriptions.
        return new ToolboxOpener(activity).disposables;
    }

    private void subscribe(EventKey key, io.reactivex.functions.Consumer<Boolean> action) {
        // Windows are touched in the actions, so they run on the main thread. Non-Boolean events
        // are dropped.
        disposables.add(iRouter.getSubjectByKey(key).ofType(Boolean.class).observeOn(AndroidSchedulers.mainThread()).subscribe(action));
    }

    private void openSmallBlackboard(String layer, boolean toAll) {
        // The layer is null for the teacher's own board.
        smallBlackboardWindow = new SmallBlackboardWindow(activity, layer, toAll);
        place(smallBlackboardWindow.getView());
    }

    private void closeSmallBlackboard() {
        // This does nothing while no board is open.
        if (smallBlackboardWindow == null) return;
        smallBlackboardWindow.onDestroy();
        smallBlackboardWindow = null;
    }

    /** A window in the middle of the teaching area, two thirds of its size. */
    private void place(View window) {
        // The window is centred at 2/3 size with 1/6 margins. For example, a 1200x900 area gives
        // an 800x600 window at left 200, top 150. Before layout the size is 0.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(teachingArea().getWidth() * 2 / 3, teachingArea().getHeight() * 2 / 3);
        params.leftMargin = teachingArea().getWidth() / 6;
        params.topMargin = teachingArea().getHeight() / 6;
        teachingArea().addView(window, params);
    }

    private ViewGroup teachingArea() {
        // The teaching area must be a ViewGroup whose children take FrameLayout params.
        return activity.findViewById(R.id.activity_group_class_teaching_area);
    }
}
