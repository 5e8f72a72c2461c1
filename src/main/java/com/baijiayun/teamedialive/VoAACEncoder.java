package com.baijiayun.teamedialive;

/**
 * The native VisualOn AAC encoder: 16-bit PCM in, one AAC frame out per call, ADTS-framed when
 * Init is asked for it.
 */
public class VoAACEncoder {

    public native int Init(int sampleRate, int bitRate, short channels, short adtsUsed);

    public native byte[] Enc(byte[] pcm);

    public native int Uninit();
}
