/*
 * Builds the status bar from its layout and wires it to a StatusBarPresenter, which then pushes
 * the title and link loss rates into the view and receives the button clicks. The constructor
 * creates the presenter, then gives it the router and subscribes it; onDestroy hands the
 * presenter's teardown back before the window's own.
 */
package com.baijiayun.groupclassui.window.status;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.window.BaseWindow;
import com.baijiayun.livecore.context.LPConstants;

/**
 * The classroom's top bar: the room's title, the up- and downlink packet loss with their quality,
 * and the help, setting and exit buttons.
 */
public class StatusBarWindow extends BaseWindow implements StatusBarContract.View {
    private StatusBarContract.Presenter presenter;

    public StatusBarWindow(Context context) {
        super(context);
        // setPresenter fills the field that the next two calls use, so it has to come first.
        setPresenter(new StatusBarPresenter(this));
        presenter.setRouter(iRouter);
        // Subscribing only after setRouter lets the presenter reach the room through the router
        // when it starts listening.
        presenter.subscribe();
        $.id(R.id.status_bar_help).clicked(v -> presenter.help());
        $.id(R.id.status_bar_setting).clicked(v -> presenter.setting());
        $.id(R.id.status_bar_exit).clicked(v -> presenter.exit());
    }

    @Override
    protected View onCreateView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.bjy_group_window_status_bar, null);
    }

    @Override
    public void setPresenter(StatusBarContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showClassName(String name) {
        ((TextView) $.id(R.id.status_bar_title).view()).setText(name);
    }

    @Override
    public void showUpLinkLossRate(double lossRate, LPConstants.MediaNetworkQuality quality) {
        showLossRate(R.id.status_bar_up_loss, R.string.status_bar_up_loss, lossRate, quality);
    }

    @Override
    public void showDownLinkLossRate(double lossRate, LPConstants.MediaNetworkQuality quality) {
        showLossRate(R.id.status_bar_down_loss, R.string.status_bar_down_loss, lossRate, quality);
    }

    private void showLossRate(int id, int format, double lossRate, LPConstants.MediaNetworkQuality quality) {
        // The network_quality string array is indexed by the enum's ordinal, so it needs one entry
        // per constant in declaration order; a shorter array throws
        // ArrayIndexOutOfBoundsException. The format string takes the rate first and the quality
        // name second.
        String qualityName = context.getResources().getStringArray(R.array.network_quality)[quality.ordinal()];
        ((TextView) $.id(id).view()).setText(context.getString(format, lossRate, qualityName));
    }

    @Override
    public void onDestroy() {
        // The presenter is destroyed before the base window tears down, so it stops pushing
        // updates into a view that is going away.
        presenter.destroy();
        super.onDestroy();
    }
}
