/*
 * Runs one native transcode on its own thread, blocking in native_startTranscode until the native
 * side returns.
 */
package com.baijiayun.transcoder;

final class TranscodeThread extends Thread {

    final BJYMediaSoftTranscoder.Listener listener;
    final String outputPath;
    final String inputPath;


    TranscodeThread(BJYMediaSoftTranscoder.Listener listener, String outputPath, String inputPath) {

        super();

        this.listener = listener;
        this.outputPath = outputPath;
        this.inputPath = inputPath;

    }

    @Override
    public void run() {

        // These are published before the native call starts, so callbacks fired during it find the
        // listener and paths.
        BJYMediaSoftTranscoder.mListener = listener;
        BJYMediaSoftTranscoder.destPath = outputPath;
        // Partial output stays under a .tmp name until completion renames it.
        BJYMediaSoftTranscoder.tmpdestPath = outputPath + ".tmp";
        BJYMediaSoftTranscoder.native_startTranscode(inputPath, BJYMediaSoftTranscoder.tmpdestPath);

    }
}
