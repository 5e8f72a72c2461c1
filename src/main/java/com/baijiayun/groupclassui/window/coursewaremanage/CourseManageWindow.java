/*
 * Builds and runs the courseware management window. It lists the room's documents, H5 documents,
 * uploads in progress and picture shapes in two grids, one for documents and one for pictures,
 * with eight cells to a row, and lets the user open, upload or delete them. The grid data comes
 * from lists fed by the live room's view models and by router subjects, and initContentWindow()
 * clears and rebuilds both grids whenever one of these sources changes. subscribe() must fill
 * documentList and h5DocumentList before initContentWindow() first reads them, which is why the
 * constructor calls them in that order. Upload callbacks from the presenter update the progress
 * bar and name view that are kept for each upload path.
 */
package com.baijiayun.groupclassui.window.coursewaremanage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.baijiahulian.common.networkv2.HttpException;
import com.bumptech.glide.Glide;
import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.base.BasePresenter;
import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.groupclassui.window.BaseWindow;
import com.baijiayun.livecore.models.LPDocumentModel;
import com.baijiayun.livecore.models.LPUploadDocModel;
import com.baijiayun.livecore.ppt.whiteboard.shape.BitmapShape;
import com.baijiayun.livecore.ppt.whiteboard.shape.Shape;
import com.baijiayun.livecore.utils.DisplayUtils;
import com.baijiayun.livecore.utils.LPRxUtils;
import com.baijiayun.livecore.viewmodels.impl.LPDocListViewModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.BehaviorSubject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 课件管理
 */

public class CourseManageWindow extends BaseWindow implements CourseManageView {
    /**
     * Number of cells in each row. getRowContainer starts a new horizontal row whenever the
     * running index is a multiple of this value, so indexes 0 to 7 share the first row and index 8
     * starts the second.
     */
    private static final int ROW_COUNT = 8;

    /**
     * Created in the constructor and destroyed in onDestroy. Paths chosen for upload are handed to
     * it, and it calls back through the CourseManageView methods below.
     */
    CourseManagePresenterContract presenter;
    RelativeLayout lastSelectPPT;
    /**
     * Ids of documents picked for deletion. The delete button passes this list on through
     * CoursewareDocumentDeleteConfirm and then clears it; cancel and onDestroy clear it too.
     */
    List<String> deleteDocuments = new ArrayList<>();
    List<String> deleteH5Documents = new ArrayList<>();
    /**
     * Picture shapes shown in the grid. initContentWindow points this field at the BitmapShapeList
     * subject's current list, and deleteBitmapShape removes entries from whatever list it refers
     * to at that moment.
     */
    private List<Shape> bitmapList = new ArrayList<>();
    /**
     * Ids of picture shapes toggled for deletion in multi-choice mode. The same id is added on one
     * tap and removed on the next.
     */
    private List<String> deleteBitmapShapes = new ArrayList<>();
    /**
     * Holds the select badge of every cell built so far. Entering multi-choice mode shows all of
     * them and cancel hides all of them; only onDestroy empties the set.
     */
    private HashSet<ImageView> rightTopIcons = new HashSet<>();
    /**
     * Running count of cells placed in the picture grid during one rebuild. It is reset to zero at
     * the start of initContentWindow and picks the row through getRowContainer.
     */
    private int pictureIndex;
    /**
     * Same as pictureIndex, but for the document grid, which holds ordinary documents, then H5
     * documents, then uploads.
     */
    private int docIndex;
    private List<LPDocListViewModel.DocModel> documentList;
    private List<Disposable> disposables;
    private List<LPDocumentModel> h5DocumentList;
    /**
     * Local paths currently being uploaded. Each one gets a placeholder cell with a progress bar
     * after all the other documents.
     */
    private List<String> uploadDocQueue = new ArrayList<>();
    /**
     * Maps each upload path to the progress bar and name view of its current placeholder cell.
     * Every rebuild replaces these entries with the newly created views.
     */
    Map<String, View> path2Progress = new HashMap<>();
    Map<String, View> path2Name = new HashMap<>();
    /**
     * Shared with the cell tap handlers. When it is true, a tap toggles selection; when it is
     * false, a tap opens the item.
     */
    AtomicBoolean isMultiChoiceMode = new AtomicBoolean(false);
    /**
     * Paths whose upload reported a failure. uploadFailure only adds to this set.
     */
    Set<String> failPaths = new HashSet<>();
    /**
     * URLs of pictures already placed during the current rebuild. A picture that appears both in
     * the document list and in BitmapShapeList therefore gets only one cell.
     */
    private Set<String> bitmapShapeSet = new HashSet<>();
    private LinearLayout courseWarePictureLayout;
    private LinearLayout courseWareDocLayout;

    public CourseManageWindow(@NonNull Context context) {
        super(context);
        // The router is passed to the presenter before the presenter subscribes.
        presenter = new CourseManagePresenter(this);
        presenter.setRouter(iRouter);
        presenter.subscribe();
        courseWarePictureLayout = (LinearLayout) $.id(R.id.window_coursware_picture_layout).view();
        courseWareDocLayout = (LinearLayout) $.id(R.id.window_courseware_document_layout).view();

        // Both image buttons ask the router to open the system file picker. Code 1 is sent for
        // animated courseware and 0 for static, the same codes the footer add buttons send.
        $.id(R.id.interactive_courseware_anim_image).view().setOnClickListener(v ->
                iRouter.getSubjectByKey(EventKey.OpenSystemFile).onNext(1));
        $.id(R.id.interactive_courseware_static_image).view().setOnClickListener(v ->
                iRouter.getSubjectByKey(EventKey.OpenSystemFile).onNext(0));
        // Closing sends false on CoursewareManageEnable; this handler does not destroy the window
        // itself.
        $.id(R.id.window_courseware_close).clicked(v -> {
            iRouter.getSubjectByKey(EventKey.CoursewareManageEnable).onNext(false);
        });
        // Switches the footer to delete and cancel and shows every cell's badge.
        // showFooterMultiChoiceBtn switches the footer back.
        $.id(R.id.window_courseware_multi_choice).clicked(v -> {
            isMultiChoiceMode.set(true);
            $.id(R.id.window_courseware_multi_choice).view().setVisibility(View.GONE);
            $.id(R.id.window_courseware_delete).view().setVisibility(View.VISIBLE);
            $.id(R.id.window_courseware_add_static_courseware).view().setVisibility(View.GONE);
            $.id(R.id.window_courseware_add_anim_courseware).view().setVisibility(View.GONE);
            $.id(R.id.window_courseware_cancel).view().setVisibility(View.VISIBLE);

            if (!rightTopIcons.isEmpty()) {
                for (ImageView imageView : rightTopIcons) {
                    imageView.setVisibility(View.VISIBLE);
                }
            }
        });
        // Picture ids are joined with commas, so ["a","b","c"] is sent as "a,b,c", and each of
        // them is dropped from bitmapList. Document and H5 ids are then sent as whole lists. The
        // grid is rebuilt here only when no documents or H5 documents were picked; otherwise this
        // handler leaves the grid as it is.
        $.id(R.id.window_courseware_delete).clicked(view -> {
            isMultiChoiceMode.set(false);
            if (!deleteBitmapShapes.isEmpty()) {
                // The builder starts with the first id so that a comma goes only between ids and
                // never in front of the first one.
                StringBuilder shapeIds = new StringBuilder(deleteBitmapShapes.get(0));
                deleteBitmapShape(deleteBitmapShapes.get(0));
                for (int i = 1; i < deleteBitmapShapes.size(); i++) {
                    shapeIds.append(",").append(deleteBitmapShapes.get(i));
                    deleteBitmapShape(deleteBitmapShapes.get(i));
                }
                iRouter.getSubjectByKey(EventKey.CouresewareBitmapShapeConfirm).onNext(shapeIds.toString());
                deleteBitmapShapes.clear();
            }
            if (!deleteDocuments.isEmpty()) {
                iRouter.getSubjectByKey(EventKey.CoursewareDocumentDeleteConfirm).onNext(deleteDocuments);
            }
            if (!deleteH5Documents.isEmpty()) {
                iRouter.getSubjectByKey(EventKey.CoursewareH5DocumentDeleteConfirm).onNext(deleteH5Documents);
            }
            if (deleteDocuments.isEmpty() && deleteH5Documents.isEmpty()) {
                initContentWindow();
            }

            // The lists are cleared only after they have been handed to the subjects.
            deleteDocuments.clear();
            deleteH5Documents.clear();
        });
        $.id(R.id.window_courseware_cancel).clicked(view -> {
            isMultiChoiceMode.set(false);
            if (!rightTopIcons.isEmpty()) {
                for (ImageView imageView : rightTopIcons) {
                    imageView.setVisibility(View.GONE);
                }
            }
            // Every selection is dropped and the grid built again, its items unselected.
            deleteBitmapShapes.clear();
            deleteDocuments.clear();
            deleteH5Documents.clear();
            initContentWindow();
        });
        $.id(R.id.window_courseware_add_static_courseware).clicked(v -> {
            iRouter.getSubjectByKey(EventKey.OpenSystemFile).onNext(0);
        });
        $.id(R.id.window_courseware_add_anim_courseware).clicked(v -> {
            iRouter.getSubjectByKey(EventKey.OpenSystemFile).onNext(1);
        });
        subscribe();
        initContentWindow();
    }

    /**
     * Makes the grid visible, empties it and adds a white 14sp title as its first child. Rows
     * added afterwards come below the title, and getRowContainer's first row-starting index (0)
     * never mistakes the title for a row.
     */
    private void addHeader(ViewGroup layout, String text) {
        layout.setVisibility(View.VISIBLE);
        layout.removeAllViews();
        TextView title = new TextView(getView().getContext());
        title.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        title.setText(text);
        title.setTextSize(14);
        title.setTextColor(getView().getContext().getResources().getColor(R.color.interactive_class_white));
        layout.addView(title);
    }

    /**
     * Only paths that end in ppt or pptx pass. The test is case-sensitive, so "a.pptx" passes and
     * "A.PPTX" fails.
     */
    private boolean checkAnimFilePathValid(String path) {
        return !TextUtils.isEmpty(path) && path.contains(".") && (path.endsWith("ppt") || path.endsWith("pptx"));
    }

    /**
     * Accepts Office and PDF types plus five image types, judged by the ending text of the path.
     * The test is case-sensitive, so "x.PDF" fails.
     */
    private boolean checkStaticFilePathValid(String path) {
        return !TextUtils.isEmpty(path) && path.contains(".") && (path.endsWith("ppt") ||
                path.endsWith("doc") || path.endsWith("pptx") ||
                path.endsWith("pdf") || path.endsWith("docx") ||
                path.endsWith("png") || path.endsWith("jpg") ||
                path.endsWith("jpeg") || path.endsWith("webp") ||
                path.endsWith("bmp"));
    }

    /**
     * Removes the first shape whose id matches and returns at once, so the for-each loop never
     * goes on after the list has been changed. An empty or null id is ignored.
     */
    private void deleteBitmapShape(String id) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        for (Shape shape : bitmapList) {
            if (id.equals(shape.id)) {
                bitmapList.remove(shape);
                return;
            }
        }
    }

    /**
     * When index is a multiple of ROW_COUNT, a new row is appended; otherwise the grid's last
     * child is reused, which must be a row. For example, pictureIndex 9 gives 9 % 8 = 1, so the
     * cell goes into the second row created at index 8.
     */
    private LinearLayout getRowContainer(ViewGroup viewGroup, int index) {
        LinearLayout container;
        if (index % ROW_COUNT == 0) {
            container = new LinearLayout(getView().getContext());
            LinearLayout.LayoutParams docListContainerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            docListContainerParams.topMargin = DisplayUtils.dip2px(getView().getContext(), 4);
            container.setLayoutParams(docListContainerParams);
            container.setOrientation(LinearLayout.HORIZONTAL);
            viewGroup.addView(container);
        } else {
            container = (LinearLayout) viewGroup.getChildAt(viewGroup.getChildCount() - 1);
        }
        return container;
    }

    /**
     * Rebuilds both grids from scratch. showContent(true) first empties them and shows the empty
     * placeholder; the placeholder is only swapped for the content list once something is added.
     */
    private void initContentWindow() {
        showContent(true);
        showFooterMultiChoiceBtn();
        pictureIndex = 0;
        docIndex = 0;
        // the views were just removed, so every picture has to be added again
        bitmapShapeSet.clear();
        // A document list with a single entry is not enough to show the grids on its own; queued
        // uploads or any H5 document are.
        if (documentList.size() > 1 || !uploadDocQueue.isEmpty() || h5DocumentList.size() > 0) {
            showContent(false);
            addHeader(courseWareDocLayout, "文档");
            addHeader(courseWarePictureLayout, "图片");
            List<String> ids = new ArrayList<>();
            for (LPDocListViewModel.DocModel docModel : documentList) {
                // Entries with docId "0" are skipped, and so are repeated ids, so two entries with
                // id "12" produce one cell.
                if ("0".equals(docModel.docId) || ids.contains(docModel.docId)) {
                    continue;
                }
                ids.add(docModel.docId);
                // Documents with an image extension go into the picture grid as BitmapShapes that
                // carry the document's id and URL. Their URL is recorded so that the
                // BitmapShapeList pass below skips them.
                if (isImageFile(docModel.ext)) {
                    BitmapShape bitmapShape = new BitmapShape(null, 0);
                    bitmapShape.setUrl(docModel.url);
                    bitmapShape.id = docModel.docId;
                    LinearLayout container = getRowContainer(courseWarePictureLayout, pictureIndex);
                    container.addView(newBitmapIcon(bitmapShape));
                    pictureIndex++;
                    bitmapShapeSet.add(bitmapShape.getUrl());
                } else {
                    LinearLayout container = getRowContainer(courseWareDocLayout, docIndex);
                    container.addView(newDocumentIcon(docModel));
                    docIndex++;
                }
            }
            // H5 documents and then upload placeholders keep counting from docIndex, so they
            // continue the same rows as the ordinary documents.
            for (LPDocumentModel coursewareDocument : h5DocumentList) {
                LinearLayout container = getRowContainer(courseWareDocLayout, docIndex);
                container.addView(newDocumentIcon(coursewareDocument));
                docIndex++;
            }
            for (String path : uploadDocQueue) {
                LinearLayout container = getRowContainer(courseWareDocLayout, docIndex);
                container.addView(newDocumentIcon(path));
                docIndex++;
            }
        }
        // The cast below expects every element of the list to be a BitmapShape. The picture grid
        // is shown even when the document branch above did not run.
        if (iRouter.getSubjectByKey(EventKey.BitmapShapeList).getValue() != null && iRouter.getSubjectByKey(EventKey.BitmapShapeList).getValue() instanceof List) {
            bitmapList = (ArrayList) iRouter.getSubjectByKey(EventKey.BitmapShapeList).getValue();
            if (!bitmapList.isEmpty()) {
                showContent(false);
                // Without the document branch the picture grid is still hidden and has no header.
                if (courseWarePictureLayout.getVisibility() != View.VISIBLE) {
                    addHeader(courseWarePictureLayout, "图片");
                }
                for (Shape shape : bitmapList) {
                    if (bitmapShapeSet.contains(((BitmapShape) shape).getUrl())) {
                        continue;
                    }
                    bitmapShapeSet.add(((BitmapShape) shape).getUrl());
                    LinearLayout container = getRowContainer(courseWarePictureLayout, pictureIndex);
                    container.addView(newBitmapIcon((BitmapShape) shape));
                    pictureIndex++;
                }
            }
        }
    }

    /**
     * Accepts either a dotted extension or a whole path, because only the ending is tested; ".png"
     * and "a/b.png" both pass. The test is case-sensitive.
     */
    private boolean isImageFile(String ext) {
        if (TextUtils.isEmpty(ext)) {
            return false;
        }
        return ext.endsWith("png") || ext.endsWith("jpg") || ext.endsWith("jpeg") || ext.endsWith("webp") || ext.endsWith("bmp");
    }

    /**
     * Matches the dotted extension exactly, so ".PDF" falls to the error icon. Upload paths are
     * lowercased before they reach this method; DocModel.ext is passed as it is. A value without a
     * dot also gets the error icon.
     */
    private int mapImage(String ext) {
        if (TextUtils.isEmpty(ext) || !ext.contains(".")) {
            return R.drawable.courseware_type_error;
        }
        switch (ext) {
            case ".pdf":
                return R.drawable.courseware_type_pdf;
            case ".doc":
                return R.drawable.courseware_type_doc;
            case ".docx":
                return R.drawable.courseware_type_doc;
            case ".xls":
                return R.drawable.courseware_type_xls;
            case ".txt":
                return R.drawable.courseware_type_txt;
            case ".ppt":
                return R.drawable.courseware_type_ppt;
            case ".pptx":
                return R.drawable.courseware_type_ppt;
            case ".png":
                return R.drawable.courseware_type_img;
            case ".jpg":
                return R.drawable.courseware_type_img;
            case ".jpeg":
                return R.drawable.courseware_type_img;
            case ".webp":
                return R.drawable.courseware_type_img;
            case ".bmp":
                return R.drawable.courseware_type_img;
            default:
                return R.drawable.courseware_type_error;
        }
    }

    /**
     * Builds a 95×106dp picture cell. Glide loads the URL into a CourseManageBitmapTarget, and the
     * badge stays hidden until multi-choice mode. Each cell has its own selection flag, so a
     * rebuild always starts unselected.
     */
    private RelativeLayout newBitmapIcon(BitmapShape bitmapShape) {
        RelativeLayout layout = new RelativeLayout(getView().getContext());
        RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(DisplayUtils.dip2px(getView().getContext(), 95), DisplayUtils.dip2px(getView().getContext(), 106));
        rootParams.leftMargin = DisplayUtils.dip2px(getView().getContext(), 4);
        rootParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layout.setLayoutParams(rootParams);
        final ImageView bitmapIcon = new ImageView(getView().getContext());
        RelativeLayout.LayoutParams docListViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        docListViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        bitmapIcon.setLayoutParams(docListViewParams);
        bitmapIcon.setAdjustViewBounds(true);
        bitmapIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Glide.with(getView().getContext()).asBitmap().load(bitmapShape.getUrl()).into(new CourseManageBitmapTarget(this, bitmapIcon, bitmapShape));
        final ImageView topSelectIcon = new ImageView(getView().getContext());
        RelativeLayout.LayoutParams topSelectIconLp = new RelativeLayout.LayoutParams(DisplayUtils.dip2px(getView().getContext(), 24), DisplayUtils.dip2px(getView().getContext(), 24));
        topSelectIconLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        topSelectIcon.setImageResource(R.drawable.courseware_icon_unselect);
        topSelectIcon.setLayoutParams(topSelectIconLp);
        topSelectIcon.setVisibility(View.GONE);
        rightTopIcons.add(topSelectIcon);
        layout.addView(bitmapIcon);
        layout.addView(topSelectIcon);
        AtomicBoolean isSelected = new AtomicBoolean(false);
        layout.setOnClickListener(v -> {
            // In multi-choice mode a tap only selects the picture for deletion; otherwise it puts
            // the picture on the blackboard.
            if (isMultiChoiceMode.get()) {
                // The badge image and the membership of deleteBitmapShapes flip together on each
                // tap.
                isSelected.set(!isSelected.get());
                if (isSelected.get()) {
                    topSelectIcon.setImageResource(R.drawable.courseware_icon_select);
                } else {
                    topSelectIcon.setImageResource(R.drawable.courseware_icon_unselect);
                }
                if (deleteBitmapShapes.contains(bitmapShape.id)) {
                    deleteBitmapShapes.remove(bitmapShape.id);
                } else {
                    deleteBitmapShapes.add(bitmapShape.id);
                }
                return;
            }
            // Outside multi-choice mode, the picture is sent on GraphBitmapEnable with the shape's
            // own size. When the width is 0, both width and height fall back to 100dp.
            LPUploadDocModel uploadDocModel = new LPUploadDocModel();
            if (bitmapShape.getWidth() != 0) {
                uploadDocModel.width = (int) bitmapShape.getWidth();
                uploadDocModel.height = (int) bitmapShape.getHeight();
            } else {
                uploadDocModel.width = DisplayUtils.dip2px(getView().getContext(), 100);
                uploadDocModel.height = DisplayUtils.dip2px(getView().getContext(), 100);
            }
            uploadDocModel.url = bitmapShape.getUrl();
            iRouter.getSubjectByKey(EventKey.GraphBitmapEnable).onNext(uploadDocModel);
        });
        return layout;
    }

    @SuppressLint("ClickableViewAccessibility")
    private <T extends Object> RelativeLayout newDocumentIcon(T docModel) {
        RelativeLayout documentContainer = new RelativeLayout(getView().getContext());
        documentContainer.setLayoutParams(new RelativeLayout.LayoutParams(DisplayUtils.dip2px(getView().getContext(), 96), DisplayUtils.dip2px(getView().getContext(), 106)));
        final ImageView documentIcon = new ImageView(getView().getContext());
        // The icon needs an id because the name is placed BELOW it; below API 17 the icon gets no
        // id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            documentIcon.setId(View.generateViewId());
        }
        RelativeLayout.LayoutParams docListViewParams = new RelativeLayout.LayoutParams(DisplayUtils.dip2px(getView().getContext(), 58), DisplayUtils.dip2px(getView().getContext(), 72));
        docListViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        documentIcon.setLayoutParams(docListViewParams);

        final ImageView topSelectIcon = new ImageView(getView().getContext());
        RelativeLayout.LayoutParams topSelectIconLp = new RelativeLayout.LayoutParams(DisplayUtils.dip2px(getView().getContext(), 24), DisplayUtils.dip2px(getView().getContext(), 24));
        topSelectIconLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        topSelectIcon.setImageResource(R.drawable.courseware_icon_unselect);
        topSelectIcon.setLayoutParams(topSelectIconLp);
        topSelectIcon.setVisibility(View.GONE);
        rightTopIcons.add(topSelectIcon);
        AtomicBoolean isSelected = new AtomicBoolean(false);
        GestureDetector detector = new GestureDetector(getView().getContext(), new CourseManageTapListener(this, docModel,
                documentContainer, isSelected, topSelectIcon));
        documentContainer.setOnTouchListener((v, event) -> {
            detector.onTouchEvent(event);
            return true;
        });

        final TextView documentName = new TextView(getView().getContext());
        documentName.setId(View.generateViewId());
        documentName.setSingleLine();
        if (docModel instanceof LPDocListViewModel.DocModel) {
            // The name has every occurrence of the extension text removed, so "lesson.pdf" with
            // ext ".pdf" shows "lesson".
            documentName.setText(((LPDocListViewModel.DocModel) docModel).name.replace(((LPDocListViewModel.DocModel) docModel).ext, ""));
            documentName.setTextSize(14);
        } else if (docModel instanceof LPDocumentModel) {
            documentName.setText(((LPDocumentModel) docModel).name.replace(((LPDocumentModel) docModel).ext, ""));
            documentName.setTextSize(14);
        } else if (docModel instanceof String) {
            // An upload cell shows a 0 to 100 progress bar under the name and registers both views
            // by path. Because every rebuild creates new views and overwrites these map entries,
            // progress always lands on the views currently on screen, and each new bar starts at
            // 0.
            documentName.setText("上传中...");
            documentName.setTextSize(12);
            ProgressBar progressBar = new ProgressBar(getView().getContext(), null, android.R.attr.progressBarStyleHorizontal);
            progressBar.setMax(100);
            RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(DisplayUtils.dip2px(getView().getContext(), 58), DisplayUtils.dip2px(getView().getContext(), 2));
            layout.addRule(RelativeLayout.BELOW, documentName.getId());
            layout.addRule(RelativeLayout.CENTER_HORIZONTAL);
            // This margin is 2 raw pixels, not dp.
            layout.topMargin = 2;
            progressBar.setLayoutParams(layout);
            documentContainer.addView(progressBar);
            progressBar.setProgressDrawable(getView().getContext().getResources().getDrawable(R.drawable.ic_upload_document_progress));
            path2Progress.put((String) docModel, progressBar);
            path2Name.put((String) docModel, documentName);
        }
        documentName.setTextColor(getView().getContext().getResources().getColor(R.color.interactive_class_white));
        documentName.setEllipsize(TextUtils.TruncateAt.END);
        RelativeLayout.LayoutParams docListNameViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        docListNameViewParams.addRule(RelativeLayout.BELOW, documentIcon.getId());
        docListNameViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        documentName.setLayoutParams(docListNameViewParams);

        documentContainer.addView(topSelectIcon);
        documentContainer.addView(documentIcon);
        documentContainer.addView(documentName);

        // A DocModel with a pptUrl gets the animated PPT icon; otherwise its icon follows its
        // extension. For an upload path, the text from the last dot is lowercased, so
        // "/sd/Notes.PDF" becomes ".pdf" and gets the PDF icon.
        if (docModel instanceof LPDocListViewModel.DocModel) {
            if (TextUtils.isEmpty(((LPDocListViewModel.DocModel) docModel).pptUrl)) {
                documentIcon.setImageResource(mapImage(((LPDocListViewModel.DocModel) docModel).ext));
            } else {
                documentIcon.setImageResource(R.drawable.icon_anim_ppt);
            }
        } else if (docModel instanceof LPDocumentModel) {
            documentIcon.setImageResource(R.drawable.courseware_type_h5);
        } else if (docModel instanceof String) {
            String docUrl = ((String) docModel);
            if (!docUrl.contains(".")) {
                documentIcon.setImageResource(R.drawable.courseware_type_error);
            } else {
                String ext = docUrl.substring(docUrl.lastIndexOf("."));
                documentIcon.setImageResource(mapImage(ext.toLowerCase()));
            }
        }
        return documentContainer;
    }

    /**
     * Passing true shows the empty placeholder and hides and empties both grids. Passing false
     * shows the content list, while addHeader makes each grid visible again.
     */
    private void showContent(boolean hasContent) {
        if (hasContent) {
            $.id(R.id.window_courseware_empty_content).view().setVisibility(View.VISIBLE);
            $.id(R.id.window_courseware_document_layout).view().setVisibility(View.GONE);
            $.id(R.id.window_coursware_picture_layout).view().setVisibility(View.GONE);
            $.id(R.id.window_courseware_content_list).view().setVisibility(View.GONE);
            ((LinearLayout) $.id(R.id.window_courseware_document_layout).view()).removeAllViews();
            ((LinearLayout) $.id(R.id.window_coursware_picture_layout).view()).removeAllViews();
        } else {
            $.id(R.id.window_courseware_empty_content).view().setVisibility(View.GONE);
            $.id(R.id.window_courseware_content_list).view().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Puts the footer back into normal mode: multi-choice and the two add buttons are shown,
     * delete and cancel are hidden.
     */
    private void showFooterMultiChoiceBtn() {
        $.id(R.id.window_courseware_multi_choice).view().setVisibility(View.VISIBLE);
        $.id(R.id.window_courseware_delete).view().setVisibility(View.GONE);
        $.id(R.id.window_courseware_add_static_courseware).view().setVisibility(View.VISIBLE);
        $.id(R.id.window_courseware_add_anim_courseware).view().setVisibility(View.VISIBLE);
        $.id(R.id.window_courseware_cancel).view().setVisibility(View.GONE);
    }

    private void subscribe() {
        disposables = new ArrayList<>();
        // Both lists are read once here and replaced later when their observables fire.
        documentList = iRouter.getLiveRoom().getDocListVM().getDocList();
        h5DocumentList = iRouter.getLiveRoom().getH5CoursewareVM().getAllH5Documents();

        Disposable docDisposable = iRouter.getLiveRoom().getDocListVM().getObservableOfDocListChanged().observeOn(AndroidSchedulers.mainThread()).subscribe(docModels -> {
            // A new document list of the same length as the current one causes no rebuild, even if
            // its entries differ.
            if (documentList.size() != docModels.size()) {
                documentList = docModels;
                initContentWindow();
            }
        });
        Disposable h5Disposable = iRouter.getLiveRoom().getH5CoursewareVM().getObservableOfCoursewareChange()
                .observeOn(AndroidSchedulers.mainThread()).subscribe(integer -> {
                    h5DocumentList = iRouter.getLiveRoom().getH5CoursewareVM().getAllH5Documents();
                    initContentWindow();
                });
        // These two subscriptions have no observeOn, so they run on whatever thread emits the
        // path.
        // Only a path picked from now on is uploaded, not the one the subject holds.
        BehaviorSubject<Object> staticPath = iRouter.getSubjectByKey(EventKey.UploadStaticPPTPath);
        BehaviorSubject<Object> animPath = iRouter.getSubjectByKey(EventKey.UploadAnimPPTPath);
        Disposable staticPPTDisposable = staticPath.skip(staticPath.hasValue() ? 1 : 0).ofType(String.class).subscribe(path -> {
            // Valid static paths that end in an image type are sent as image shapes, and all other
            // valid static paths are sent as non-animated PPT documents.
            if (checkStaticFilePathValid(path)) {
                if (isImageFile(path)) {
                    presenter.sendImageShape(path);
                } else {
                    presenter.sendPPTDocument(path, false);
                }
            } else {
                showToast("上传文件格式不支持");
            }
        });

        Disposable animPPTDisposable = animPath.skip(animPath.hasValue() ? 1 : 0).ofType(String.class).subscribe(path -> {
            if (checkAnimFilePathValid(path)) {
                presenter.sendPPTDocument(path, true);
            } else {
                showToast("请上传ppt、pptx文件");
            }
        });

        // An emitted empty list is filtered out and does not rebuild the grid.
        Disposable bitmapShapeDisposable = iRouter.getSubjectByKey(EventKey.BitmapShapeList).ofType(List.class).filter(list -> list.size() > 0).subscribe(list -> initContentWindow());

        // All five subscriptions are kept here so that onDestroy can dispose them.
        disposables.add(docDisposable);
        disposables.add(staticPPTDisposable);
        disposables.add(animPPTDisposable);
        disposables.add(bitmapShapeDisposable);
        disposables.add(h5Disposable);
    }

    @Override
    public void addUploadDocument(String path) {
        // The rebuild adds a placeholder cell for this path at the end of the document grid.
        uploadDocQueue.add(path);
        initContentWindow();
    }

    @Override
    public void notifyExceedH5PPT() {
        showToast("教室内同时只能打开一个网页文档");
    }

    @Override
    protected View onCreateView(Context context) {
        // The window's layout is inflated without a parent view.
        return LayoutInflater.from(context).inflate(R.layout.window_courseware_manage, null);
    }

    @Override
    public void onDestroy() {
        // Subscriptions are disposed before the presenter is destroyed, so no list change rebuilds
        // the grid during teardown.
        for (Disposable disposable : disposables) {
            LPRxUtils.dispose(disposable);
        }
        presenter.destroy();
        super.onDestroy();
        // documentList and h5DocumentList are the view models' own lists: left as they are.
        deleteBitmapShapes.clear();
        deleteDocuments.clear();
        rightTopIcons.clear();
        path2Progress.clear();
        path2Name.clear();
    }

    @Override
    public void removeUploadDocument(String path) {
        // The bookkeeping is removed and the grid built again without the upload's cell.
        uploadDocQueue.remove(path);
        path2Progress.remove(path);
        path2Name.remove(path);
        initContentWindow();
    }

    @Override
    public void setPresenter(BasePresenter presenter) {

    }

    public void showToast(String msg) {
        showToastMessage(msg);
    }

    @Override
    public void startTranslate(String path) {
        // The change is posted to the view's thread. The name switches to "转码中.." and the same bar
        // restarts at 0, so it shows transcoding progress from then on.
        getView().post(() -> {
            if (!path2Name.isEmpty() && path2Name.containsKey(path)) {
                ((TextView) path2Name.get(path)).setText("转码中..");
                if (path2Progress.containsKey(path)) {
                    ((ProgressBar) path2Progress.get(path)).setProgress(0);
                }
            }
        });
    }

    @Override
    public void translateProgress(String path, int progress) {
        // A path with no placeholder cell is ignored.
        if (path2Progress.containsKey(path)) {
            ((ProgressBar) path2Progress.get(path)).setProgress(progress);
        }
    }

    @Override
    public void uploadFailure(HttpException e, String path) {
        if (failPaths == null) {
            failPaths = new HashSet<>();
        }
        failPaths.add(path);
        showToast(e.getMessage());
    }

    @Override
    public void uploadProgress(String path, int progress) {
        // Updates the bar of the path's current cell, and ignores a path that has no cell.
        if (path2Progress.containsKey(path)) {
            ((ProgressBar) path2Progress.get(path)).setProgress(progress);
        }
    }
}
