/*
 * A timer task that sends one update window's shapes in slices. Each run sends the doc active at
 * shapeOffset and the shapes from shapeOffset to shapeOffset + shapeStepDuration, then advances
 * shapeOffset by one step. It cancels itself once the window is done, the event thread is
 * interrupted, or the data source is closed.
 */
package com.baijiayun.playback.signalanalysisengine;

import com.baijiayun.playback.signalanalysisengine.signal.DocSignal;
import com.baijiayun.playback.signalanalysisengine.signal.SignalMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

class SliceShapeTask extends TimerTask {

    final MockSignalServer.EventLoopThread worker;

    SliceShapeTask(MockSignalServer.EventLoopThread eventThread) {
        this.worker = eventThread;
    }

    @Override
    public void run() {
        MockSignalServer server = worker.server;
        // With a 100 ms step over 12000–13000, ten runs send 12000–12100 through 12900–13000, and
        // the eleventh run cancels.
        if (server.shapeOffset >= server.shapeEndOffset
                || worker.isInterrupted()
                || !server.dataSource.isOpen()) {
            cancel();
        } else {
            SignalLog.log("slice shape start=" + server.shapeOffset + " ~ " + (server.shapeOffset + server.shapeStepDuration));

            DocSignal docSignal = (DocSignal) server.dataSource.getDocAt(server.shapeOffset);

            List<SignalMessage> selectedDocs = new ArrayList<>(1);
            selectedDocs.add(docSignal);

            // No page yet at this time: no doc list is sent.
            if (docSignal != null)
                server.notifyTypedSignals(selectedDocs, "doc_list");
            // If no doc was found, dispatchShapeSlice looks it up again at the same time and sends
            // nothing if it is still missing.
            server.dispatchShapeSlice(docSignal, server.shapeOffset, server.shapeOffset + server.shapeStepDuration);

            server.shapeOffset += server.shapeStepDuration;
        }
    }


}
