package com.baijiayun.groupclassui.window.toolbar;

/** The free-hand brushes of the toolbar: the thin pencil and the broad marker. */
public enum DrawLineMode {
    /**
     * The toolbar passes one of these to lineDrawMode, and the width popup follows it.
     */
    Pencil, Marker
}
