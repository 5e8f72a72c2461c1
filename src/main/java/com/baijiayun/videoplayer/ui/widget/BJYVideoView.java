/*
 * Stacks components over a player surface and acts as their host. Each component added is
 * attached, told the orientation and laid over the full view in insertion order. initPlayer binds
 * the surface to a player and turns the player's callbacks into numbered events with Bundle
 * arguments, sent to each component in list order. A component's event is first applied to the
 * player, when one is set, and then passed to every other component. An orientation change updates
 * each component and is then broadcast as a custom event.
 */
package com.baijiayun.videoplayer.ui.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.baijiayun.videoplayer.IBJYVideoPlayer;
import com.baijiayun.videoplayer.bean.BJYVideoInfo;
import com.baijiayun.videoplayer.event.BundlePool;
import com.baijiayun.videoplayer.listeners.OnBufferingListener;
import com.baijiayun.videoplayer.ui.component.BaseComponent;
import com.baijiayun.videoplayer.ui.component.ComponentHost;
import com.baijiayun.videoplayer.ui.component.ControllerComponent;
import com.baijiayun.videoplayer.ui.component.GestureComponent;
import com.baijiayun.videoplayer.ui.component.StateGetter;
import com.baijiayun.videoplayer.ui.component.SubtitleMenuComponent;
import com.baijiayun.videoplayer.ui.listener.OnTouchGestureListener;
import com.baijiayun.videoplayer.widget.BJYPlayerView;

import java.util.ArrayList;
import java.util.List;

/**
 * The player's view with its components: the BJYPlayerView, then the gesture, controller and
 * subtitle menu components over it. The player's events (-99031 status, -99019 time, -99014 seek
 * complete, -99010/-99011 buffering) go to every component; a component's events go to the player
 * (-80001 play, -80002 pause, -80003 seek, -80021 subtitles on/off, -80022 subtitle track) and to
 * the other components; gestures go to the components that take them.
 */
public class BJYVideoView extends FrameLayout implements ComponentHost, StateGetter {
    /**
     * Added first, in the constructor, so it sits under every component view.
     */
    private final BJYPlayerView playerView;
    private final List<BaseComponent> components = new ArrayList<>();
    private IBJYVideoPlayer player;

    public BJYVideoView(Context context) {
        this(context, null);
    }

    public BJYVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        playerView = new BJYPlayerView(context);
        addView(playerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Order matters: later views draw over earlier ones and receive touches before the views
        // below them. The subtitle menu is on top, then the controller, with the gesture layer
        // just above the video.
        addComponent(new GestureComponent(context));
        addComponent(new ControllerComponent(context));
        addComponent(new SubtitleMenuComponent(context));
    }

    public void addComponent(BaseComponent component) {
        components.add(component);
        // The component gets its host before it is told the orientation or its view is added.
        component.attach(this);
        component.setLandscape(isLandscape());
        addView(component.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public BaseComponent getComponent(String key) {
        // A linear search that returns the first component with that key, or null. The key
        // argument must not be null.
        for (BaseComponent component : components) {
            if (key.equals(component.getKey())) {
                return component;
            }
        }
        return null;
    }

    public void initPlayer(IBJYVideoPlayer player) {
        this.player = player;
        player.bindPlayerView(playerView);
        player.addOnPlayerStatusChangeListener(status -> sendPlayerEvent(-99031, BundlePool.obtain(status)));
        player.addOnPlayingTimeChangeListener((currentTime, duration) -> {
            Bundle bundle = BundlePool.obtain();
            // int_arg1 carries the current time and int_arg2 the duration, as the player reports
            // them.
            bundle.putInt("int_arg1", currentTime);
            bundle.putInt("int_arg2", duration);
            sendPlayerEvent(-99019, bundle);
        });
        // Seek-complete and buffering events carry a null bundle, so components must not read
        // arguments for these codes.
        player.addOnSeekCompleteListener(() -> sendPlayerEvent(-99014, null));
        player.addOnBufferingListener(new OnBufferingListener() {
            @Override
            public void onBufferingStart() {
                sendPlayerEvent(-99010, null);
            }

            @Override
            public void onBufferingEnd() {
                sendPlayerEvent(-99011, null);
            }
        });
    }

    private void sendPlayerEvent(int eventCode, Bundle bundle) {
        // Components receive events in the order they were added.
        for (BaseComponent component : components) {
            component.onPlayerEvent(eventCode, bundle);
        }
    }

    /**
     * An event from the app to every component (e.g. -80006, the screen turned).
     */
    public void sendCustomEvent(int eventCode, Bundle bundle) {
        for (BaseComponent component : components) {
            component.onCustomEvent(eventCode, bundle);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Every component gets the new orientation before -80006 goes out, so a handler of that
        // event already sees it.
        for (BaseComponent component : components) {
            component.setLandscape(isLandscape());
        }
        sendCustomEvent(-80006, null);
    }

    private boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    public StateGetter getStateGetter() {
        return this;
    }

    @Override
    public BJYVideoInfo getVideoInfo() {
        // Null until initPlayer is called.
        return player == null ? null : player.getVideoInfo();
    }

    @Override
    public void onComponentEvent(BaseComponent source, int eventCode, Bundle bundle) {
        // Without a player, component events still reach the other components but do nothing to
        // playback.
        if (player != null) {
            switch (eventCode) {
                case -80001:
                    player.play();
                    break;
                case -80002:
                    player.pause();
                    break;
                case -80003:
                    // Codes -80003, -80021 and -80022 need a non-null bundle. A missing int_data
                    // gives 0 from getInt, which seeks to the start.
                    player.seek(bundle.getInt("int_data"));
                    break;
                case -80021:
                    // A missing bool_data gives false, which turns subtitles off.
                    player.toggleSubtitleEngine(bundle.getBoolean("bool_data"));
                    break;
                case -80022:
                    player.changeSubtitlePath(bundle.getString("string_data"));
                    break;
                default:
                    break;
            }
        }
        for (BaseComponent component : components) {
            // Compared by identity, so the component that sent the event does not receive it back.
            if (component != source) {
                component.onComponentEvent(eventCode, bundle);
            }
        }
    }

    @Override
    public void onGesture(GestureEvent event, MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        for (BaseComponent component : components) {
            // Components that do not implement the interface get no gestures.
            if (!(component instanceof OnTouchGestureListener)) {
                continue;
            }
            OnTouchGestureListener listener = (OnTouchGestureListener) component;
            switch (event) {
                case SINGLE_TAP_UP:
                    listener.onSingleTapUp(e1);
                    break;
                case DOWN:
                    listener.onDown(e1);
                    break;
                case SCROLL:
                    listener.onScroll(e1, e2, distanceX, distanceY);
                    break;
                case DOUBLE_TAP:
                    listener.onDoubleTap(e1);
                    break;
                // The default branch covers END and any other value, calling onEndGesture.
                default:
                    listener.onEndGesture();
                    break;
            }
        }
    }
}
