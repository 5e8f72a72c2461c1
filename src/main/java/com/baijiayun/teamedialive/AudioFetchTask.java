/*
 * Runnable that makes the given recorder fetch audio from its device once for each run.
 */
package com.baijiayun.teamedialive;

class AudioFetchTask implements Runnable {

    final TeaMediaAudioRecord record;

    AudioFetchTask(TeaMediaAudioRecord record) {
        this.record = record;
    }

    @Override
    public void run() {
        record.fetchAudioFromDevice();
    }
}
