/*
 * Runs the add, upload and share steps of the pack-detail screen by reading and writing pack state
 * held in PackDetailViewModel and reporting progress through that model's shared flows.
 * PackLoadCoroutine is the main path. It checks login and role, emits START, then either calls
 * RalmeLorApi.changePackAllowSearch for the local pack or falls back to the view model's upload
 * flow, forwarding each DownloadEvent to actionEvents. The nested task classes are small suspend
 * steps: they fetch a private share link, build a pack link, forward upload progress, record
 * whether a shared pack exists, and pace the UI_SUCCESS save state. UploadCallback turns upload
 * listener callbacks into DownloadEvents on a channelFlow producer.
 */
package com.bratelio.sticker.moudle.detail

import androidx.fragment.app.FragmentActivity
import app.base.OpenCallback
import app.sticker.cloud.UgcPackHelper
import app.sticker2.TelegramHelper
import com.calrolin.uc.UserCenter
import com.bratelio.sticker.pojo.OnlineStickerPack
import com.bratelio.sticker.pojo.StickerPack
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.withContext
import tenor.RalmeLorApi
import sharelink.PackLinkHelper
import app.sticker.cloud.PackProgressListener
import androidx.lifecycle.viewModelScope
import com.bratelio.sticker.data.api.http.PrivateShareGenerateResult
import com.bratelio.sticker.pojo.PojoUtils
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import log.Logger
import tenor.SharedPackApi

/**
 * The add / upload / share steps of the pack-detail screen, over that screen's
 * PackDetailViewModel (its pack, online pack and event flows).
 */
class DispatcherHolder(private val viewModel: PackDetailViewModel) {

    /**
     * Delegates straight to the view model, so the holder keeps no copy and every reader sees the
     * view model's current pack.
     */
    var localPack: StickerPack?
        get() = viewModel.getLocalPack()
        set(value) = viewModel.setLocalPack(value)

    /**
     * Reads go through getRalmeLorForShare, but writes go through setRalmeLor. fetchRalmeLor,
     * PackLoadCoroutine and UploadCallback all write it.
     */
    var ralmeLor: OnlineStickerPack?
        get() = viewModel.getRalmeLorForShare()
        set(value) = viewModel.setRalmeLor(value)

    val viewModelScope: CoroutineScope get() = viewModel.viewModelScope
    val toastEvents: MutableSharedFlow<Any> get() = viewModel.getToastEvents()
    val loadingEvents: MutableSharedFlow<Any> get() = viewModel.getLoadingEvents()
    val downloadEvents: MutableSharedFlow<PackEvent.SaveEvent> get() = viewModel.getDownloadEvents()
    val actionEvents: MutableSharedFlow<PackEvent.DownloadEvent> get() = viewModel.getActionEvents()
    /**
     * The same flow as actionEvents; PackLoadCoroutine and LoadStateCollectCoroutine emit through
     * this alias.
     */
    private val ACTION_EVENTS get() = actionEvents
    val shareLink: String? get() = viewModel.getShareLink()

    fun isWhitelisted(): Boolean = viewModel.isWhitelisted()
    fun getReferSourceStatic(): String? = viewModel.getReferSource()
    private fun getPackIdentifierStatic(): String = viewModel.getPackIdentifier()
    fun uploadPackFlow(): Flow<PackEvent.DownloadEvent> = viewModel.uploadPackFlow()

    /** Whether the online pack behind the last share key was found (see SaveAndEmitPackTask). */
    val currentPackState: MutableSharedFlow<Boolean> = MutableSharedFlow(replay = 1)

    /** Loads the online pack the share key (a pack id) names into ralmeLor; null when not found. */
    suspend fun fetchRalmeLor(shareKey: String) {
        // The lookup runs on Dispatchers.IO. Its result replaces ralmeLor even when it is null, so
        // a missed lookup clears the earlier pack.
        ralmeLor = withContext(Dispatchers.IO) { RalmeLorApi.loadPackInfo(shareKey, null, 5000L) }
    }

    /** Uploads the pack (its states, START to SUCCESS / FAIL). */
    private fun loadPackInfoFlow(activity: FragmentActivity, keep: Boolean = false): Flow<PackEvent.DownloadEvent> =
        viewModel.fetchStickerFlow(activity, keep)

    /** The result of the login dialog: true when the user logged in. */
    private fun observeActivityFlowStatic(activity: FragmentActivity): Flow<Boolean> =
        channelFlow { LoginDialogProducer(activity) }

    /**
     * Shows the login dialog and sends exactly one Boolean, taken from onToggle, into the
     * producing channelFlow.
     */
    suspend fun ProducerScope<Boolean>.LoginDialogProducer(
        activity: FragmentActivity
    ) {
        UserCenter.showLoginDialog(
            activity.supportFragmentManager,
            0,
            "PackDetail",
            object : OpenCallback {
                override fun onCount(count: Int) {}
                override fun onPortal(portal: String) {}

                override fun onToggle(isLoginSuccess: Boolean) {
                    if (isLoginSuccess) {
                        trySend(true)
                    } else {
                        trySend(false)
                    }
                    // Closing right after the single send ends the flow, so firstOrNull in
                    // PackLoadCoroutine gets its value and returns.
                    this@LoginDialogProducer.channel.close()
                }
            }
        )
        // Keeps the producer suspended until the callback closes the channel. Without it,
        // channelFlow would finish as soon as the dialog is shown, and the later trySend would go
        // to a closed channel.
        awaitClose { }
    }

    suspend fun PackLoadCoroutine(activity: FragmentActivity) {
        // When the user is not logged in, the method only shows the dialog and returns. A rerun
        // through loadDetail happens when onPortal gets "LOGIN_RETURN_MINE_TAG" or onCount gets 2.
        if (UserCenter.getInstance().loginType == UserCenter.LoginType.NOT_LOGIN) {
            UserCenter.showLoginDialog(
                activity.supportFragmentManager,
                3,
                "PackDetail",
                object : OpenCallback {
                    override fun onToggle(open: Boolean) {}

                    override fun onPortal(destinationTag: String) {
                        if ("LOGIN_RETURN_MINE_TAG" == destinationTag) {
                            loadDetail(activity)
                        }
                    }

                    override fun onCount(loginType: Int) {
                        if (loginType == 2) {
                            loadDetail(activity)
                        }
                    }

                })
            return
        }
        // A role of 100 emits LIMIT and stops before START, so that case never sees a START event.
        if (UserCenter.getInstance().userOrFake.role == 100) {
            ACTION_EVENTS.emit(
                PackEvent.DownloadEvent(
                    status = PackEvent.DownloadStatus.LIMIT
                )
            )
            return
        }
        ACTION_EVENTS.emit(
            PackEvent.DownloadEvent(
                status = PackEvent.DownloadStatus.START
            )
        )

        val status = UgcPackHelper.getPackStatus(this.getPackIdentifierStatic())
        // Takes the direct path when the first or third value of the pack status is true;
        // otherwise it goes straight to the upload flow.
        if (status.first || status.third) {
            if (!UserCenter.getInstance().isLoggedIn) {
                // Suspends until the dialog reports. False, or a flow that ends with no value,
                // both count as failure and emit FAIL.
                val isSuccess = observeActivityFlowStatic(activity).firstOrNull()
                if (isSuccess != true) {
                    ACTION_EVENTS.emit(
                        PackEvent.DownloadEvent(
                            status = PackEvent.DownloadStatus.FAIL
                        )
                    )
                } else {
                    val ralmeLor = withContext(Dispatchers.IO) {
                        // localPack!! throws if the view model holds no local pack at this point.
                        RalmeLorApi.changePackAllowSearch(localPack!!.identifier, true)
                    }
                    this.ralmeLor = ralmeLor
                    // A null result from changePackAllowSearch falls back to the upload flow. A
                    // non-null pack is stored and reported at once as SUCCESS.
                    if (this.ralmeLor == null) {
                        // The empty catch ends the flow quietly on an error. No FAIL is added, so
                        // listeners keep the last event they received.
                        loadPackInfoFlow(activity).catch {
                        }.collect {
                            ACTION_EVENTS.emit(it)
                        }
                    } else {
                        ACTION_EVENTS.emit(
                            PackEvent.DownloadEvent(
                                status = PackEvent.DownloadStatus.SUCCESS
                            )
                        )
                    }
                }
            } else {
                // The user is already logged in, so this repeats the post-login steps without
                // showing the dialog.
                val ralmeLor = withContext(Dispatchers.IO) {
                    RalmeLorApi.changePackAllowSearch(localPack!!.identifier, true)
                }
                this.ralmeLor = ralmeLor
                if (this.ralmeLor == null) {
                    loadPackInfoFlow(activity).catch {
                    }.collect {
                        ACTION_EVENTS.emit(it)
                    }
                } else {
                    ACTION_EVENTS.emit(
                        PackEvent.DownloadEvent(
                            status = PackEvent.DownloadStatus.SUCCESS
                        )
                    )
                }
            }
        } else {
            // With neither status flag set, the pack goes through the upload flow, and every state
            // it yields is forwarded as is.
            loadPackInfoFlow(activity).catch {
            }.collect {
                ACTION_EVENTS.emit(it)
            }
        }
    }

    suspend fun PackMatchCheckCoroutine(
        localPack: OnlineStickerPack?,
        matchPack: StickerPack
    ): Boolean = TelegramHelper.addPlaceholderSticker(localPack, matchPack)

    /** Loads the pack again (after the login dialog). */
    private fun loadDetail(activity: FragmentActivity) {
        // Runs in viewModelScope, so the rerun outlives the dialog callback and is cancelled with
        // the view model. It starts again from the login check.
        viewModelScope.launch { PackLoadCoroutine(activity) }
    }

    suspend fun LoadStateCollectCoroutine(
        activity: FragmentActivity, collector: FlowCollector<UploadState>
    ): Boolean {
        // Passes keep = true to fetchStickerFlow, unlike the calls in PackLoadCoroutine, which use
        // the default false.
        loadPackInfoFlow(activity, true).catch {
        }.collect(object : FlowCollector<PackEvent.DownloadEvent> {

            override suspend fun emit(value: PackEvent.DownloadEvent) {
                // FAIL and LIMIT go to the caller's collector as FailureState. SUCCESS goes to
                // actionEvents. START and PROGRESS are dropped.
                when (value.status) {
                    PackEvent.DownloadStatus.FAIL, PackEvent.DownloadStatus.LIMIT -> {
                        collector.emit(UploadState.FailureState())
                    }

                    PackEvent.DownloadStatus.SUCCESS -> {
                        ACTION_EVENTS.emit(value)
                    }

                    PackEvent.DownloadStatus.PROGRESS, PackEvent.DownloadStatus.START -> {}
                }
            }
        })
        // Returns true once the flow ends, whatever its outcome. The outcome reaches callers only
        // through the collector or actionEvents.
        return true
    }

    /**
     * 任务描述：请求生成私密分享结果，失败时返回 null。
     * 使用示例：
     * ```
     * GenerateShareTask(shareKey).run()
     * ```
     */
    class GenerateShareTask(private val shareKey: String) {
        suspend fun run(): PrivateShareGenerateResult? {
            // Any exception from fetchPrivateLink, or a result that is not a
            // PrivateShareGenerateResult, gives null.
            return runCatching { SharedPackApi.fetchPrivateLink(shareKey) as PrivateShareGenerateResult }.getOrNull()
        }
    }
    /**
     * 任务描述：将当前分享链接发送到事件流。
     * 使用示例：
     * ```
     * EmitShareKeyTask(holder).run()
     * ```
     */
    class EmitShareKeyTask(private val holder: DispatcherHolder) {
        suspend fun run() {
            // Sends the current share link into loadingEvents. When shareLink is null, nothing is
            // emitted.
            holder.shareLink?.let { holder.loadingEvents.emit(it) }
        }
    }
    /**
     * 任务描述：根据在线包信息构建分享链接。
     * 使用示例：
     * ```
     * val link = BuildPackLinkTask(ralmeLor).run()
     * ```
     */
    class BuildPackLinkTask(private val pack: OnlineStickerPack) {
        fun run(): String {
            // Builds a PACK-type link from the pack's identifier and shortId.
            return PackLinkHelper.buildLink(
                PackLinkHelper.ShareLinkType.PACK,
                pack.identifier,
                pack.shortId
            )
        }
    }

    /**
     * 任务描述：封装上传监听，把开始、成功与失败回调转换为 Flow 事件。
     */
    class UploadHolder {

        /**
         * 任务描述：接收上传监听回调并转换为 Flow 事件，只处理当前页面的贴纸包。
         * 使用示例：
         * ```
         * UploadCallback(holder, scope).onUploadComplete(localPack, result)
         * ```
         */
        class UploadCallback(
            private val holder: DispatcherHolder,
            private val scope: ProducerScope<PackEvent.DownloadEvent>
        ) : PackProgressListener.StickerPackListenerAdapter() {

            override fun onUploadStart(localPack: StickerPack) {
                super.onUploadStart(localPack)
                Logger.log("PackDetailViewModel", "internalUpload onUploadFailed: ")
                scope.trySend(PackEvent.DownloadEvent(PackEvent.DownloadStatus.FAIL))
                scope.channel.close()
            }

            /**
             * Compares against holder.localPack through PojoUtils.isEquals. An argument that is
             * not a StickerPack is compared as null.
             */
            override fun isAllowed(pack: Any?): Boolean {
                return isCurrentPack(pack as? StickerPack)
            }

            /**
             * The hard cast throws ClassCastException for anything that is not a StickerPack.
             * Otherwise it takes the onUploadPermissionDenied path, which sends START and leaves
             * the channel open.
             */
            override fun onPackReady(pack: Any?) {
                onUploadPermissionDenied(pack as StickerPack)
            }

            override fun onUploadComplete(localPack: StickerPack, ralmeLor: OnlineStickerPack) {
                super.onUploadComplete(localPack, holder.ralmeLor)
                Logger.log("PackDetailViewModel", "internalUpload onUploadSucc: ")
                // Stores the uploaded pack on the holder before SUCCESS is sent, so collectors
                // reacting to SUCCESS can read it.
                holder.ralmeLor = ralmeLor
                scope.trySend(PackEvent.DownloadEvent(PackEvent.DownloadStatus.SUCCESS))
                // SUCCESS is the last state sent. Closing here ends the flow after
                // holder.ralmeLor has been updated.
                scope.channel.close()
            }

            /**
             * Casts like onPackReady does, then reports the error through onUploadFailed.
             */
            override fun onFailure(pack: Any?, throwable: Throwable) {
                onUploadFailed(pack as StickerPack, throwable)
            }

            override fun onUploadFailed(localPack: StickerPack, throwable: Throwable) {
                super.onUploadFailed(localPack, throwable)
                Logger.log("PackDetailViewModel", "internalUpload onFailed: ")
                // Sends FAIL and closes the channel, which completes the flow for collectors such
                // as PackLoadCoroutine.
                scope.trySend(PackEvent.DownloadEvent(PackEvent.DownloadStatus.FAIL))
                scope.channel.close()
            }

            override fun onUploadPermissionDenied(localPack: StickerPack) {
                super.onUploadPermissionDenied(localPack)
                Logger.log("PackDetailViewModel", "internalUpload onStart: ")
                scope.trySend(PackEvent.DownloadEvent(PackEvent.DownloadStatus.START))
            }

            private fun isCurrentPack(pack: StickerPack?): Boolean {
                Logger.log(
                    "PackDetailViewModel",
                    "internalUpload: isAccess: ${holder.localPack?.identifier} ${pack?.identifier}"
                )
                return PojoUtils.isEquals(holder.localPack, pack)
            }
        }
    }
    /**
     * 收集上传流程的状态并转发到状态流。
     * 使用示例：
     * ```
     * CollectProgressTask(holder).run()
     * ```
     */
    class ProgressHolder {
        /**
         * 任务描述：收集上传状态 Flow 并转发到状态流，异常直接忽略。
         * 使用示例：
         * ```
         * CollectProgressTask(holder).run()
         * ```
         */
        class CollectProgressTask(private val holder: DispatcherHolder) {
            suspend fun run() {
                // Forwards each upload event to actionEvents in arrival order. ErrorCatchHandler
                // drops errors, so a failing flow just stops without a final event.
                holder.uploadPackFlow().catch(ErrorCatchHandler()::handle).collect(ProgressForwarder(holder))
            }

            class ErrorCatchHandler {
                suspend fun handle(collector: FlowCollector<PackEvent.DownloadEvent>, error: Throwable){
                    // 异常直接忽略
                }
            }

            class ProgressForwarder(private val holder: DispatcherHolder):FlowCollector<PackEvent.DownloadEvent>{
                override suspend fun emit(value: PackEvent.DownloadEvent) {
                    holder.actionEvents.emit(value)
                }
            }
        }

        /**
         * 任务描述：根据分享 key 处理在线贴纸包，并发送在线包是否存在的状态。
         * 使用示例：
         * ```
         * SaveAndEmitPackTask(holder, key).run()
         * ```
         */
        class SaveAndEmitPackTask(private val holder: DispatcherHolder, private val shareKey: String) {
            suspend fun run() {
                // Suspends until the IO lookup has stored its result in ralmeLor.
                holder.fetchRalmeLor(shareKey)
                // This runs only after fetchRalmeLor returns, so it emits true only if that call
                // left ralmeLor non-null.
                holder.currentPackState.emit(holder.ralmeLor != null)
            }
        }
    }
    /**
     * 任务描述：处理状态流转，UI_SUCCESS 时先发送连接态、随机延迟后再发送原状态，其余状态直接转发。
     * 使用示例：
     * ```
     * UploadStateCollector(holder, cancelable)
     * ```
     */
    class UploadFlowHolder {


        /**
         * Forwards save states to downloadEvents. UI_SUCCESS is held back behind a CONNECT state
         * and a random pause.
         */
        class UploadStateCollector(private val holder: DispatcherHolder,
            private val cancelable: Boolean
        ) : FlowCollector<PackEvent.SaveEvent> {

            override suspend fun emit(value: PackEvent.SaveEvent) {
                this.handleUploadState(value)
            }

            private suspend fun handleUploadState(state: PackEvent.SaveEvent) {
                // UI_SUCCESS runs in its own coroutine in viewModelScope, so emit returns at once
                // and states emitted afterwards can reach downloadEvents before the delayed
                // UI_SUCCESS.
                if (state.status == PackEvent.SaveStatus.UI_SUCCESS) {
                    holder.viewModelScope.launch { EmitUploadStateTask(holder,cancelable,state).run() }
                } else {
                    holder.downloadEvents.emit(state)
                }
            }

             class EmptyCatchHandler{
                suspend fun handle(collector: FlowCollector<Any>, error: Throwable){
                    // 异常直接忽略
                }
            }

             class EmitUploadStateTask(private val holder: DispatcherHolder,private val cancelable: Boolean,private val state: PackEvent.SaveEvent) {
                suspend fun run() {
                    // Emits CONNECT first with fixed values 0, 0 and 3, plus the collector's
                    // cancelable flag.
                    holder.downloadEvents.emit(
                        PackEvent.SaveEvent(
                            PackEvent.SaveStatus.CONNECT,
                            0,
                            0,
                            3,
                            cancelable
                        )
                    )
                    // The wait sits between the two emits. With a 1500 ms pick, for example,
                    // UI_SUCCESS follows CONNECT about 1.5 seconds later.
                    withContext(Dispatchers.IO) { RandomDelayTask().run() }
                    holder.downloadEvents.emit(state)
                }

                 class RandomDelayTask {
                    suspend fun run() {
                        // Picks a whole number of milliseconds from 1000 to 2000, both ends
                        // included.
                        delay((1000L..2000L).random())
                    }
                }
            }
        }
    }
}
