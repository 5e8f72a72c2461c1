/*
 * Feeds a playback's signal files into SAEngine and then republishes the same PBRoomData.
 * prepareRoomData stores the room data in a field at once, but the Observable it returns works
 * only on subscription: dispatchSignals turns the chat files into MsgFileSegment ranges and calls
 * loadSignalFiles with the all file, then emitRoomData emits the data. Because the field is
 * shared, calling prepareRoomData again before an earlier Observable is subscribed makes that
 * earlier one use the newer data.
 */
package com.baijiayun.playback.dataloader;

import com.baijiayun.log.BJFileLog;
import com.baijiayun.playback.bean.PBRoomData;
import com.baijiayun.playback.signalanalysisengine.SAEngine;
import com.baijiayun.playback.signalanalysisengine.segment.MsgFileSegment;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * 信令回放载入
 */

public class SignalRoomLoader {
    private PBRoomData roomData;
    private SAEngine engine;

    public SignalRoomLoader(SAEngine engine) {
        this.engine = engine;
    }

    private void dispatchSignals() {
        //将信令文件数据加载到信令解析引擎
        PBRoomData.PBSignal signal = roomData.signal;
        // No chat files (null or none) give an empty segment array.
        if (signal.chat == null || signal.chat.length == 0) {//没有分段文件时，传入空的分段数据
            engine.loadSignalFiles(signal.all.localFile
                    , new MsgFileSegment[0]
            );
        } else {
            MsgFileSegment[] msgFileSegments
                    = new MsgFileSegment[roomData.signal.chat.length];
            // endOffset:对于每段，endOffset定义为下一段起点前一个点；对于最后一段，endOffset定义为max
            for (int i = 0; i < roomData.signal.chat.length; i++) {
                MsgFileSegment subSegment = new MsgFileSegment();
                subSegment.localFile = roomData.signal.chat[i].localFile;
                // 第0段startOffset报定义为-1
                if (i == 0)
                    subSegment.startOffset = -1;
                else
                    subSegment.startOffset = subSegment.parseStartOffset();
                msgFileSegments[i] = subSegment;
            }

            // End offsets need the next segment's start, so they are filled in a second pass once
            // all starts are known; starts -1, 500 and 1200 give ends 499, 1199 and
            // Integer.MAX_VALUE.
            for (int i = 0; i < msgFileSegments.length - 1; i++) {
                msgFileSegments[i].endOffset = msgFileSegments[i + 1].startOffset - 1;

                String message = "msgFileSegment "
                        + msgFileSegments[i].localFile.getAbsolutePath()
                        + ", startOffset=" + msgFileSegments[i].startOffset
                        + ", endOffset=" + msgFileSegments[i].endOffset;
                BJFileLog.d(SignalRoomLoader.class, message);
            }
            // 最后一段endOffset定义为integer.maxvalue
            msgFileSegments[msgFileSegments.length - 1].endOffset = Integer.MAX_VALUE;
            engine.loadSignalFiles(roomData.signal.all.localFile, msgFileSegments);
        }

    }

    public Observable<PBRoomData> prepareRoomData(PBRoomData roomData) {
        this.roomData = roomData;
        return Observable.create(new ObservableOnSubscribe<PBRoomData>() {
            @Override
            public void subscribe(ObservableEmitter<PBRoomData> e) throws Exception {
                emitRoomData(e);
            }
        });
    }

    /**
     * The engine is loaded before onNext, so subscribers receive the data only after the signals
     * are in the engine.
     */
    private void emitRoomData(ObservableEmitter<PBRoomData> emitter) throws Exception {
        dispatchSignals();
        emitter.onNext(roomData);
    }
}
