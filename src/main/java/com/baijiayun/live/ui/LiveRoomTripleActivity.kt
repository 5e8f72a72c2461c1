/*
 * Shows a live room in parts: a title, an announcement, a question area and a chat pad with its
 * send dialog. onCreate wires three RouterViewModel actions to observers, makes the question
 * button fire one of them, and then enters the room through enterRoom. On success it stores the
 * room, subscribes the view model, and only then adds ChatPadFragment, because that fragment reads
 * the view model's room. navigateToQAInteractive subscribes to the question queue once and sets up
 * question sending. bindVP ties the send dialog to its presenter and the view model. The
 * companion's extras name the room and the user the Intent must carry.
 */
package com.baijiayun.live.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.baijiayun.live.ui.base.BaseDialogFragment
import com.baijiayun.live.ui.base.RouterViewModel
import com.baijiayun.live.ui.base.getViewModel
import com.baijiayun.live.ui.chat.ChatPadFragment
import com.baijiayun.live.ui.chat.MessageSendPresenter
import com.baijiayun.live.ui.chat.MessageSentFragment
import com.baijiayun.livecore.LiveSDK
import com.baijiayun.livecore.context.LPConstants
import com.baijiayun.livecore.context.LPError
import com.baijiayun.livecore.context.LiveRoom
import com.baijiayun.livecore.listener.LPLaunchListener
import io.reactivex.disposables.Disposable

/**
 * The three-part live room: the room named in the Intent, its announcement, its questions and the
 * chat pad with its send dialog.
 */
class LiveRoomTripleActivity : AppCompatActivity() {

    lateinit var routerViewModel: RouterViewModel

    /**
     * lazy, so one dialog instance is built on first use and reused after that.
     */
    val messageSentFragment by lazy { MessageSentFragment() }

    var messageSendPresenter: MessageSendPresenter? = null

    /**
     * Null until the question area first opens, and it also marks that the area's listeners are in
     * place. It is disposed in onDestroy.
     */
    private var questions: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_room_triple)
        routerViewModel = getViewModel()
        routerViewModel.actionNavigateToAnnouncement.observe(this, AnnouncementObserver(this))
        routerViewModel.actionNavigateToQAInteractive.observe(this, QAInteractiveObserver(this))
        routerViewModel.actionShowSendMessageFragment.observe(this, MessageSentObserver(this))
        findViewById<View>(R.id.activity_live_room_triple_qa_button).setOnClickListener {
            // The button goes through the same live data that a published question sets in
            // RouterViewModel, rather than calling navigateToQAInteractive directly.
            routerViewModel.actionNavigateToQAInteractive.value = Unit
        }
        enterRoom(this, intent) {
            routerViewModel.liveRoom = it
            routerViewModel.subscribe()
            findViewById<TextView>(R.id.activity_live_room_triple_title).text = it.roomTitle
            // commitNow adds the fragment at once. The fragment's onViewCreated subscribes a
            // ChatViewModel that reads the router's lateinit liveRoom, so adding it before that is
            // set would throw.
            supportFragmentManager.beginTransaction().add(R.id.activity_live_room_triple_chat, ChatPadFragment()).commitNow()
        }
    }

    fun navigateToAnnouncement() {
        val announcement = findViewById<TextView>(R.id.activity_live_room_triple_announcement)
        // With no announcement yet, or a null content, the text is empty and the next line hides
        // the view. For example, content "" gives GONE.
        announcement.text = routerViewModel.announcement.value?.content
        announcement.visibility = if (announcement.text.isEmpty()) View.GONE else View.VISIBLE
    }

    fun navigateToQAInteractive() {
        findViewById<View>(R.id.activity_live_room_triple_qa).visibility = View.VISIBLE
        // Only the first call subscribes and installs the send listener; later calls just show the
        // area and load more.
        if (questions == null) {
            val list = findViewById<TextView>(R.id.activity_live_room_triple_qa_list)
            // Every emission replaces the whole text, one "name: content" line per question. For
            // example, two questions give two lines.
            questions = routerViewModel.liveRoom.observableOfQuestionQueue.subscribe { items ->
                list.text = items.joinToString("\n") { it.from.name + ": " + it.content }
            }
            val input = findViewById<EditText>(R.id.activity_live_room_triple_qa_input)
            findViewById<View>(R.id.activity_live_room_triple_qa_send).setOnClickListener {
                // Empty input is ignored. A null result from sendQuestion is taken as success, and
                // only then is the input cleared and the queue reloaded; otherwise the text stays.
                if (input.text.isNotEmpty() && routerViewModel.liveRoom.sendQuestion(input.text.toString()) == null) {
                    input.setText("")
                    routerViewModel.liveRoom.loadMoreQuestions()
                }
            }
        }
        // Every opening asks for more questions, the first one included.
        routerViewModel.liveRoom.loadMoreQuestions()
    }

    fun bindVP(view: MessageSentFragment, presenter: MessageSendPresenter) {
        view.presenter = presenter
        // MessageSendPresenter.routerViewModel is lateinit and sendMessage reads it, so this must
        // run before any send.
        presenter.routerViewModel = routerViewModel
    }

    fun showDialogFragment(fragment: BaseDialogFragment) {
        // The tag is the class's simple name, so dialogs of one class share a tag.
        fragment.show(supportFragmentManager, fragment.javaClass.simpleName)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only the question subscription ends here; RouterViewModel.onCleared quits the room.
        questions?.dispose()
    }

    companion object {
        /**
         * If an extra is missing, enterRoom gets 0 for the room id and null for each string.
         */
        const val EXTRA_ROOM_ID = "room_id"
        const val EXTRA_USER_NUMBER = "user_number"
        const val EXTRA_USER_NAME = "user_name"
        /** LPConstants.LPUserType's name, Student when none. */
        const val EXTRA_USER_TYPE = "user_type"
        const val EXTRA_SIGN = "sign"

        /**
         * Enters the room the Intent names with LiveSDK.enterRoom; a launch error is shown as a toast.
         */
        fun enterRoom(context: Context, intent: Intent, onEntered: (LiveRoom) -> Unit) {
            val type = intent.getStringExtra(EXTRA_USER_TYPE)
            // LPUserType.valueOf needs an exact constant name. For example, "Teacher" works, while
            // "teacher" throws IllegalArgumentException.
            LiveSDK.enterRoom(context, intent.getLongExtra(EXTRA_ROOM_ID, 0), intent.getStringExtra(EXTRA_USER_NUMBER),
                    intent.getStringExtra(EXTRA_USER_NAME), if (type == null) LPConstants.LPUserType.Student else LPConstants.LPUserType.valueOf(type),
                    null, intent.getStringExtra(EXTRA_SIGN), object : LPLaunchListener {
                // Launch progress is not shown.
                override fun onLaunchSteps(step: Int, totalStep: Int) {
                }

                override fun onLaunchError(error: LPError) {
                    Toast.makeText(context, error.message, Toast.LENGTH_LONG).show()
                }

                override fun onLaunchSuccess(liveRoom: LiveRoom) {
                    // onEntered runs only on success. After an error it is never called, so the
                    // caller's liveRoom stays unset.
                    onEntered(liveRoom)
                }
            })
        }
    }
}
