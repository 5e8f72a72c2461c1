/*
 * Shows one chat picture full-width in a dimmed dialog and lets the user save it. newInstance puts
 * the URL into the arguments, and init reads it back and starts a Glide load sized to the screen.
 * PictureLoadListener reports the result by changing tvLoading. A tap on the picture or around it
 * closes the dialog. A long press hands the shown bitmap to the callback, which must be set
 * through setChatMsgCallback first and is released in onDestroy.
 */
package com.baijiayun.videoplayer.ui.playback.chat.preview;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.baijiayun.playback.ppt.util.AliCloudImageUtil;
import com.baijiayun.playback.util.DisplayUtils;
import com.baijiayun.videoplayer.ui.R;
import com.baijiayun.videoplayer.ui.playback.BaseDialogFragment;

public class ChatPictureViewFragment extends BaseDialogFragment {
    private ImageView imageView;
    /**
     * Left package-private because PictureLoadListener writes to it when the load ends.
     */
    TextView tvLoading;
    /**
     * Stays null until setChatMsgCallback is called, and is null again after onDestroy.
     */
    private IChatMessageCallback callback;


    /**
     * The "url" key must match the one init reads. A fragment built without this method gets a
     * null URL.
     */
    public static ChatPictureViewFragment newInstance(String url) {
        Bundle args = new Bundle();
        args.putString("url",url);
        ChatPictureViewFragment fragment = new ChatPictureViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bjy_pb_dialog_big_picture;
    }

    @Override
    protected void init(Bundle savedInstanceState, Bundle args) {
        super.hideBackground();
        contentBackgroundColor(ContextCompat.getColor(getContext(), R.color.live_transparent));
        String url = args.getString("url");

        imageView = contentView.findViewById(R.id.lp_dialog_big_picture_img);
        // Both views must be bound before the request below starts, since the listener reaches
        // tvLoading through the fragment.
        tvLoading = contentView.findViewById(R.id.lp_dialog_big_picture_loading_label);
        // The request URL is built from the original URL plus the screen's width and height in
        // pixels. Its outcome goes to PictureLoadListener before the drawable lands in imageView.
        Glide.with(getContext())
                .load(AliCloudImageUtil.getScaledUrl(url, "m_mfit", DisplayUtils.getScreenWidthPixels(getContext()), DisplayUtils.getScreenHeightPixels(getContext())))
                .listener(new PictureLoadListener(this))
                .into(imageView);
        // dismissAllowingStateLoss does not throw when a tap comes after the activity has saved
        // its state, which plain dismiss would.
        imageView.setOnClickListener(v -> dismissAllowingStateLoss());
        imageView.setOnLongClickListener(v -> {
            // Assumes the callback was set. Only a still picture that has loaded is handed over:
            // none is shown while loading or after a failed load, and an animated one is no
            // BitmapDrawable.
            if (!(imageView.getDrawable() instanceof BitmapDrawable)) {
                return true;
            }
            callback.showSaveImageDialog(((BitmapDrawable)imageView.getDrawable()).getBitmap());
            return true;
        });
        // Tapping the area around the picture closes the dialog too, so any tap dismisses it.
        contentView.setOnClickListener(v -> dismissAllowingStateLoss());
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (callback != null) {
            callback = null;
        }
    }

    public void setChatMsgCallback(IChatMessageCallback chatMsgCallback) {
        callback = chatMsgCallback;
    }

    /**
     * Sets full width, a 0.85 dim behind the window and the enter/exit animation style. The height
     * is left as the base class sets it.
     */
    @Override
    protected void setWindowParams(WindowManager.LayoutParams layoutParams) {
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.dimAmount = 0.85f; //添加黑色半透明背景
        layoutParams.windowAnimations = R.style.ViewBigPicAnim;
    }
}
