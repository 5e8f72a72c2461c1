/*
 * Sends a teacher's laser pointer from one live room to a student's room and checks how the
 * student's laser layer shows it. Both rooms come from the fixture's enter, and each gets its own
 * on-screen LaserShapeLayer. The student's shape view model reports laser updates to a Heard
 * listener. RxJava's computation scheduler is swapped for a TestScheduler before the layers are
 * built, so the dot's timeout runs only when the test moves that clock forward.
 */
package com.baijiayun.livecore.ppt.whiteboard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PointF;
import android.os.Looper;
import android.view.MotionEvent;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.models.LPShapeModel;
import com.baijiayun.livecore.models.roomresponse.LPMockClearCacheModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomShapeDelModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomShapeMultipleModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomShapeSingleModel;
import com.baijiayun.livecore.ppt.LiveRoomFixture;
import com.baijiayun.livecore.viewmodels.impl.LPShapeViewModel;
import com.baijiayun.livecore.viewmodels.impl.ShapeVM;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/** The teacher's laser pointer on a layer over page 3 of "d1", seen on the student's layer. */
@RunWith(RobolectricTestRunner.class)
public class LaserShapeLayerTest extends LiveRoomFixture {

    /** Keeps the laser positions the room passes on. */
    static class Heard implements ShapeVM.LPShapeReceiverListener {
        /**
         * A copy-on-write list lets waitFor read it while the room's callbacks add to it.
         */
        final List<LPResRoomShapeSingleModel> lasers = new CopyOnWriteArrayList<>();
        /**
         * Only laser updates are kept, because the test checks lasers alone.
         */
        public void updateShapeInfo(LPResRoomShapeSingleModel model) { lasers.add(model); }
        public void updateShape(LPResRoomShapeMultipleModel model) {}
        public void deleteShape(LPResRoomShapeDelModel model) {}
        public void deleteAllShape(LPMockClearCacheModel model) {}
        public void appendShape(LPResRoomShapeSingleModel model) {}
        public void drawAllShape(LPResRoomShapeMultipleModel model) {}
        public void deleteAllShape(LPResRoomShapeDelModel model) {}
    }

    /**
     * Puts a new layer on screen at the given size, binds it to the room, and waits until layout
     * gives it that width before returning it.
     */
    private LaserShapeLayer layer(LiveRoom room, int width, int height) {
        LaserShapeLayer layer = onScreen(new LaserShapeLayer(newActivity()), width, height);
        layer.setLiveRoom(room);
        waitFor(() -> layer.getWidth() == width);
        return layer;
    }

    @Test
    public void theTeachersTouchShowsTheDotOnTheStudentsLayerUntilItsTimeIsUp() {
        LiveRoom teacherRoom = enter("t1", LPConstants.LPUserType.Teacher);
        LiveRoom studentRoom = enter("s1", LPConstants.LPUserType.Student);
        TestScheduler time = new TestScheduler();
        // The handler is set before the layers are created, so any computation-scheduled timer
        // they start uses the test clock.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> time);
        LaserShapeLayer teacher = layer(teacherRoom, 800, 600);
        LaserShapeLayer student = layer(studentRoom, 400, 300);
        Heard heard = new Heard();
        ((LPShapeViewModel) studentRoom.newShapeVM(heard)).setLaserShapeListener(heard);
        teacher.enableDrawLaser(true);
        // Touches are tagged with document "d1" and page 2, and the student later sees both values
        // on the heard model.
        teacher.setDocInfo("d1", 2);

        touch(teacher, MotionEvent.ACTION_DOWN, 100, 130);
        // A press at (100, 130) is followed by five moves along the same row, to x 120, 140, 160,
        // 180 and 200.
        for (int i = 1; i <= 5; i++) touch(teacher, MotionEvent.ACTION_MOVE, 100 + i * 20, 130);
        waitFor(() -> heard.lasers.size() == 1);
        assertEquals("d1", heard.lasers.get(0).docId);
        assertEquals(2, heard.lasers.get(0).page);
        assertTrue(student.laserShape.isValid());
        assertEquals(new PointF(100, 50), student.laserShape.getSourcePoint());

        // Three seconds on the test clock, and then idling the main looper to run what the elapsed
        // timers posted, must leave the student's dot invalid.
        time.advanceTimeBy(3, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(student.laserShape.isValid());

        // This laser model's shape carries only an id, with no document, page or points set. The
        // student must still hear it and keep a laser shape object.
        LPResRoomShapeSingleModel unreadable = new LPResRoomShapeSingleModel();
        unreadable.shape = new LPShapeModel();
        unreadable.shape.id = "laser";
        // The model is sent through a second shape view model of the teacher's room, which has a
        // fresh listener.
        teacherRoom.newShapeVM(new Heard()).requestShapeLaserUpdate(unreadable);
        waitFor(() -> heard.lasers.size() == 2);
        assertNotNull(student.laserShape);
    }
}
