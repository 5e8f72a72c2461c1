package examples;

import com.baijiayun.livecore.LiveSDK;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPError;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.context.LiveRoomTest;
import com.baijiayun.livecore.listener.LPLaunchListener;
import com.baijiayun.standin.RoomServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Enters a room on the room server stand-in with LiveSDK.enterRoom, sends a chat message and
 * prints what the room sends back. Run with: mvn -B test -Dtest=ChatExample
 */
@RunWith(RobolectricTestRunner.class)
public class ChatExample {

    @Test
    public void enterRoomAndChat() throws Exception {
        RoomServer server = new RoomServer();
        server.addRoom(1001, "Math", "t1", "Teacher Li");
        LiveSDK.customAPIPrefix = "";
        LiveSDK.customEnvironmentSuffix = server.host();

        // A one-element array lets the anonymous listener hand the room back to the test.
        LiveRoom[] entered = new LiveRoom[1];
        LiveSDK.enterRoom(RuntimeEnvironment.getApplication(), 1001, "s1", "Amy", LPConstants.LPUserType.Student, null, "sign",
                new LPLaunchListener() {
                    @Override
                    public void onLaunchSteps(int step, int totalStep) {
                        // Steps arrive zero-based and are printed one-based.
                        System.out.println("launch step " + (step + 1) + "/" + totalStep);
                    }

                    @Override
                    public void onLaunchError(LPError error) {
                        System.out.println("launch error " + error.getCode() + ": " + error.getMessage());
                    }

                    @Override
                    public void onLaunchSuccess(LiveRoom liveRoom) {
                        entered[0] = liveRoom;
                    }
                });
        LiveRoomTest.waitFor(() -> entered[0] != null);
        LiveRoom room = entered[0];
        System.out.println("entered \"" + room.getRoomTitle() + "\" as " + room.getCurrentUser().getName()
                + ", teacher " + room.getTeacherUser().getName());

        boolean[] echoed = new boolean[1];
        // The subscription is made before sending, so the message the room sends back is not
        // missed.
        room.getChatVM().getObservableOfReceiveMessage().subscribe(message -> {
            System.out.println("room says: " + message.getFrom().getName() + ": " + message.getContent());
            echoed[0] = true;
        });
        room.getChatVM().sendMessage("Hello, class!");
        LiveRoomTest.waitFor(() -> echoed[0]);

        room.quitRoom();
        server.shutdown();
    }
}
