/*
 * Toggles a DrawTextSizeSettingWindow in the text setting view's parent and ties the popup's life
 * to that view's attachment.
 */
package com.baijiayun.groupclassui.window.toolbar;

import android.view.View;
import android.view.ViewGroup;

/**
 * Opens the text-size popup beside the text settings, or closes it when open; it goes with the
 * text settings when they close.
 */
class TextSizeClickListener implements View.OnClickListener {
    final DrawTextSettingWindow window;
    private DrawTextSizeSettingWindow sizeWindow;

    TextSizeClickListener(DrawTextSettingWindow window) {
        this.window = window;
    }

    @Override
    public void onClick(View v) {
        // A second click closes the popup that is open instead of adding another.
        if (sizeWindow != null) {
            sizeWindow.onDestroy();
            sizeWindow = null;
            return;
        }
        sizeWindow = new DrawTextSizeSettingWindow(window.context);
        ((ViewGroup) window.getDrawTextView().getParent()).addView(sizeWindow.getView());
        // The listener captures this instance, so it closes the popup it was registered for even
        // if the field has since been cleared or reopened.
        DrawTextSizeSettingWindow opened = sizeWindow;
        window.getDrawTextView().addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                // Removed first so each listener runs once, even though the text view may be
                // attached again.
                view.removeOnAttachStateChangeListener(this);
                opened.onDestroy();
                // Clears the field only if no newer popup has replaced this one.
                if (sizeWindow == opened) sizeWindow = null;
            }
        });
    }
}
