package com.baijiayun.live.ui.base

import androidx.lifecycle.MutableLiveData
import com.baijiayun.live.ui.NonTeacherDataFilter
import com.baijiayun.live.ui.TeacherUserFilter
import com.baijiayun.livecore.context.LPConstants
import com.baijiayun.livecore.context.LiveRoom
import com.baijiayun.livecore.models.LPInteractionAwardModel
import com.baijiayun.livecore.models.LPJsonModel
import com.baijiayun.livecore.models.LPKVModel
import com.baijiayun.livecore.models.LPQuestionPubModel
import com.baijiayun.livecore.models.imodels.IAnnouncementModel
import com.baijiayun.livecore.models.imodels.IUserModel
import com.baijiayun.livecore.models.roomresponse.LPResRoomMediaControlModel
import io.reactivex.Observable

/**
 * The live room activity's view model, shared by its fragments: the room, and what the room's
 * streams ask the screen to show.
 */
class RouterViewModel : BaseViewModel() {

    /**
     * The activity sets this once the room is entered and before calling subscribe().
     */
    lateinit var liveRoom: LiveRoom

    /**
     * Set before asking for the send dialog when it is to send to privateChatUser.
     */
    var choosePrivateChatUser = false

    val privateChatUser = MutableLiveData<IUserModel>()

    val announcement = MutableLiveData<IAnnouncementModel>()

    val actionNavigateToAnnouncement = MutableLiveData<Boolean>()

    val actionNavigateToQAInteractive = MutableLiveData<Unit>()

    val actionShowSendMessageFragment = MutableLiveData<Boolean>()

    /**
     * The awarded user's name; null for an award that names nobody.
     */
    val showAwardAnimation = MutableLiveData<String>()

    /**
     * A teacher's assistant camera or screen share opened (true) or closed.
     */
    val mediaSourceToast = MutableLiveData<Pair<LPConstants.MediaSourceType, Boolean>>()

    val interactionVisibility = MutableLiveData<Boolean>()

    override fun subscribe() {
        // The announcement is stored before the navigation action fires, so the observer reads the
        // new one.
        liveRoom.observableOfAnnouncementChange.subscribe(object : DisposingObserver<IAnnouncementModel>() {
            override fun onNext(t: IAnnouncementModel) {
                announcement.value = t
                actionNavigateToAnnouncement.value = true
            }
        })
        // The answer arrives through the stream above, which is why that stream is subscribed
        // first.
        liveRoom.requestAnnouncement()
        liveRoom.observableOfQuestionPublish.subscribe(object : DisposingObserver<LPQuestionPubModel>() {
            override fun onNext(t: LPQuestionPubModel) {
                actionNavigateToQAInteractive.value = Unit
            }
        })
        liveRoom.observableOfAward.subscribe(object : DisposingObserver<LPInteractionAwardModel>() {
            override fun onNext(t: LPInteractionAwardModel) {
                // The value is null when userInfos is missing or has no entry for t.to.
                showAwardAnimation.value = t.userInfos?.get(t.to)?.name
            }
        })
        // Only changes that have a media source type and a user passing TeacherUserFilter become a
        // toast. videoOn tells whether the source opened or closed.
        liveRoom.speakQueueVM.observableOfMediaControl
                .filter { it.mediaSourceType != null && it.user != null && TeacherUserFilter.test(it.user) }
                .subscribe(object : DisposingObserver<LPResRoomMediaControlModel>() {
                    override fun onNext(t: LPResRoomMediaControlModel) {
                        mediaSourceToast.value = Pair(t.mediaSourceType, t.videoOn)
                    }
                })
        // Live broadcasts and the cached one are merged, so a visibility set before entering also
        // arrives.
        Observable.merge(liveRoom.observableOfBroadcast, liveRoom.observableOfBroadcastCache)
                .filter { it.key == KEY_INTERACTION_VISIBLE }
                .map { toJsonModel(it) }
                .filter(NonTeacherDataFilter(this))
                .subscribe(object : DisposingObserver<LPJsonModel>() {
                    override fun onNext(t: LPJsonModel) {
                        interactionVisibility.value = t.data.get("visible").asBoolean
                    }
                })
        // This is asked after subscribing, so the cached answer is not missed.
        liveRoom.requestBroadcastCache(KEY_INTERACTION_VISIBLE)
    }

    /**
     * The room is quit with the activity, not on a configuration change.
     */
    override fun onCleared() {
        super.onCleared()
        // liveRoom is set only after entering, so a view model cleared before that has no room to
        // quit.
        if (this::liveRoom.isInitialized) liveRoom.quitRoom()
    }

    private fun toJsonModel(kv: LPKVModel): LPJsonModel {
        val model = LPJsonModel()
        // A null or non-object value leaves data as a new LPJsonModel has it.
        if (kv.value != null && kv.value.isJsonObject) model.data = kv.value.asJsonObject
        return model
    }

    companion object {
        /**
         * The broadcast by which a teacher shows or hides the students' interaction area:
         * {"visible": true|false}.
         */
        const val KEY_INTERACTION_VISIBLE = "interaction_visible"
    }
}
