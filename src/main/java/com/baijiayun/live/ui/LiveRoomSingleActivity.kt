/*
 * Enters a live room and shows it on one screen. onCreate gets the activity's RouterViewModel and
 * registers observers on its award, interaction visibility and media source toast data, all bound
 * to this activity's lifecycle. It then enters the room through LiveRoomTripleActivity.enterRoom.
 * Only after a successful entry does it store the room, subscribe the view model to the room's
 * streams and show the title. showAwardAnimation fades a name in over 500 ms and hides it 2 s
 * after the fade ends; showMessage shows a short toast.
 */
package com.baijiayun.live.ui

import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.baijiayun.live.ui.base.RouterViewModel
import com.baijiayun.live.ui.base.getViewModel

/**
 * The single-screen (pad) live room: the room named in the Intent, the award animation, the
 * teacher's assistant camera and screen share toasts and the interaction area the teacher shows
 * or hides.
 */
class LiveRoomSingleActivity : AppCompatActivity() {

    lateinit var routerViewModel: RouterViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_room_single)
        routerViewModel = getViewModel()
        routerViewModel.showAwardAnimation.observe(this, AwardAnimationObserver(this))
        routerViewModel.interactionVisibility.observe(this, InteractionVisibilityObserver(this))
        routerViewModel.mediaSourceToast.observe(this, MediaSourceToastObserver(this))
        LiveRoomTripleActivity.enterRoom(this, intent) {
            // liveRoom is lateinit and subscribe reads it, so it has to be set before the next
            // line runs.
            routerViewModel.liveRoom = it
            routerViewModel.subscribe()
            findViewById<TextView>(R.id.activity_live_room_single_title).text = it.roomTitle
        }
    }

    fun showAwardAnimation(name: String) {
        val award = findViewById<TextView>(R.id.activity_live_room_single_award)
        award.text = getString(R.string.live_award_to, name)
        award.visibility = View.VISIBLE
        award.alpha = 0f
        award.animate().alpha(1f).setDuration(500).withEndAction {
            award.postDelayed({ award.visibility = View.GONE }, 2000)
        }
    }

    fun showMessage(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }
}
