/*
 * Two stacked text views, the message and a translation hidden until the model carries one, inside
 * a 6dp padding. A long press on the text builds a popup menu from the current flags each time, so
 * setters called later change the next menu. Copy goes to the clipboard. Translate, recall and
 * delete go to the listeners and are dropped when none is set. getLineHeightSpan only hands out
 * the spacing span; this view does not apply it to its own text.
 */
package com.baijiayun.groupclassui.widget;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Paint;
import android.text.style.LineHeightSpan;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.baijiayun.livecore.models.LPMessageModel;
import com.baijiayun.livecore.models.imodels.IMessageModel;

/**
 * A text message's bubble: the text, and its translation once there is one. A long press offers
 * copy, translate (when the room allows it) and recall or delete (by the recall status).
 */
public class ChatMessageView extends LinearLayout {

    public interface OnProgressListener {
        /** The user asked for the message's translation. */
        void onProgress(IMessageModel messageModel);
    }

    public interface OnReCallListener {
        void onReCall(IMessageModel messageModel);
    }

    private final TextView textView;
    private final TextView translationView;
    private String message;
    private IMessageModel messageModel;
    private boolean enableTranslation;
    private int recallStatus;
    private OnProgressListener onProgressListener;
    private OnReCallListener onReCallListener;
    /** Lines a third of the text size apart. */
    private final LineHeightSpan lineHeightSpan = new LineHeightSpan() {
        @Override
        public void chooseHeight(CharSequence text, int start, int end, int spanstartv, int lineHeight, Paint.FontMetricsInt fm) {
            // Adds a third of the text size below each line, e.g. 10px for 30px text, and moves
            // the line's bottom to the new descent.
            fm.descent += Math.round(textView.getTextSize() / 3);
            fm.bottom = fm.descent;
        }
    };

    public ChatMessageView(Context context) {
        this(context, null);
    }

    public ChatMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // 6dp converted to pixels by the screen density and rounded.
        int padding = Math.round(6 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        textView = new TextView(context);
        translationView = new TextView(context);
        translationView.setVisibility(GONE);
        addView(textView);
        addView(translationView);
        textView.setOnLongClickListener(v -> {
            showMenu();
            return true;
        });
    }

    private void showMenu() {
        PopupMenu menu = new PopupMenu(getContext(), textView);
        // Item ids decide the action: 0 is copy, 1 is translate, and 2 serves both recall and
        // delete, which share the recall listener.
        menu.getMenu().add(Menu.NONE, 0, 0, "复制");
        if (enableTranslation) menu.getMenu().add(Menu.NONE, 1, 1, "翻译");
        // A recall status other than 1 or 2 adds neither item.
        if (recallStatus == 1) menu.getMenu().add(Menu.NONE, 2, 2, "撤回");
        if (recallStatus == 2) menu.getMenu().add(Menu.NONE, 2, 2, "删除");
        menu.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == 0) {
                ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the stored message string, not the translation.
                clipboard.setPrimaryClip(ClipData.newPlainText("Label", message));
            } else if (item.getItemId() == 1) {
                if (onProgressListener != null) onProgressListener.onProgress(messageModel);
            } else if (onReCallListener != null) {
                onReCallListener.onReCall(messageModel);
            }
            return true;
        });
        menu.show();
    }

    public void setMessage(String message) {
        this.message = message;
        textView.setText(message);
    }

    public void setMessageModel(IMessageModel messageModel) {
        this.messageModel = messageModel;
        // Only an LPMessageModel can carry a translation; any other model hides the translation
        // view.
        String translation = messageModel instanceof LPMessageModel ? ((LPMessageModel) messageModel).translation : null;
        translationView.setText(translation);
        // The test is for null only, so an empty translation still shows an empty view.
        translationView.setVisibility(translation == null ? GONE : VISIBLE);
    }

    public void enableTranslation(boolean enableTranslation) {
        this.enableTranslation = enableTranslation;
    }

    public TextView getTextView() {
        return textView;
    }

    public Object getLineHeightSpan() {
        return lineHeightSpan;
    }

    /** 1 the message may be recalled, 2 deleted, 0 neither. */
    public void setRecallStatus(int recallStatus) {
        this.recallStatus = recallStatus;
    }

    public void setMessageColor(int color) {
        textView.setTextColor(color);
        translationView.setTextColor(color);
    }

    public void setOnProgressListener(OnProgressListener onProgressListener) {
        this.onProgressListener = onProgressListener;
    }

    public void setOnReCallListener(OnReCallListener onReCallListener) {
        this.onReCallListener = onReCallListener;
    }
}
