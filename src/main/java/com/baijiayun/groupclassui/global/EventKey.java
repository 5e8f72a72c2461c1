package com.baijiayun.groupclassui.global;

/**
 * Keys of the router's subjects and of its object store.
 */
public enum EventKey {
    /**
     * SyncContainer stores its doc lists under AllDocViewList and H5DocView. ClosePPTWindow and
     * RepositionPPTWindow carry a PPTWindow.Tuple, and PPTWindowBringToFront carries a document
     * id.
     */
    AllDocViewList, AllPlayerViewList, BgSingleTapConfirmed, BitmapShapeErase, BitmapShapeLayerSwitch, BitmapShapeList,
    BitmapShapeScale, BitmapShapeSelected, ClearToolbarWindow, CloseBrowserDialog, CloseDialog, ClosePPTWindow,
    CouresewareBitmapShapeConfirm, CoursewareDocumentDeleteConfirm, CoursewareH5DocumentDeleteConfirm,
    CoursewareManageEnable, CoursewarePreview, CoursewarePreviewPageChangeRes, CustomGraphWidthChange, DisplayUserList,
    DrawColorChange, DrawLineModeEnable, DrawTextEnable, DrawTextSend, DrawTextSizeChange, DrawWidthChange,
    EditTextShape, EnterRoomSuccess, GraphBitmapEnable, GraphDrawEnable, GraphMenuEnable, GroupManageLayout,
    H5DocView, HelpWindow, HideVideoMenu, IsChangedPaintColor, OpenBrowserWindow, OpenChatWindow, OpenSystemFile,
    OpenToolbox, PPTWindowBringToFront, ReEnterDialog, ReEnterRoomSuccess, ReminderBlackboardPage,
    ReminderErrorMessage, ReminderMessage, RepositionPPTWindow, RepositionVideoMenu, SbbRepositionWindow,
    SelectModeEnable, SettingWindow, UploadAnimPPTPath, UploadStaticPPTPath,
    // The toolbar's eraser (erase the selected shapes) and laser pointer.
    EraseShape, LaserDrawEnable,
    // The toolbox's small blackboard: true opens it, false closes it.
    OpenSmallBlackboard
}
