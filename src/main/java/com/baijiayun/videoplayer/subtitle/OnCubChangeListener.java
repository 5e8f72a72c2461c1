package com.baijiayun.videoplayer.subtitle;

/**
 * Told the subtitle cue at the playing time when it changes: its text, or "" between cues.
 */
public interface OnCubChangeListener {
    /**
     * Called only when the text differs from the one sent last.
     */
    void onCubChange(String content);
}
