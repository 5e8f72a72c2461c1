/*
 * Maps each listed sample rate to its index in RATES, so 44100 maps to 4 and 8000 to 11; get
 * returns null for any other rate.
 */
package com.baijiayun.teamedialive;

import java.util.HashMap;

/**
 * Sample rate to ADTS sampling-frequency index.
 */
class SampleRateIndexMap extends HashMap<Integer, Integer> {
    private static final int[] RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};

    SampleRateIndexMap() {
        for (int i = 0; i < RATES.length; i++)
            put(RATES[i], i);
    }
}
