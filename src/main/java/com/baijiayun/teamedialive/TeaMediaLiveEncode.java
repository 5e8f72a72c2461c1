/*
 * Encodes audio to AAC or video to H.264 and hands each encoded frame to two optional sinks: the
 * per-type callback and the live info's DataCallBack. Audio goes through the VoAACEncoder software
 * encoder while isVoAac is true, otherwise through a MediaCodec with a 7-byte ADTS header added to
 * each frame; video always uses a MediaCodec chosen by videoConfigure. Calls must follow the order
 * configure, init, start, put data, stop, release, because init reads the format, encoder info and
 * settings that configure stores. mSync keeps putYuvData from running while restart stops and
 * releases the video codec.
 */
package com.baijiayun.teamedialive;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;

import com.baijiayun.player.DLog;

import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.Map;

public class TeaMediaLiveEncode {
	public static final int CODEC_TYPE_A = 1;
	public static final int CODEC_TYPE_V = 2;
	private static final String TAG = "TeaMediaEncode";
	private static final String ACODEC_NAME = "audio/mp4a-latm";
	private static final String VCODEC_NAME = "video/avc";
	private int type = CODEC_TYPE_A;
	private String codec_name = "";
	private String log = "";
	private FileOutputStream fout;
	/**
	 * While true, audio instances use VoAACEncoder instead of an audio MediaCodec.
	 */
	private static boolean isVoAac = true;
	private VoAACEncoder voaac;
	private static int isOpenFile = 0;
	/**
	 * Maps a sample rate to its ADTS frequency index; read by adtsGetFrequenceIndex.
	 */
	private static Map<Integer, Integer> sample_map = new SampleRateIndexMap();
	
	private MediaCodec codec = null;
	
	MediaCodec.BufferInfo bufinfo = null;
	MediaFormat format = null;
	
	/* for audio */
	private int sampleRate = 0;
	private int channelNum = 0;
	private int bitRateA = 0;
	
	/* for video */
	private int width;
	private int height;
	private int fps;
	private int bitRateV;
	private int gopV;
	private int vcolor;
	private int yuvBufferSize;
	MediaCodecInfo vmci;

    private TeaMediaLiveInfo.DataCallBack callback = null;

	public TeaMediaLiveEncode(int codec_type) {
		// A video instance registers itself with TeaMediaLive so the restart timer can reach it; a
		// type other than 1 or 2 leaves codec_name empty.
		type = codec_type;
		if (type == CODEC_TYPE_A) {
			codec_name = ACODEC_NAME;
			log = " Audio Encode ";
		} else if (type == CODEC_TYPE_V) {
			codec_name = VCODEC_NAME;
			log = " Video Encode ";
            TeaMediaLive.getInstance().setVideoEncode(this);
		}

		isStarted = false;
	}
	
	/**
	 * Writes a 7-byte ADTS header: sync word with no CRC, the profile stored as profile-1, the
	 * 3-bit channel config split over bytes 2 and 3, then the 13-bit frame length split over bytes
	 * 3 to 5, and a buffer fullness of all ones. Example: packetLen 291 gives length bits 0 in
	 * byte 3, byte 4 = (291 & 0x7FF) >> 3 = 36, and byte 5 = (3 << 5) + 0x1F = 127. packetLen must
	 * include the 7 header bytes.
	 */
	private static void addADTStoPacket(byte[] packet, int packetLen, int channel, int sampleRate) {
	    int profile = 2; // AAC LC
	    int freqIdx = adtsGetFrequenceIndex(sampleRate); // 4: 44.1KHz
	    int chanCfg = channel;
	    packet[0] = (byte) 0xFF;
	    packet[1] = (byte) 0xF9;
	    packet[2] = (byte) (((profile-1)<<6) + (freqIdx<<2) +(chanCfg>>2));
	    packet[3] = (byte) (((chanCfg&3)<<6) + (packetLen>>11));
	    packet[4] = (byte) ((packetLen&0x7FF) >> 3);
	    packet[5] = (byte) (((packetLen&7)<<5) + 0x1F);
	    packet[6] = (byte) 0xFC;
	}

	private static int adtsGetFrequenceIndex(int sampleRate) {
		// A sample rate missing from the map makes get return null, which fails with a
		// NullPointerException on unboxing.
		return sample_map.get(sampleRate);
	}
	
	/**
	 * Takes the first H.264 encoder and, among its color formats between YUV420Planar and
	 * YUV420SemiPlanar, the numerically largest; for example, supported formats {19, 21} give 21.
	 * Returns 0 when none fall in that range, and throws on a null vmci when no H.264 encoder
	 * exists.
	 */
	private int chooseVideoEncoder() {
	    // choose the first encoder matching "video/avc"
	    vmci = chooseVideoEncoder(null, null);
	    
	    int matchedColorFormat = 0;
	    MediaCodecInfo.CodecCapabilities cc = vmci.getCapabilitiesForType(VCODEC_NAME);
	    for (int i = 0; i < cc.colorFormats.length; i++) {
	        int cf = cc.colorFormats[i];
	        
	        DLog.e(TAG, String.format("vencoder %s supports color fomart 0x%x(%d)", vmci.getName(), cf, cf));
	        
	        // choose YUV for h.264, prefer the bigger one.
	        if (cf >= cc.COLOR_FormatYUV420Planar && cf <= cc.COLOR_FormatYUV420SemiPlanar) {
	            if (cf > matchedColorFormat) {
	                matchedColorFormat = cf;
	            }
	        }
	    }
	    
	    // Profiles and levels are only logged; none is set on the format.
	    for (int i = 0; i < cc.profileLevels.length; i++) {
	        MediaCodecInfo.CodecProfileLevel pl = cc.profileLevels[i];
	        DLog.e(TAG, String.format("vencoder %s support profile %d, level %d", vmci.getName(), pl.profile, pl.level));
	    }
	    
	    DLog.e(TAG, String.format("vencoder %s choose color format 0x%x(%d)", vmci.getName(), matchedColorFormat, matchedColorFormat));
	    return matchedColorFormat;
	}

	private void onEncodedAacFrame(ByteBuffer es, MediaCodec.BufferInfo bi) {
	    if (bi.offset > 0) {
	        DLog.w(TAG, String.format("encoded frame %dB, offset=%d pts=%dms",
	                bi.size, bi.offset, bi.presentationTimeUs));
	    }
	    
	    // The presentation time is cast to int and used for both timestamps, so decode order is
	    // taken as display order.
	    int dts = (int)bi.presentationTimeUs;
	    int pts = dts;
	    
	    // atds header
	    byte[] frame = new byte[bi.size + 7];
	    es.get(frame, 7, bi.size);
	    addADTStoPacket(frame, bi.size + 7, channelNum, sampleRate);
	    
        if(acallback != null) {
            acallback.onEncodedAudioData(frame, pts);
        }

        if(callback != null) {
            callback.EncodedAudioDataCallBack(frame, frame.length, pts);
        }
	}
	
	private void onEncodedAnnexbFrame(ByteBuffer es, MediaCodec.BufferInfo bi) {
	    if (bi.offset > 0) {
	        DLog.w(TAG, String.format("encoded frame %dB, offset=%d pts=%dms",
	                bi.size, bi.offset, bi.presentationTimeUs));
	    }
	    
	    int dts = (int)bi.presentationTimeUs;
	    int pts = dts;
	    
	    byte[] data = new byte[bi.size];
	    es.get(data, 0, bi.size);
        if(vcallback != null) {
            vcallback.onEncodedVideoData(data, pts);
        }

        if(callback != null) {
            callback.EncodedVideoDataCallBack(data, data.length, pts);
        }
	}
	
	/**
	 * All three values must be positive, otherwise -1 is returned and nothing is stored. The bit
	 * rate is multiplied by 1024, so 64 becomes 65536 in the format.
	 */
	public int audioConfigure(int sampleRate, int channelNum, int bitRate) {
		if (sampleRate > 0 && channelNum > 0 && bitRate > 0) {
			this.sampleRate = sampleRate;
			this.channelNum = channelNum;
			this.bitRateA = bitRate;
			format = MediaFormat.createAudioFormat(codec_name, sampleRate, channelNum);
			format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate * 1024);
			format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 0);
		}
		else{
			DLog.e(TAG, "audioConfigure param error sampleRate:" + sampleRate +" channelNum:" + channelNum + "  bitRate:" + bitRate);
			return -1;
		}

		return 0;
    }
	
	/**
	 * For video this needs videoConfigure first, since it reads vmci and format. A configure
	 * failure releases the new codec and returns -1; bufinfo is allocated only for video.
	 */
	public int init() {
		try {
			if (type == CODEC_TYPE_A) {
				if (isVoAac) {
					voaac = new VoAACEncoder();
					// Uses the values stored by audioConfigure; without that call they are still
					// 0.
					voaac.Init(sampleRate, bitRateA, (short)channelNum, (short)1);
				} else {
					codec = MediaCodec.createEncoderByType(codec_name);
				}
			} else {
				codec = MediaCodec.createByCodecName(vmci.getName());
			}
		} catch (Exception e) {
			DLog.e(TAG, log + "create encoder failed.");
			e.printStackTrace();
			return -1;
		}
		
		if (type == CODEC_TYPE_V) {
			try {
				codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
			} catch (Exception e) {
				DLog.e(TAG, log + "configure encoder failed.");
				e.printStackTrace();
				codec.release();
				codec = null;
				return -1;
			}
			
			bufinfo = new MediaCodec.BufferInfo();
		}
		return 0;
	}
	
	public int putPcmData(byte[] data, long timestamp) {
		// Before start, or after stop, the data is dropped and 0 is still returned.
		if (!isStarted) {
			DLog.e(TAG, "audio encoder is not started ...");
			return 0;
		}

        if (isVoAac) {
            // The VoAAC path encodes synchronously and passes the caller's timestamp unchanged to
            // both sinks.
            byte[] encodeData = voaac.Enc(data);
            if(acallback != null) {
                acallback.onEncodedAudioData(encodeData, timestamp);
            }
            if(callback != null) {
                callback.EncodedAudioDataCallBack(encodeData, encodeData.length, timestamp);
            }
        } else {
            if(codec == null) {
                return 0;
            }

            ByteBuffer[] inBuffers = codec.getInputBuffers();
            ByteBuffer[] outBuffers = codec.getOutputBuffers();

            // A timeout of -1 waits until an input buffer is free.
            int inBufferIndex = codec.dequeueInputBuffer (-1);
            if (inBufferIndex >= 0) {
                ByteBuffer bb = inBuffers[inBufferIndex];
                bb.clear();
                bb.put(data, 0, data.length);
                codec.queueInputBuffer(inBufferIndex, 0, data.length, timestamp, 0);
            }

            // Output is polled with zero timeout, so the loop drains frames that are ready and
            // ends at the first non-frame index.
            while(true) {
                if (codec == null) {
                    break;
                }
                int outBufferIndex = codec.dequeueOutputBuffer(bufinfo, 0);
                if (outBufferIndex >= 0) {
                    ByteBuffer bb = outBuffers[outBufferIndex];
                    onEncodedAacFrame(bb, bufinfo);
                    if (codec == null) {
                        break;
                    } else {
                        codec.releaseOutputBuffer(outBufferIndex, false);
                    }
                } else {
                    break;
                }
            }
        }
		return 0;
	}

	public int putYuvData(byte[] data, long timestamp) {
		// Holding mSync keeps restart from stopping or releasing the codec in the middle of a
		// frame.
		synchronized(mSync)
		{
			if (!isStarted) {
				DLog.e(TAG, "video encoder is not started ...");
				return 0;
			}
			
			ByteBuffer[] inBuffers = codec.getInputBuffers();
			ByteBuffer[] outBuffers = codec.getOutputBuffers();

			int inBufferIndex = codec.dequeueInputBuffer (-1);
			if (inBufferIndex >= 0) {
				ByteBuffer bb = inBuffers[inBufferIndex];
				bb.clear();
				
				// Copies exactly yuvBufferSize bytes, so data must hold a full frame; 640x480
				// needs 460800 bytes.
				bb.put(data, 0, yuvBufferSize);
				codec.queueInputBuffer(inBufferIndex, 0, yuvBufferSize, timestamp, 0);
			}

			// drain encoded frames; any negative index ends this round
			while(true) {
				int outBufferIndex = codec.dequeueOutputBuffer(bufinfo, 0);
				
				// Both status codes end this round; the next call fetches the buffer arrays again.
				if(outBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED){
                    DLog.e(TAG,"outBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED");
                    break;
                }else if(outBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED){
                    DLog.e(TAG,"outBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED");

                    MediaFormat format = codec.getOutputFormat();
                    DLog.e(TAG, "encoder output format changed: " + format);
                    break;
                }else if (outBufferIndex >= 0) {
					ByteBuffer bb = outBuffers[outBufferIndex];
					onEncodedAnnexbFrame(bb, bufinfo);
					codec.releaseOutputBuffer(outBufferIndex, false);
				} else {
					break;
				}
			}
			return 0;
		}
	}
	
	public int release() {
		// The VoAAC path releases the software encoder; otherwise the result is -1 when there is
		// no codec.
		if (isVoAac && type == CODEC_TYPE_A) {
			voaac.Uninit();
		}
		else{
			if (codec == null) {
				DLog.e(TAG, log + "release() codec is null");
				return -1;
			}
			
			codec.release();
			codec = null;
		}
		return 0;
	}

    public void restart() {
        synchronized(mSync)
        {
            // Only stop and release are locked; init and start run outside mSync, and a putYuvData
            // call in between sees isStarted false and drops its frame. init reuses the format and
            // encoder info kept from videoConfigure.
            stop();
            release();
        }
        init();
        start();

        return;
    }

    public void setAcallback(EncodedAudioDataCallback callback) {
        acallback = callback;
    }
	
	public void setVcallback(EncodedVieoDataCallback callback) {
		vcallback = callback;
	}
	
	/**
	 * True only between a successful start and the next stop.
	 */
	boolean isStarted = false;
	private final Object mSync = new Object();
	
	public int start() {
		if (isVoAac && type == CODEC_TYPE_A) {
			isStarted = true;
		} else {
			if (codec == null) {
				DLog.e(TAG, log + "start() codec is null");
				return -1;
			}
			
			codec.start();
			isStarted = true;
		}
		return 0;
	}
	
	public int stop() {
		if (isVoAac && type == CODEC_TYPE_A) {
			isStarted = false;
		} else {
			if (codec == null) {
				DLog.e(TAG, log + "stop() codec is null");
				return -1;
			}

			// Stopping a codec that is not running returns -1 without touching it.
			if (!isStarted) {
				DLog.e(TAG, log + "stop() codec isStarted = false");
				return -1;
			}
			
			isStarted = false;
			codec.stop();
		}
		return 0;
	}
	
	public int videoConfigure(int width, int height, int fps, int bitRate, int gop) {
		this.width = width;
		this.height = height;
		this.fps = fps;
		this.bitRateV = bitRate;
		this.gopV = gop;
		
		// Size of one 4:2:0 frame: 1280x720 gives 1280*720*3/2 = 1382400 bytes.
		yuvBufferSize = width * height * 3 / 2;

		vcolor = chooseVideoEncoder();
		// The camera singleton is told the chosen color format.
		TeaMediaCamera.getInstance().setColor(vcolor);

		format = MediaFormat.createVideoFormat(codec_name, width, height);
		format.setInteger(MediaFormat.KEY_COLOR_FORMAT, vcolor);
		format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 0);
		format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate * 1024);
		format.setInteger(MediaFormat.KEY_FRAME_RATE, fps);
	    format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, gop);
	    
	    DLog.e(TAG, String.format("vencoder %s, color=%d, bitrate=%d, fps=%d, gop=%d, size=%dx%d",
	            vmci.getName(), vcolor, bitRate, fps, gop, width, height));
			
		return 0;
	}
	
	/**
	 * Scans every codec, skips decoders, and returns the first encoder listing video/avc
	 * (case-insensitive) whose name contains name, or any such encoder when name is null; def when
	 * none matches.
	 */
	private MediaCodecInfo chooseVideoEncoder(String name, MediaCodecInfo def) {
	    int nbCodecs = MediaCodecList.getCodecCount();
	    for (int i = 0; i < nbCodecs; i++) {
	        MediaCodecInfo mci = MediaCodecList.getCodecInfoAt(i);
	        if (!mci.isEncoder()) {
	            continue;
	        }
	        
	        String[] types = mci.getSupportedTypes();
	        for (int j = 0; j < types.length; j++) {
	            if (types[j].equalsIgnoreCase(VCODEC_NAME)) {
	                if (name == null) {
	                    return mci;
	                }
	                
	                if (mci.getName().contains(name)) {
	                    return mci;
	                }
	            }
	        }
	    }
	    
	    return def;
	}

    public interface EncodedAudioDataCallback {
        public int onEncodedAudioData(byte[] data, long timeStamp);
    }

	public interface EncodedVieoDataCallback {
        public int onEncodedVideoData(byte[] data, long timeStamp);
    }

    private EncodedAudioDataCallback acallback;
	private EncodedVieoDataCallback vcallback;
}
