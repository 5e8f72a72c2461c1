/*
 * Runs SAEngine on its own with a millisecond recording of one document, a page change and two
 * shapes, and no chat files. SignalRoomLoader loads the data into the engine, and the listener
 * collects doc_list and shape_list signals. The test checks that no null doc signal comes out
 * while the position is before the first page change. After moving on, it checks that both shapes
 * arrive and a page_change is among the doc signals.
 */
package com.baijiayun.playback;

import static com.baijiayun.livecore.ppt.LiveRoomFixture.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.baijiayun.playback.bean.PBRoomData;
import com.baijiayun.playback.dataloader.SignalRoomLoader;
import com.baijiayun.playback.signalanalysisengine.SAEngine;
import com.baijiayun.playback.signalanalysisengine.signal.SignalMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class SignalEngineTest {

    @Test
    public void aMillisecondRecordingWithoutChatDripsItsShapesAndNoPageBeforeTheFirst() throws Exception {
        File all = File.createTempFile("all", ".json");
        // millisecond true makes offsets milliseconds: the page change is at 1500 ms and the
        // shapes at 1600 and 1900 ms.
        Files.write(all.toPath(), ("{'millisecond':true,'signals':["
                + "{'offset_timestamp':0,'message_type':'doc_add','doc':{'id':'d1','pages':['p0']}},"
                + "{'offset_timestamp':1500,'message_type':'page_change','doc_id':'d1','page':0},"
                + "{'offset_timestamp':1600,'message_type':'shape_add','doc_id':'d1','page':0,'shape':{'id':'sh1'}},"
                + "{'offset_timestamp':1900,'message_type':'shape_add','doc_id':'d1','page':0,'shape':{'id':'sh2'}}]}")
                .replace('\'', '"').getBytes(StandardCharsets.UTF_8));
        PBRoomData data = new PBRoomData();
        data.signal = new PBRoomData.PBSignal();
        data.signal.all = new PBRoomData.FileUrl();
        data.signal.all.localFile = all;
        // An empty array means no chat file to load.
        data.signal.chat = new PBRoomData.FileUrl[0];
        List<SignalMessage> docs = new CopyOnWriteArrayList<>();
        List<String> shapes = new CopyOnWriteArrayList<>();
        SAEngine engine = new SAEngine();
        engine.setOnSignalListener(new SAEngine.OnSignalListener() {
            @Override
            public void onSignalRecv(SAEngine engine, List<? extends SignalMessage> signals) {
            }

            @Override
            public void onSignalRecv(SAEngine engine, List<? extends SignalMessage> signals, String type) {
                // Signals are sorted by the type string the engine passes; shape ids are read from
                // each signal's data at shape.id.
                if ("doc_list".equals(type)) docs.addAll(signals);
                for (SignalMessage signal : signals) {
                    if ("shape_list".equals(type)) shapes.add(signal.getData().getAsJsonObject("shape").get("id").getAsString());
                }
            }
        });
        // blockingFirst holds the test until loading finishes, so the engine has its signals
        // before any position is given.
        new SignalRoomLoader(engine).prepareRoomData(data).blockingFirst();

        // 0..1 s: ten slices before the first page, none sends a page
        engine.updatePosition(0);
        // Gives the engine 1.5 s at position 0, which is before the page change, to emit anything
        // it would; no doc signal in that time may be null.
        Thread.sleep(1500);
        assertFalse(docs.contains(null));
        // Moving on, both shapes at 1600 and 1900 ms are expected to arrive; waitFor polls until
        // they do.
        engine.updatePosition(1);
        waitFor(() -> shapes.contains("sh1") && shapes.contains("sh2"));
        assertFalse(docs.contains(null));
        assertTrue(docs.stream().anyMatch(doc -> "page_change".equals(doc.getType())));
        // Stops the engine so it does not keep running after the test.
        engine.destroy();
    }
}
