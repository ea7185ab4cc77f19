package com.bratelio.sticker.moudle.detail

import androidx.fragment.app.r_2
import base.FeedViewModel
import app.sticker.cloud.UgcPackHelper
import app.sticker2.TelegramHelper
import com.calrolin.uc.UserCenter
import com.bratelio.sticker.pojo.OnlineStickerPack
import com.bratelio.sticker.pojo.StickerPack
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.withContext
import tenor.RalmeLorApi

class DispatcherHolder {

    suspend fun ProducerScope<Boolean>.LoginDialogProducer(
        activity: r_2
    ) {
        UserCenter.showLoginDialog(
            activity.supportFragmentManager,
            0,
            "PackDetail",
            object : FeedViewModel() {

                override fun onLoginResult(isLoginSuccess: Boolean) {
                    if (isLoginSuccess) {
                        trySend(true)
                    } else {
                        trySend(false)
                    }
                    // Closing the channel ends awaitClose, so exactly one result is sent per
                    // dialog.
                    this@LoginDialogProducer.channel.close()
                }
            }
        )
        // Keeps the producer suspended until the login callback closes the channel. Without it the
        // producer would end before any result could be sent.
        awaitClose { }
    }

    suspend fun PackLoadCoroutine(activity: r_2) {
        // When not logged in, this call only shows the dialog and returns. Loading resumes through
        // loadDetail from the callbacks, not here.
        if (UserCenter.getInstance().loginType == UserCenter.LoginType.NOT_LOGIN) {
            UserCenter.showLoginDialog(
                activity.supportFragmentManager,
                3,
                "PackDetail",
                object : FeedViewModel() {
                    override fun onLoginReturn(destinationTag: String) {
                        if ("LOGIN_RETURN_MINE_TAG" == destinationTag) {
                            loadDetail(activity)
                        }
                    }

                    override fun onLoginTypeChanged(loginType: Int) {
                        super.onLoginTypeChanged(loginType)
                        if (loginType == 2) {
                            loadDetail(activity)
                        }
                    }

                })
            return
        }
        // A role of 100 emits LIMIT and stops before START is emitted.
        if (UserCenter.getInstance().userOrFake.role == 100) {
            ACTION_EVENTS.emit(
                DetailState.StateInfo(
                    status = DetailState.UploadStatus.LIMIT
                )
            )
            return
        }
        ACTION_EVENTS.emit(
            DetailState.StateInfo(
                status = DetailState.UploadStatus.START
            )
        )

        val status = UgcPackHelper.getPackStatus(this.getPackIdentifierStatic())
        if (status.first || status.third) {
            if (!UserCenter.getInstance().isLoggedIn) {
                // Waits for the first login result. Both false and null (the flow ended without a
                // value) lead to FAIL.
                val isSuccess = observeActivityFlowStatic(activity).firstOrNull()
                if (isSuccess != true) {
                    ACTION_EVENTS.emit(
                        DetailState.StateInfo(
                            status = DetailState.UploadStatus.FAIL
                        )
                    )
                } else {
                    val ralmeLor = withContext(Dispatchers.IO) {
                        RalmeLorApi.changePackAllowSearch(localPack!!.identifier, true)
                    }
                    this.setRalmeLor(ralmeLor)
                    // A null online pack falls back to loading pack info, whose states are
                    // forwarded unchanged.
                    if (this.getRalmeLor() == null) {
                        // The empty catch ends collection on error without emitting any state.
                        loadPackInfoFlow(activity).catch {
                        }.collect {
                            ACTION_EVENTS.emit(it)
                        }
                    } else {
                        ACTION_EVENTS.emit(
                            DetailState.StateInfo(
                                status = DetailState.UploadStatus.SUCCESS
                            )
                        )
                    }
                }
            } else {
                val ralmeLor = withContext(Dispatchers.IO) {
                    RalmeLorApi.changePackAllowSearch(localPack!!.identifier, true)
                }
                this.setRalmeLor(ralmeLor)
                if (this.getRalmeLor() == null) {
                    loadPackInfoFlow(activity).catch {
                    }.collect {
                        ACTION_EVENTS.emit(it)
                    }
                } else {
                    ACTION_EVENTS.emit(
                        DetailState.StateInfo(
                            status = DetailState.UploadStatus.SUCCESS
                        )
                    )
                }
            }
        } else {
            // With neither status flag set, pack info loads directly with no login check.
            loadPackInfoFlow(activity).catch {
            }.collect {
                ACTION_EVENTS.emit(it)
            }
        }
    }

    suspend fun PackMatchCheckCoroutine(
        localPack: OnlineStickerPack,
        matchPack: StickerPack
    ): Boolean = TelegramHelper.addPlaceholderSticker(localPack, matchPack)

    suspend fun LoadStateCollectCoroutine(
        activity: r_2, collector: FlowCollector<UploadState>
    ): Boolean {
        // Only FAIL and LIMIT reach the given collector, as FailureState. SUCCESS goes to
        // ACTION_EVENTS, and START and PROGRESS are dropped.
        loadPackInfoFlow(activity, true).catch {
        }.collect(object : FlowCollector<DetailState.StateInfo> {

            override suspend fun emit(value: DetailState.StateInfo) {
                when (value.status) {
                    DetailState.UploadStatus.FAIL, DetailState.UploadStatus.LIMIT -> {
                        collector.emit(UploadState.FailureState())
                    }

                    DetailState.UploadStatus.SUCCESS -> {
                        ACTION_EVENTS.emit(value)
                    }

                    DetailState.UploadStatus.PROGRESS, DetailState.UploadStatus.START -> {}
                }
            }
        })
        // Returns true whenever collection finishes, even if the flow failed or emitted FAIL.
        return true
    }
}
