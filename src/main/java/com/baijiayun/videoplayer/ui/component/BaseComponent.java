package com.baijiayun.videoplayer.ui.component;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

/**
 * A part of the player's UI in its own view, over the video. It takes the player's events, the
 * other components' events and custom events from the app, and sends its own events through its
 * host (to the player and the other components).
 */
public abstract class BaseComponent {
    protected String key;
    protected boolean isLandscape;
    private final Context context;
    private final View view;
    private ComponentHost host;

    public BaseComponent(Context context) {
        this.context = context;
        // This runs from the base constructor, before subclass field initializers.
        // onCreateComponentView, setKey and onInitView must not depend on the subclass's own
        // fields.
        this.view = onCreateComponentView(context);
        setKey();
        onInitView();
    }

    protected abstract View onCreateComponentView(Context context);

    protected abstract void setKey();

    protected void onInitView() {
    }

    public void onPlayerEvent(int eventCode, Bundle bundle) {
    }

    public void onComponentEvent(int eventCode, Bundle bundle) {
    }

    public void onCustomEvent(int eventCode, Bundle bundle) {
    }

    public String getKey() {
        return key;
    }

    public View getView() {
        return view;
    }

    public Context getContext() {
        return context;
    }

    protected <T extends View> T findViewById(int id) {
        return view.findViewById(id);
    }

    public void attach(ComponentHost host) {
        this.host = host;
    }

    public void setLandscape(boolean landscape) {
        isLandscape = landscape;
    }

    protected ComponentHost getHost() {
        return host;
    }

    protected StateGetter getStateGetter() {
        // This throws before attach, whereas notifyComponentEvent does nothing when there is no
        // host.
        return host.getStateGetter();
    }

    protected void notifyComponentEvent(int eventCode, Bundle bundle) {
        if (host != null) {
            host.onComponentEvent(this, eventCode, bundle);
        }
    }
}
