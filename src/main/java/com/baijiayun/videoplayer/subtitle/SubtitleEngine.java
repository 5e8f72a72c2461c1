/*
 * Registers on the player's playing-time and seek-complete callbacks at construction, and each one
 * drives update. update finds the first cue covering the time and tells the listeners only when
 * the text differs from the text shown last. loadSubtitle reads and parses on a new thread, then
 * posts the cues to the main thread, where only the latest requested path is installed. destroy
 * drops pending results, listeners, cues and the pending path.
 */
package com.baijiayun.videoplayer.subtitle;

import android.os.Handler;
import android.os.Looper;

import com.baijiayun.videoplayer.IBJYVideoPlayer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows a video's subtitles: loads an SRT file (URL or path) off the main thread, and at each
 * playing time tells the listeners the text of the cue then showing, or "" between cues and while
 * turned off.
 */
public class SubtitleEngine {
    /**
     * Groups 1 to 4 are the start hours, minutes, seconds and milliseconds, groups 5 to 8 the end;
     * the milliseconds may follow a comma or a dot.
     */
    private static final Pattern TIME = Pattern.compile("(\\d+):(\\d+):(\\d+)[,.](\\d+)\\s*-->\\s*(\\d+):(\\d+):(\\d+)[,.](\\d+)");
    private final IBJYVideoPlayer player;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnCubChangeListener> listeners = new CopyOnWriteArrayList<>();
    private List<Cue> cues = new ArrayList<>();
    private boolean enabled = true;
    /**
     * Starts as "", so listeners hear nothing until a cue first covers the playing time.
     */
    private String shown = "";
    /**
     * The latest requested path; a slower earlier load that finishes after it is thrown away.
     */
    private String loadingPath;

    static class Cue {
        final int start;
        final int end;
        final String text;

        Cue(int start, int end, String text) {
            this.start = start;
            this.end = end;
            this.text = text;
        }
    }

    public SubtitleEngine(IBJYVideoPlayer player) {
        this.player = player;
        player.addOnPlayingTimeChangeListener((currentTime, duration) -> update(currentTime));
        player.addOnSeekCompleteListener(() -> update(player.getCurrentPosition()));
    }

    public void addCubChangeListener(OnCubChangeListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void loadSubtitle(String path) {
        loadingPath = path;
        new Thread(() -> {
            List<Cue> parsed;
            try {
                parsed = parse(read(path));
            } catch (IOException e) {
                // A failed read or parse leaves an empty list, which clears any subtitles shown.
                parsed = new ArrayList<>();
            }
            List<Cue> result = parsed;
            handler.post(() -> {
                // After destroy loadingPath is null and equals is false, so a load still running
                // installs nothing.
                if (path.equals(loadingPath)) {
                    cues = result;
                    update(player.getCurrentPosition());
                }
            });
        }, "subtitle_load").start();
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        update(player.getCurrentPosition());
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
        cues = new ArrayList<>();
        loadingPath = null;
    }

    /**
     * The time arrives in seconds and is compared in milliseconds: 65 s becomes 65000, inside a
     * cue from 00:01:04,500 to 00:01:06,000.
     */
    private void update(int seconds) {
        String text = "";
        if (enabled) {
            int ms = seconds * 1000;
            for (Cue cue : cues) {
                // Start is inclusive and end exclusive; where cues overlap, the earlier one in the
                // file wins.
                if (cue.start <= ms && ms < cue.end) {
                    text = cue.text;
                    break;
                }
            }
        }
        // Repeated ticks inside one cue send nothing.
        if (!text.equals(shown)) {
            shown = text;
            for (OnCubChangeListener listener : listeners) {
                listener.onCubChange(text);
            }
        }
    }

    private static String read(String path) throws IOException {
        // Any path starting with "http" (https included) is opened as a URL; anything else is
        // opened as a file path, and the bytes are decoded as UTF-8.
        try (InputStream in = path.startsWith("http") ? new URL(path).openStream() : new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }

    /**
     * SRT: blocks apart by blank lines, each an index, "hh:mm:ss,mmm --> hh:mm:ss,mmm" and text lines.
     */
    static List<Cue> parse(String srt) {
        List<Cue> cues = new ArrayList<>();
        // Strips the byte-order mark and carriage returns, then splits on blank lines, including
        // lines that hold only whitespace.
        String[] blocks = srt.replace("\uFEFF", "").replace("\r", "").split("\n\\s*\n");
        for (String block : blocks) {
            String[] lines = block.trim().split("\n");
            // The timing line may sit anywhere in a block: the lines before it, such as the index,
            // are skipped, and a block without one gives no cue.
            for (int i = 0; i < lines.length; i++) {
                Matcher m = TIME.matcher(lines[i]);
                if (m.find()) {
                    StringBuilder text = new StringBuilder();
                    for (int j = i + 1; j < lines.length; j++) {
                        // Each text line is trimmed and the lines are joined with "\n".
                        text.append(j > i + 1 ? "\n" : "").append(lines[j].trim());
                    }
                    cues.add(new Cue(millis(m, 1), millis(m, 5), text.toString()));
                    break;
                }
            }
        }
        return cues;
    }

    /**
     * For example 01:02:03,450 gives ((1*60+2)*60+3)*1000+450 = 3723450 ms.
     */
    private static int millis(Matcher m, int group) {
        return ((Integer.parseInt(m.group(group)) * 60 + Integer.parseInt(m.group(group + 1))) * 60
                + Integer.parseInt(m.group(group + 2))) * 1000 + Integer.parseInt(m.group(group + 3));
    }
}
