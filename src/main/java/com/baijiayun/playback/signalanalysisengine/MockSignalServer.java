/*
 * Replays recorded signals from a data source and a message source to one listener. Public methods
 * queue commands, and a background thread runs them one at a time, in order. The constructor
 * starts that thread. It opens the data source, sends every doc and the page state up to offset
 * zero, and then waits for commands: seek, position update, shape, user or announcement requests,
 * and message-clear mode. On a millisecond timeline, a position update also starts a Timer whose
 * SliceShapeTask sends that window's shapes in ten slices, tracked by the shape fields. release
 * cancels the timer and interrupts the thread, which closes both sources on exit.
 */
package com.baijiayun.playback.signalanalysisengine;

import com.baijiayun.playback.signalanalysisengine.datasource.MessageDataSource;
import com.baijiayun.playback.signalanalysisengine.datasource.SignalDataSource;
import com.baijiayun.playback.signalanalysisengine.signal.DocSignal;
import com.baijiayun.playback.signalanalysisengine.signal.SignalMessage;
import com.baijiayun.playback.util.PBJsonUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.LinkedBlockingDeque;

public class MockSignalServer {

    private static final Object mLock = new Object();
    private EventLoopThread eventThread;
    /**
     * Unbounded, so offer never blocks the caller; commands run in arrival order on eventThread.
     */
    private LinkedBlockingDeque<SignalCommand> commandQueue;
    private SAEngine.OnSignalListener listener;

    SignalDataSource dataSource;
    private MessageDataSource messageSource;
    /**
     * Playback rate: a position update covers offset to offset + speed, truncated to int.
     */
    private float speed;
    /**
     * Current position in the caller's units, which are multiplied by 1000 on a millisecond
     * timeline.
     */
    private int offset;

    /**
     * Runs SliceShapeTask; a new one is created on each millisecond-timeline update, and any
     * previous one is cancelled on update, seek and release.
     */
    private Timer timer;
    /**
     * Length in milliseconds of one shape slice, a tenth of the update window.
     */
    int shapeStepDuration;
    /**
     * Start of the next slice to send. It stays at -1000 until the first update, and a seek sets
     * it to 0, so the catch-up in the update command is skipped in both cases.
     */
    int shapeOffset = -1000;
    /**
     * Exclusive end of the current window; the slice task stops once shapeOffset reaches it.
     */
    int shapeEndOffset = -1000;

    /**
     * All fields are assigned before the thread starts, so the thread sees them when it opens the
     * source.
     */
    public MockSignalServer(SignalDataSource dataSource,
                            MessageDataSource messageSource) {
        this.speed = 1;
        this.commandQueue = new LinkedBlockingDeque<>();

        this.dataSource = dataSource;
        this.messageSource = messageSource;

        this.eventThread = new EventLoopThread();
        this.eventThread.start();

    }

    /**
     * Negative offsets are clamped to 0 for the seek itself.
     */
    public void seekTo(int newOffset) {
        int position = Math.max(0, newOffset);
        SignalCommand command = new SignalCommand();
        command.type = 2;
        command.position = position;
        command.rawPosition = newOffset;
        this.commandQueue.offer(command);
        this.legacySeek();
    }

    /**
     * Only moves playback if the event thread accepts it; see the update command for the rule.
     */
    public void updatePosition(int newOffset) {
        int position = Math.max(0, newOffset);
        SignalCommand command = new SignalCommand();
        command.type = 5;
        command.position = position;
        this.commandQueue.offer(command);

        synchronized (mLock) {
            mLock.notifyAll();
        }
    }

    /**
     * The flag travels in the position field as 1 or 0.
     */
    public void setMessageClearOnly(boolean msgClearOnly) {
        SignalCommand command = new SignalCommand();
        command.type = 8;
        command.position = msgClearOnly ? 1 : 0;
        commandQueue.offer(command);
    }

    /**
     * The page number travels in the position field.
     */
    public void requestDocShapes(String docId, int page) {
        SignalCommand command = new SignalCommand();
        command.type = 3;
        command.docId = docId;
        command.position = page;
        this.commandQueue.offer(command);
    }

    public void requestUserList() {
        SignalCommand command = new SignalCommand();
        command.type = 4;
        this.commandQueue.offer(command);
    }

    public void requestAnnouncement() {
        SignalCommand command = new SignalCommand();
        command.type = 7;
        this.commandQueue.offer(command);
    }

    /**
     * Interrupting makes a blocked take throw, which ends the loop; the thread then closes both
     * sources.
     */
    public void release() {
        if (timer != null) {
            timer.cancel();
        }
        this.eventThread.interrupt();
        SignalLog.log("release");
    }

    public void setOnSignalListener(SAEngine.OnSignalListener signalListener) {
        this.listener = signalListener;
    }


    /**
     * Sends the doc active in the window, that doc's shapes, then users, signals and messages. On
     * a millisecond timeline the offsets are scaled only for the doc and shape lookups: with 3 to
     * 4 they become 3000 to 4000, and the last moment is 3000. With filterByStart the doc is taken
     * at the window's last moment, otherwise at its start.
     */
    private void dispatchPageSignals(int startOffset, int endOffset, boolean filterByStart) {
        int endTime = endOffset - 1;
        int startTime = startOffset;
        int endLimit = endOffset;

        if (dataSource.isMillisecondTimeline()) {
            //时刻戳转毫秒
            startTime = startOffset * 1000;
            endLimit = endOffset * 1000;
            endTime = endLimit - 1000;
        }

        DocSignal docSignal;
        if (filterByStart) {
            docSignal = (DocSignal) dataSource.getDocAt(endTime);
        } else {
            docSignal = (DocSignal) dataSource.getDocAt(startTime);
        }

        if (docSignal == null) {
            return;
        }

        List<SignalMessage> selectedDocs = new ArrayList<>(1);
        selectedDocs.add(docSignal);

        notifyTypedSignals(selectedDocs, "doc_list");

        int page = docSignal.getPage();
        // A doc id of "0" takes its page from getWhiteboardPage instead of getPage.
        if ("0".equals(docSignal.getDocId())) {
            page = docSignal.getWhiteboardPage();
        }
        List<? extends SignalMessage> shapes = dataSource.getShapes(docSignal.getDocId(), page, startTime, endLimit);

        notifyTypedSignals(shapes, "shape_list");

        // Users, signals and messages get the unscaled offsets.
        dispatchUsersAndMessages(startOffset, endOffset, filterByStart);
    }

    /**
     * Offsets are already in the data source's time units. A null doc is looked up at startOffset,
     * and nothing is sent if none is active then.
     */
    void dispatchShapeSlice(DocSignal docSignal, int startOffset, int endOffset) {
        if (docSignal == null) {
            docSignal = (DocSignal) dataSource.getDocAt(startOffset);
        }
        if (docSignal == null) {
            return;
        }
        int page = docSignal.getPage();
        if ("0".equals(docSignal.getDocId())) {
            page = docSignal.getWhiteboardPage();
        }
        List<? extends SignalMessage> shapes = dataSource.getShapeSlice(docSignal.getDocId(), page, startOffset, endOffset);
        notifyTypedSignals(shapes, "shape_list");
    }

    /**
     * With filterByStart, messages cover everything up to endOffset, as after a seek; otherwise
     * only the window's messages are sent.
     */
    private void dispatchUsersAndMessages(int startOffset, int endOffset, boolean filterByStart) {
        notifyTypedSignals(dataSource.getUsers(startOffset, endOffset), "user_list");

        notifySignals(dataSource.getSignals(startOffset, endOffset, filterByStart));

        if (filterByStart) {
            notifyTypedSignals(messageSource.getMessagesUntil(endOffset), "message_list");
        } else {
            notifyTypedSignals(messageSource.getMessages(startOffset, endOffset), "message_list");
        }

    }


    @Deprecated
    public void legacySeek() {
    }

    @Deprecated
    public void pause() {
    }

    /**
     * Listener exceptions are caught and printed so they cannot end the event loop or the slice
     * timer. The source is passed as null.
     */
    void notifyTypedSignals(List<? extends SignalMessage> signals, String type) {
        try {
            if (this.listener != null) {
                this.listener.onSignalRecv(null, signals, type);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void notifySignals(List<? extends SignalMessage> signals) {
        try {
            if (this.listener != null) {
                this.listener.onSignalRecv(null, signals);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    class EventLoopThread extends Thread {

        // the owning server, for tasks scheduled by this thread
        final MockSignalServer server = MockSignalServer.this;

        @Override
        public void run() {

            try {
                // An IOException here skips the loop and goes straight to cleanup.
                dataSource.open();
                SignalLog.log("SignalFile has been open");
                notifyTypedSignals(dataSource.getAllDocs(), "doc_list");
                dispatchPageSignals(-1, 0, true);
                offset = 0;

                // End of the current window; the request commands use it as their cutoff.
                int endOffset = offset;

                while (!Thread.interrupted()) {
                    try {
                        SignalCommand command = commandQueue.take();
                        if (command == null) {
                            continue;
                        }
                        switch (command.type) {
                            case 1:
                                SignalLog.log("speedUp " + command.speed);
                                speed = command.speed;
                                break;
                            // A seek to 5 gives offset 5, endOffset 6 and filteredTime 6. The page
                            // state then covers everything before 6 (before 6000 ms on a
                            // millisecond timeline), so the sought second is included.
                            case 2:
                                SignalLog.log("SAEngine2 seekTo " + command.position);
                                shapeOffset = 0;
                                offset = command.position;
                                endOffset = offset + 1;
                                int filteredTime = command.position + 1;

                                if (timer != null) {
                                    timer.cancel();
                                    timer = null;
                                }

                                // 加入清除Cache 清除所有内容的指令
                                SignalMessage clearCache = new SignalMessage(PBJsonUtils.toJsonObject("{\"message_type\":\"mock_clear_cache\"}"), filteredTime, "mock_clear_cache");
                                // The clear marker comes ahead of the announcements in one batch,
                                // and the page state follows after both.
                                List<SignalMessage> unionData = new ArrayList<>();
                                unionData.add(clearCache);
                                //添加当前最新公告
                                unionData.addAll(dataSource.getAnnouncements());

                                notifySignals(unionData);

                                dispatchPageSignals(-1, filteredTime, true);
                                break;
                            // The window is recomputed from the current offset, and only position
                            // 0 or one at or past its end is applied. With speed 1 and offset 10,
                            // position 10 is ignored and 11 is taken. Positions behind the window
                            // are also ignored; seekTo handles those.
                            case 5:
                                endOffset = (int) (offset + speed * 1);
                                if (command.position == 0 || command.position >= endOffset) {
                                    offset = command.position;
                                    endOffset = (int) (offset + speed * 1);
                                    SignalLog.log("update position " + command.position + " ~ " + endOffset);
                                    // On a second-based timeline the whole window is sent at once,
                                    // with no timer.
                                    if (!dataSource.isMillisecondTimeline()) {
                                        notifySignals(dataSource.getAnnouncements());
                                        dispatchPageSignals(offset, endOffset, false);
                                        break;
                                    }
                                    if (timer != null) {
                                        timer.cancel();
                                        timer = null;
                                    }
                                    //非第一次 补齐
                                    if (shapeOffset > 0 && shapeOffset < offset * 1000) {
                                        // If the last timer stopped before the new position, for
                                        // example at 12500 when the update moves to 13 s, the gap
                                        // 12500–13000 ms is sent as one slice.
                                        SignalLog.log("shapeOffset " + shapeOffset + ", shapeStepDuration=" + shapeStepDuration + ",page");
                                        SignalLog.log("手动补一次 " + shapeOffset + " ~ " + (offset * 1000));
                                        dispatchShapeSlice(null, shapeOffset, offset * 1000);
                                    }
                                    // Users and messages for the window go out immediately; shapes
                                    // are left to the timer.
                                    dispatchUsersAndMessages(offset, endOffset, false);

                                    // At speed 1 the window is 1000 ms, so each slice is 100 ms.
                                    // Speed 1.5 truncates to the same 1 s window, while speed 2
                                    // gives 200 ms slices.
                                    shapeStepDuration = ((endOffset - offset) * 1000) / 10;
                                    shapeOffset = offset * 1000;
                                    shapeEndOffset = endOffset * 1000;
                                    timer = new Timer();
                                    // Starts at once and repeats every 100 ms until the task
                                    // cancels itself.
                                    timer.schedule(new SliceShapeTask(this), 0, 100);

                                    break;
                                }
                                break;
                            // Sends the page's shapes from the beginning up to the current window
                            // end, for example up to 6000 when endOffset is 6 on a millisecond
                            // timeline.
                            case 3:
                                int edo = endOffset;
                                int szo = -1;
                                if (dataSource.isMillisecondTimeline()) {
                                    edo *= 1000;
                                    szo = -1000;
                                }

                                SignalLog.log("SAEngine2 get doc shapes " + "docId:" + command.docId + ", page:" + command.position + ", endOffset:" + endOffset);
                                notifyTypedSignals(dataSource.getShapes(command.docId, command.position, szo, edo), "shape_list");
                                break;
                            case 4:
                                SignalLog.log("get all users " + endOffset);
                                // All users known up to the end of the current window.
                                notifyTypedSignals(dataSource.getAllUsers(endOffset), "user_list");
                                break;
                            case 6:
                                SignalLog.log("get all messages " + endOffset);
                                notifyTypedSignals(messageSource.getMessages(-1, endOffset), "message_list");
                                break;
                            case 7:
                                SignalLog.log("get announcement " + endOffset);
                                notifySignals(dataSource.getAnnouncements());
                                break;
                            // Sends the marker first, then switches the message source's mode,
                            // then resends the messages up to the current offset under that mode.
                            case 8:
                                SignalLog.log("mock_clear_message_only" + endOffset);

                                SignalMessage clearOnly = new SignalMessage(PBJsonUtils.toJsonObject("{\"message_type\":\"mock_clear_message_only\"}"), offset, "mock_clear_message_only");
                                List<SignalMessage> onlyData = new ArrayList<>(1);
                                onlyData.add(clearOnly);
                                notifySignals(onlyData);
                                messageSource.setClearMessageOnly(command.position == 1);
                                notifyTypedSignals(messageSource.getMessagesUntil(offset), "message_list");
                                break;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        if (ex instanceof InterruptedException) {
                            break;
                        }
                    }
                }

            } catch (IOException ex) {
                ex.printStackTrace();
                SignalLog.log("SignalFile open Failed.");
            } finally {
                // Runs even if open failed, so the timer is stopped and both sources are closed in
                // every case.
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                dataSource.close();
                messageSource.close();
            }
            SignalLog.log("MockServer has been destroy.");
        }
    }

    /**
     * Type codes: 1 speed, 2 seek, 3 doc shapes, 4 users, 5 position update, 6 messages, 7
     * announcements, 8 message-clear mode. position is reused for the page number and for the
     * flag.
     */
    private static final class SignalCommand {

        int type;
        int position;
        int rawPosition;
        String docId;
        float speed;
    }
}
