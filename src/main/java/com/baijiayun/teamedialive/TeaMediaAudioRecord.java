/*
 * Captures microphone PCM on a HandlerThread. start begins recording and posts a fetch task. Each
 * fetch reads one buffer, passes a copy with a timestamp to the encoder and posts the next fetch,
 * so reads repeat back to back until the looper quits. stop quits the looper, stops recording,
 * waits for the thread and then releases the recorder.
 */
package com.baijiayun.teamedialive;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.Arrays;

/**
 * Microphone capture for live push: reads 16-bit PCM, one AAC frame of 1024 samples at a time,
 * on a thread of its own and hands it to the audio encoder.
 */
public class TeaMediaAudioRecord {
    private final TeaMediaLiveEncode mEncode;
    private final AudioRecord mRecord;
    private final byte[] mBuffer;
    private final HandlerThread mThread = new HandlerThread("TeaMediaAudioRecord");
    private Handler mHandler;

    public TeaMediaAudioRecord(TeaMediaLiveEncode encode, int sampleRate, int channels) {
        int config = channels == 1 ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO;
        // 1024 samples per channel at 2 bytes each, so stereo gives 4096 bytes.
        mBuffer = new byte[1024 * 2 * channels];
        // The recorder's buffer holds at least one frame, even when the device minimum is smaller.
        int size = Math.max(AudioRecord.getMinBufferSize(sampleRate, config, AudioFormat.ENCODING_PCM_16BIT), mBuffer.length);
        mRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, config, AudioFormat.ENCODING_PCM_16BIT, size);
        mEncode = encode;
    }

    public void start() {
        mRecord.startRecording();
        mThread.start();
        // getLooper waits until the started thread has its looper ready.
        mHandler = new Handler(mThread.getLooper());
        mHandler.post(new AudioFetchTask(this));
    }

    public void stop() {
        mThread.quitSafely();
        mRecord.stop();
        try {
            mThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mRecord.release();
    }

    void fetchAudioFromDevice() {
        int read = mRecord.read(mBuffer, 0, mBuffer.length);
        // Copied down to the bytes actually read, because the next read reuses mBuffer; a result
        // of zero or less sends nothing.
        if (read > 0)
            mEncode.putPcmData(Arrays.copyOf(mBuffer, read), MillisecondClock.CLOCK.now());
        mHandler.post(new AudioFetchTask(this));
    }
}
