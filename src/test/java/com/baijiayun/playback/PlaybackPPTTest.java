package com.baijiayun.playback;

import static com.baijiayun.livecore.ppt.LiveRoomFixture.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import com.baijiayun.BJYPlayerSDK;
import com.baijiayun.playback.context.PBConstants;
import com.baijiayun.playback.ppt.PPTView;
import com.baijiayun.playback.ppt.WhiteboardView;
import com.baijiayun.playback.ppt.animppt.LPAnimPPTView;
import com.baijiayun.videoplayer.player.PlayerStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlaybackPPTTest extends PlaybackFixture {

    @Test
    public void animatedPPTAnswersThePageAndRelaysPageChanges() {
        // Passing a ppt_url turns d1 into an animated document.
        record("tk", "http://127.0.0.1:1/anim/d1");
        PBRoom room = enter(BJYPlayerSDK.newPlayBackRoom(activity, 100, "tk"));
        // the view chooses the animated page from the documents it is first given
        waitFor(() -> player.getPlayerStatus() == PlayerStatus.STATE_STARTED && room.getDocListVM().getDocItems().size() == 4);
        player.pause();
        PPTView ppt = new PPTView(activity);
        activity.addContentView(ppt, new ViewGroup.LayoutParams(400, 300));
        ppt.attachRoom(room);
        // Two children: the animated page first, then the whiteboard that draws shapes over it.
        waitFor(() -> ppt.getChildCount() == 2);
        LPAnimPPTView page = (LPAnimPPTView) ppt.getChildAt(0);
        WhiteboardView shapes = (WhiteboardView) ppt.getChildAt(1);
        WebView web = (WebView) page.getView();
        // The page is loaded with the room's id 100 and token "tk" in its query.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(PBConstants.BASE_ANIM_PPT_URL + "?class_id=100&token=tk"));

        // send plays a message from the page's script. Replies show up as the last URL loaded into
        // the WebView.
        page.send("{\"name\":\"rs_send\",\"data\":{\"message_type\":\"login_req\"}}");
        waitFor(() -> shadowOf(web).getLastLoadedUrl().contains("login_res"));
        page.send("{\"name\":\"ms_send\",\"data\":{\"message_type\":\"server_info_req\"}}");
        // each server list its own: the downlink server is not lost to the uplink one
        waitFor(() -> shadowOf(web).getLastLoadedUrl().matches(
                ".*downlink_server_list\":\\[\\{\"ip\":\"203.0.113.10\".*uplink_server_list\":\\[\\{\"ip\":\"203.0.113.11\".*"));
        // The document list reply must name the "lesson" document.
        page.send("{\"name\":\"rs_send\",\"data\":{\"message_type\":\"doc_all_req\"}}");
        waitFor(() -> shadowOf(web).getLastLoadedUrl().contains("\"lesson\""));

        // the replay's page (d1 page 1, third of the pages) goes to the page, and its change back to the shapes
        player.seek(4);
        waitFor(() -> shadowOf(web).getLastLoadedUrl().contains("\"name\":\"goto_page\",\"page\":2"));
        // Only this page_change_end moves the whiteboard to d1 page 1. sh1 is the only shape on
        // that page.
        page.send("{\"name\":\"page_change_end\",\"data\":{\"page\":2,\"step\":0,\"width\":400,\"height\":300,\"is_step_change\":false}}");
        waitFor(() -> "d1".equals(shapes.getDocId()) && shapes.getPage() == 1 && shapes.getShapes().size() == 1);

        // a link that no app opens is not loaded, and the room goes on
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "bjy-none://page"));
    }
}
