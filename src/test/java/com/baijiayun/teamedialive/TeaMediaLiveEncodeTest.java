/*
 * Tests TeaMediaLiveEncode in its audio and video modes, each through configure, init, start,
 * data, stop and release, with encoded frames collected from the callback. The audio test feeds
 * 4096 bytes of PCM and expects one ADTS frame whose payload is those bytes. The video test
 * registers an AVC encoder that copies input to output, feeds three YUV frames and expects them
 * back unchanged and in order. An encoder that throws on configure makes init and start return -1.
 */
package com.baijiayun.teamedialive;

import static org.junit.Assert.*;

import android.media.MediaCodecInfo;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.view.Surface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class TeaMediaLiveEncodeTest {

    @Test
    public void pcmGivesAdtsFramesThroughAcallback() {
        TeaMediaLiveEncode audio = new TeaMediaLiveEncode(TeaMediaLiveEncode.CODEC_TYPE_A);
        // Each setup step returns 0 on success.
        assertEquals(0, audio.audioConfigure(44100, 2, 64));
        assertEquals(0, audio.init());
        assertEquals(0, audio.start());
        List<byte[]> frames = new CopyOnWriteArrayList<>();
        // Returns 0 for each frame taken, since add on this list returns true.
        audio.setAcallback((data, timeStamp) -> frames.add(data) ? 0 : -1);

        byte[] pcm = new byte[4096];
        // Bytes counting up through 0..255 and wrapping, so any change of order shows in the
        // payload comparison.
        for (int i = 0; i < pcm.length; i++)
            pcm[i] = (byte) i;
        audio.putPcmData(pcm, 23);
        // Data put after stop must give no frame, leaving exactly one.
        audio.stop();
        audio.putPcmData(pcm, 46);
        audio.release();

        assertEquals(1, frames.size());
        byte[] frame = frames.get(0);
        // ADTS: 12-bit sync word, then the 13-bit frame length over bytes 3 to 5
        assertEquals(0xFFF, (frame[0] & 0xFF) << 4 | (frame[1] & 0xF0) >> 4);
        // With a 7-byte header and 4096 bytes of payload the frame is 4103 bytes, so the length
        // field holds 4103.
        assertEquals(frame.length, (frame[3] & 3) << 11 | (frame[4] & 0xFF) << 3 | (frame[5] & 0xFF) >> 5);
        assertArrayEquals(pcm, Arrays.copyOfRange(frame, 7, frame.length));
    }

    @Test
    public void yuvFramesGiveVideoThroughVcallbackAndARejectedFormatFailsInit() {
        // A 16x16 Y plane plus two 8x8 chroma planes: 256 + 64 + 64 = 384 bytes.
        int yuvSize = 16 * 16 * 3 / 2;
        // The codec list advertises a 16x16 AVC encoder taking planar YUV 420, under the name used
        // again below.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder()
                .setName("test.avc.encoder")
                .setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat("video/avc", 16, 16))
                        .setIsEncoder(true)
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar})
                        .build())
                .build());
        // For video/avc the encoder copies each input buffer to output unchanged.
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(yuvSize, yuvSize, (in, out) -> out.put(in)));

        TeaMediaLiveEncode video = new TeaMediaLiveEncode(TeaMediaLiveEncode.CODEC_TYPE_V);
        assertEquals(0, video.videoConfigure(16, 16, 15, 500, 2));
        assertEquals(0, video.init());
        assertEquals(0, video.start());
        List<byte[]> frames = new CopyOnWriteArrayList<>();
        video.setVcallback((data, timeStamp) -> frames.add(data) ? 0 : -1);

        byte[][] inputs = new byte[3][yuvSize];
        for (int i = 0; i < inputs.length; i++) {
            Arrays.fill(inputs[i], (byte) (i + 1));
            // Timestamps 0, 66 and 132 for the three frames.
            video.putYuvData(inputs[i], i * 66L);
        }
        video.stop();
        video.release();

        assertEquals(inputs.length, frames.size());
        // One output per input, in order and byte for byte.
        for (int i = 0; i < inputs.length; i++)
            assertArrayEquals(inputs[i], frames.get(i));

        // An encoder that rejects the format fails init, and start finds no codec to start.
        ShadowMediaCodec.addEncoder("test.avc.encoder", new ShadowMediaCodec.CodecConfig(yuvSize, yuvSize, new ShadowMediaCodec.CodecConfig.Codec() {
            // process does nothing; this codec only has to fail configuration.
            @Override
            public void process(ByteBuffer in, ByteBuffer out) {
            }

            @Override
            public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
                // Throwing here is how the encoder rejects the format.
                throw new IllegalArgumentException("unsupported size");
            }
        }));
        TeaMediaLiveEncode rejected = new TeaMediaLiveEncode(TeaMediaLiveEncode.CODEC_TYPE_V);
        // Configuring still succeeds; the failure comes from init, and start returns -1 after it.
        assertEquals(0, rejected.videoConfigure(16, 16, 15, 500, 2));
        assertEquals(-1, rejected.init());
        assertEquals(-1, rejected.start());
    }
}
