/*
 * A DialogFragment base whose subclass supplies a layout id and an init step. onCreateView
 * inflates the layout into contentView and calls init with the arguments, or with an empty Bundle
 * when none were set, so init never gets null. onStart then lets the subclass edit the dialog
 * window's attributes through setWindowParams before they are written back.
 */
package com.baijiayun.videoplayer.ui.playback;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

/** A dialog of one layout (contentView), set up by init with its arguments. */
public abstract class BaseDialogFragment extends DialogFragment {
    protected View contentView;

    protected abstract int getLayoutId();

    protected abstract void init(Bundle savedInstanceState, Bundle args);

    /** The window's size, dim and animations. */
    protected void setWindowParams(WindowManager.LayoutParams layoutParams) {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        contentView = inflater.inflate(getLayoutId(), container, false);
        init(savedInstanceState, getArguments() == null ? new Bundle() : getArguments());
        return contentView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog is null when the fragment is not shown as a dialog, and then the window step
        // is skipped.
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // The attributes object is edited in place and then set again, so a subclass that
            // overrides nothing leaves the window unchanged.
            setWindowParams(layoutParams);
            window.setAttributes(layoutParams);
        }
    }

    /** No title and no window frame. */
    protected void hideBackground() {
        if (getDialog() != null) {
            // Android accepts requestWindowFeature only before the dialog's content is added, so
            // this must be called before that point.
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            if (getDialog().getWindow() != null) {
                // A ColorDrawable of colour 0 is fully transparent, so only contentView shows.
                getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
            }
        }
    }

    protected void contentBackgroundColor(int color) {
        // contentView is set in onCreateView, so calling this earlier throws a
        // NullPointerException.
        contentView.setBackgroundColor(color);
    }
}
