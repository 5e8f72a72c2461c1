/*
 * Hides the chat window's new-message tip once the message list has been scrolled to its bottom.
 */
package com.baijiayun.groupclassui.chat;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/** Scrolled to the end of the list, the new-message tip goes. */
public class RecyclerScrollListener extends RecyclerView.OnScrollListener {
    private final ChatWindow window;

    public RecyclerScrollListener(ChatWindow window) {
        this.window = window;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        // canScrollVertically(1) is false only when nothing lies further down, so the tip goes
        // once the last row is fully in view.
        if (!recyclerView.canScrollVertically(1)) {
            window.newMessageTv.setVisibility(View.GONE);
        }
    }
}
