/*
 * Shows the class evaluation page full screen in a non-cancelable dialog. The URL travels in the
 * fragment's arguments from newInstance to onCreateView, which sets up the WebView with
 * JavaScript, DOM storage, the presenter exposed to the page as "bridge", and its own web view and
 * chrome clients, then loads the page. callJs runs scripts at once when isUrlLoaded is set and
 * otherwise queues them for callJsInQueue. Closing goes through a confirmation dialog whose
 * listeners get this fragment, or through the presenter's dismissDlg from the page. onDestroyView
 * marks the fragment destroyed before freeing the WebView.
 */
package com.baijiayun.groupclassui.window.toolbox.evaluation;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.base.QueryPlus;
import com.tencent.smtt.sdk.WebView;

import java.util.ArrayList;
import java.util.List;

/**
 * The evaluation of the class: the page the room names, in a WebView over the classroom. JS calls
 * made before the page has loaded wait for it. The close button shows once the page fails to load
 * (the page closes itself once sent) and asks before closing.
 */
public class EvaDialogFragment extends DialogFragment {
    private static final String KEY_URL = "url";
    QueryPlus $;
    EvaDialogPresenter presenter;
    /**
     * Read by the presenter's posted dismiss, which does nothing once the view is gone.
     */
    boolean isDestroyed;
    /**
     * When false, callJs queues scripts instead of running them.
     */
    boolean isUrlLoaded;
    boolean isLoadFailed;
    private WebView webView;
    /**
     * Scripts held in call order until callJsInQueue runs them.
     */
    private final List<String> jsQueue = new ArrayList<>();

    public static EvaDialogFragment newInstance(String url) {
        EvaDialogFragment fragment = new EvaDialogFragment();
        Bundle args = new Bundle();
        args.putString(KEY_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses and outside touches do not dismiss the evaluation; only the close
        // confirmation or the page's own call does.
        setCancelable(false);
        presenter = new EvaDialogPresenter(this);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bjy_group_dialog_evaluation, container, false);
        $ = QueryPlus.with(view);
        webView = (WebView) $.id(R.id.web_view_eva).view();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // The page reaches the presenter's dismissDlg as bridge.dismissDlg().
        webView.addJavascriptInterface(presenter, "bridge");
        webView.setWebViewClient(new EvaWebViewClient(this));
        webView.setWebChromeClient(new EvaWebChromeClient(this));
        $.id(R.id.iv_eva_close).clicked(v -> new AlertDialog.Builder(getContext())
                .setMessage(R.string.eva_close_tips)
                .setPositiveButton(R.string.interactive_class_confirm, new EvaCloseClickListener(this))
                .setNegativeButton(R.string.interactive_class_cancel, new EvaDismissClickListener(this))
                .show());
        // requireArguments throws if the fragment was made without newInstance's arguments.
        webView.loadUrl(requireArguments().getString(KEY_URL));
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null) {
            // The layout is set in onStart, once the dialog's window exists, to stretch it over
            // the whole screen.
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    /** Runs the script in the page, once it has loaded. */
    public void callJs(String script) {
        if (isUrlLoaded) {
            // A "javascript:" URL runs the script in the page already loaded rather than
            // navigating away.
            webView.loadUrl("javascript:" + script);
        } else {
            jsQueue.add(script);
        }
    }

    void callJsInQueue() {
        for (String script : jsQueue) {
            webView.loadUrl("javascript:" + script);
        }
        // Emptied after the loop so each queued script runs only once.
        jsQueue.clear();
    }

    void setCloseBtnStatus() {
        // The close button becomes visible; whatever hid it is set outside this class's code.
        $.id(R.id.iv_eva_close).visible();
    }

    @Override
    public void onDestroyView() {
        // Set before the WebView is freed, so a dismiss posted by the presenter afterwards is
        // skipped.
        isDestroyed = true;
        webView.removeAllViews();
        webView.destroy();
        super.onDestroyView();
    }
}
