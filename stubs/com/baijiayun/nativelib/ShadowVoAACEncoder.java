package com.baijiayun.nativelib;

import com.baijiayun.teamedialive.VoAACEncoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native VisualOn AAC encoder: a Robolectric shadow that hands each PCM frame back
 * as its "AAC" frame, behind a 7-byte ADTS header (AAC LC) when Init asked for ADTS.
 */
@Implements(VoAACEncoder.class)
public class ShadowVoAACEncoder {
    private static final int[] RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};

    private int freqIndex = -1;
    private int channels;
    private boolean adts;

    @Implementation
    protected int Init(int sampleRate, int bitRate, short channels, short adtsUsed) {
        for (int i = 0; i < RATES.length; i++)
            if (RATES[i] == sampleRate)
                freqIndex = i;
        this.channels = channels;
        adts = adtsUsed != 0;
        return freqIndex < 0 ? -1 : 0;
    }

    @Implementation
    protected byte[] Enc(byte[] pcm) {
        if (!adts)
            return pcm.clone();
        int length = pcm.length + 7;
        byte[] frame = new byte[length];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xF1;
        frame[2] = (byte) ((1 << 6) | (freqIndex << 2) | (channels >> 2));
        frame[3] = (byte) (((channels & 3) << 6) | (length >> 11));
        frame[4] = (byte) ((length >> 3) & 0xFF);
        frame[5] = (byte) (((length & 7) << 5) | 0x1F);
        frame[6] = (byte) 0xFC;
        System.arraycopy(pcm, 0, frame, 7, pcm.length);
        return frame;
    }

    @Implementation
    protected int Uninit() {
        freqIndex = -1;
        return 0;
    }
}
