package com.baijiayun.groupclassui.container;

import android.graphics.Color;

import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.groupclassui.global.IRouter;
import com.baijiayun.livecore.context.LPConstants;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The brush of the teaching area: colour, widths, shape kind, text size and edit mode, as the
 * toolbar's popups set them through the router. Each change goes to every registered listener
 * (the blackboard and the document windows).
 */
public class ShapePaint {

    public interface IShapePaintListener {
        void onSendDrawTextConfirmed(String shapeText, String docId);

        void onShapeColorChange(int shapeColor);

        void onShapeCustomStrokeWidthChange(float customShapeStrokeWidth);

        void onShapeDoodleStrokeWidthChange(float strokeWidth);

        void onShapeEditModeChange(LPConstants.PPTEditMode pptEditMode);

        void onShapeTextSizeChange(int textSize);

        void onShapeTypeChange(LPConstants.ShapeType shapeType);
    }

    /**
     * Copy-on-write, so a listener can unregister during a notification without breaking the loop.
     */
    private final List<IShapePaintListener> listeners = new CopyOnWriteArrayList<>();
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Starting brush until the popups send changes: normal mode, freehand, red, widths 4 and 2,
     * text size 14.
     */
    private LPConstants.PPTEditMode pptEditMode = LPConstants.PPTEditMode.Normal;
    private LPConstants.ShapeType shapeType = LPConstants.ShapeType.Doodle;
    private int shapeColor = Color.RED;
    private float doodleStrokeWidth = 4;
    private float customStrokeWidth = 2;
    private int textSize = 14;

    public ShapePaint(IRouter iRouter) {
        // The colour popup sends the swatch's drawable id first, then the colour as a decimal
        // String: only the String is the colour.
        disposables.add(iRouter.getSubjectByKey(EventKey.DrawColorChange).ofType(String.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(color -> {
                    // The String must be a decimal int, e.g. "-65536" for opaque red.
                    shapeColor = Integer.parseInt(color);
                    for (IShapePaintListener listener : listeners) listener.onShapeColorChange(shapeColor);
                }));
        // Pencil and marker widths of freehand strokes.
        disposables.add(iRouter.getSubjectByKey(EventKey.DrawWidthChange).ofType(Float.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(width -> {
                    // Each field is set before listeners are told, so a listener reading the
                    // getters sees the new value.
                    doodleStrokeWidth = width;
                    for (IShapePaintListener listener : listeners) listener.onShapeDoodleStrokeWidthChange(width);
                }));
        // Width of the graph shapes; 0 draws them dotted.
        disposables.add(iRouter.getSubjectByKey(EventKey.CustomGraphWidthChange).ofType(Float.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(width -> {
                    customStrokeWidth = width;
                    for (IShapePaintListener listener : listeners) listener.onShapeCustomStrokeWidthChange(width);
                }));
        // A shape kind picked: touches draw that shape.
        disposables.add(iRouter.getSubjectByKey(EventKey.GraphDrawEnable).ofType(LPConstants.ShapeType.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(type -> setShape(type, LPConstants.PPTEditMode.ShapeMode)));
        // The pencil or the marker picked: touches draw freehand (their widths come as DrawWidthChange).
        disposables.add(iRouter.getSubjectByKey(EventKey.DrawLineModeEnable)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mode -> setShape(LPConstants.ShapeType.Doodle, LPConstants.PPTEditMode.ShapeMode)));
        // The text tool picked: a tap marks where the text goes.
        disposables.add(iRouter.getSubjectByKey(EventKey.DrawTextEnable).ofType(Boolean.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(on -> setEditMode(on ? LPConstants.PPTEditMode.ShapeMode : LPConstants.PPTEditMode.Normal)));
        // Turning select mode off sets Normal, not the mode used before; the shape kind is kept.
        disposables.add(iRouter.getSubjectByKey(EventKey.SelectModeEnable).ofType(Boolean.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(on -> setEditMode(on ? LPConstants.PPTEditMode.SelectMode : LPConstants.PPTEditMode.Normal)));
        disposables.add(iRouter.getSubjectByKey(EventKey.DrawTextSizeChange).ofType(Integer.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(size -> {
                    textSize = size;
                    for (IShapePaintListener listener : listeners) listener.onShapeTextSizeChange(size);
                }));
        // The text window sends the text at each edit, and with "end" when it is sent: only the
        // sent text is put on the board.
        disposables.add(iRouter.getSubjectByKey(EventKey.DrawTextSend).ofType(Map.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(message -> {
                    // Only the String "true" counts; a Boolean true in the map does not.
                    if (!"true".equals(message.get("end"))) return;
                    for (IShapePaintListener listener : listeners) {
                        // No document id is passed with the text.
                        listener.onSendDrawTextConfirmed((String) message.get("afterText"), null);
                    }
                }));
    }

    /**
     * The kind is announced before the mode, so listeners know the new shape when the mode
     * changes.
     */
    private void setShape(LPConstants.ShapeType type, LPConstants.PPTEditMode mode) {
        shapeType = type;
        for (IShapePaintListener listener : listeners) listener.onShapeTypeChange(type);
        setEditMode(mode);
    }

    private void setEditMode(LPConstants.PPTEditMode mode) {
        // Listeners are told even when the mode is unchanged.
        pptEditMode = mode;
        for (IShapePaintListener listener : listeners) listener.onShapeEditModeChange(mode);
    }

    /**
     * A listener added twice is told twice; unregistering removes one entry.
     */
    public void registerShapePaintListener(IShapePaintListener listener) {
        listeners.add(listener);
    }

    public void unregisterShapePaintListener(IShapePaintListener listener) {
        listeners.remove(listener);
    }

    /**
     * Each getter returns the last value set, or the starting one.
     */
    public LPConstants.PPTEditMode getPPtEditMode() {
        return pptEditMode;
    }

    public float getCustomStrokeWidth() {
        return customStrokeWidth;
    }

    public float getDoodleStrokeWidth() {
        return doodleStrokeWidth;
    }

    public int getShapeColor() {
        return shapeColor;
    }

    public int getTextSize() {
        return textSize;
    }

    public LPConstants.ShapeType getShapeType() {
        return shapeType;
    }
}
