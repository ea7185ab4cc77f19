/*
 * Runs three sticker pack flows through RxJava: downloading an online pack, uploading a local pack
 * after an optional login, and handing a pack to WhatsAppHelper for editing. Steps that finish
 * outside this class are bridged through static emitters. A login dialog is answered by
 * onLoginResult and a pending edit by onPayResult, so each must be called once after its flow
 * starts, or that flow stays open. Each flow subscribes at once and turns errors into listener
 * callbacks according to the exception type.
 */
package app.sticker;

import app.error.AbortException;
import app.error.CancelException;
import app.error.EditFailedException;
import app.error.LoadFailedException;
import app.sticker.cloud.PackProgressListener;
import app.sticker.cloud.UgcPackHelper;

import app.sticker2.WhatsAppHelper;

import androidx.fragment.app.FragmentActivity;

import com.calrolin.uc.UserCenter;
import com.bratelio.sticker.pojo.OnlineStickerPack;
import com.bratelio.sticker.pojo.StickerPack;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import log.Logger2;

import android.util.Pair;

/**
 * 贴纸包加载器
 */
public abstract class StickerPackLoader {
    
    /**
     * These fields are static, so only one login and one edit can wait at a time; a new request
     * overwrites the one already stored.
     */
    private static ObservableEmitter loginEmitter;
    private static ObservableEmitter editEmitter;
    private static StickerPack editPack;
    
    /**
     * 处理结果码，结束等待中的编辑流程
     */
    public static void onPayResult(int resultCode) {
        // Returns early when no edit is pending, so a result that arrives with no startEditPack
        // waiting, or a repeated call, does nothing.
        if (editEmitter == null || editPack == null) {
            return;
        }
        
        // 3000 completes the edit with the pair (resultCode, editPack), which startEditPack
        // reports as onSuccess. 3001 ends it with CancelException, reported as onCancel. Any other
        // code becomes EditFailedException(2), reported through onFailed.
        if (resultCode == 3000) {
            editEmitter.onNext(new Pair<Integer, StickerPack>(resultCode, editPack));
            editEmitter.onComplete();
        } else if (resultCode == 3001) {
            editEmitter.onError(new CancelException());
        } else {
            editEmitter.onError(new EditFailedException(2));
        }
        
        // Clearing both fields means each pending edit can be answered only once.
        editEmitter = null;
        editPack = null;
    }

    private static Observable createRalmeLorObservable(OnlineStickerPack onlineStickerPack, PackProgressListener.RalmeLorListener listener) {
        // Each subscription starts UgcPackHelper.downloadPack, and StickerPackCallback turns the
        // outcome into one StickerPack emission or a LoadFailedException.
        return Observable.create(ObservableEmitter -> UgcPackHelper.downloadPack(onlineStickerPack, new StickerPackCallback(ObservableEmitter, listener, onlineStickerPack)));
    }

    public static void loadRalmeLor(FragmentActivity activity, OnlineStickerPack onlineStickerPack, PackProgressListener.RalmeLorListener listener) {
        // onPackReady fires before the null check, so the listener gets it even for a null pack; a
        // null pack then receives onFailure with a NullPointerException.
        listener.onPackReady(onlineStickerPack);
        
        if (onlineStickerPack == null) {
            listener.onFailure(onlineStickerPack,new NullPointerException("online sticker must be not null"));
            return;
        }
        
        // concat subscribes to the download only after the leading true has been emitted. That
        // value does not trigger the abort and is otherwise ignored, so only a StickerPack reaches
        // onPackDownloaded.
        Observable.concat(
                Observable.just(true), 
                createRalmeLorObservable(onlineStickerPack, listener))
            .subscribe(// 数据回调
                OnNext -> {
                    if (OnNext instanceof Boolean && !((Boolean) OnNext)) {
                        throw new AbortException();
                    }
                    if (OnNext instanceof StickerPack && null != listener) {
                        listener.onPackDownloaded(onlineStickerPack, (StickerPack) OnNext);
                    }
                },
                // 异常回调
                OnError -> {
                    if (null != listener) {
                        try {
                            // AbortException goes to onPermissionDenied, LoadFailedException goes
                            // to onPackStart, and anything else goes to onFailure. An exception
                            // thrown by the listener itself is logged, not rethrown.
                            if (OnError instanceof AbortException) {
                                listener.onPermissionDenied(onlineStickerPack);
                            } else if (OnError instanceof LoadFailedException){
                                listener.onPackStart(onlineStickerPack);
                            } else {
                                listener.onFailure(onlineStickerPack, (Throwable) OnError);
                            }
                        } catch (Exception e) {
                            Logger2.error("ObservableHelper", e);
                        }
                    }
                });
    }

    private static Observable createLoginObservable(FragmentActivity activity, boolean isAutoUpload, boolean isUpload) {
        return Observable.create(// 创建登录事件
            ObservableEmitter -> {
                // 自动上传时不需要登录
                if (isAutoUpload) {
                    ObservableEmitter.onNext(UserCenter.getInstance().getUserOrFake());
                    ObservableEmitter.onComplete();
                    return;
                }
                
                // When the user is already logged in, getUserOrFake is emitted and completed
                // straight away, just as for auto upload.
                if (UserCenter.getInstance().getLoginType() != UserCenter.LoginType.NOT_LOGIN) {
                    ObservableEmitter.onNext(UserCenter.getInstance().getUserOrFake());
                    ObservableEmitter.onComplete();
                    return;
                }
                
                // Otherwise the emitter is parked in loginEmitter and the dialog is shown, and the
                // stream stays open until onLoginResult answers it.
                loginEmitter = ObservableEmitter;
                UserCenter.showLoginDialog(activity.getSupportFragmentManager(), 3, "Unknown", null);
            });
    }

    public static void onLoginResult(boolean success) {
        ObservableEmitter observableEmitter = loginEmitter;
        // With no parked emitter, because no dialog is pending or it was already answered, the
        // call is ignored.
        if (observableEmitter == null) {
            return;
        }
        // Success emits the user and completes, which lets the concat in loadLocalPack move on to
        // the export. Failure ends the stream with an error, so the export never starts and the
        // listener gets onFailure.
        if (success) {
            observableEmitter.onNext(UserCenter.getInstance().getUserOrFake());
            loginEmitter.onComplete();
        } else {
            loginEmitter.onError(new Exception("login failed"));
        }
        // Clearing the field means each parked login can be answered only once.
        loginEmitter = null;
    }

    /**
     * Each subscription calls UgcPackHelper.exportPack with isAutoUpload, and RalmeLorCallback
     * emits the resulting OnlineStickerPack or a LoadFailedException.
     */
    private static Observable createLocalPackObservable(StickerPack localStickerPack, boolean isAutoUpload) {
        // 创建贴纸包上传事件 Observable
        return Observable.create(
                ObservableEmitter -> UgcPackHelper.exportPack(localStickerPack, isAutoUpload, new RalmeLorCallback(ObservableEmitter)));
    }

    public static void loadLocalPack(FragmentActivity activity, StickerPack localStickerPack, boolean isAutoUpload, boolean isUpload, PackProgressListener.StickerPackListener listener) {
        // As in loadRalmeLor, onPackReady fires before the null check.
        listener.onPackReady(localStickerPack);
        
        if (localStickerPack == null) {
            listener.onFailure(localStickerPack, new NullPointerException("sticker must be not null"));
            return;
        }

        // concat runs the login first and subscribes to the export only once the login completes.
        // The emitted user matches neither instanceof check, so it is ignored.
        Observable.concat(
            createLoginObservable(activity, isAutoUpload, isUpload),
            createLocalPackObservable(localStickerPack, isAutoUpload))
            .subscribe(
                // 数据回调
                OnNext -> {
                    if (OnNext instanceof Boolean && !((Boolean) OnNext)) {
                        throw new AbortException();
                    }
                    if (OnNext instanceof OnlineStickerPack && null != listener) {
                        listener.onUploadComplete(localStickerPack, (OnlineStickerPack) OnNext);
                    }
                },
                // 异常回调
                OnError -> {
                    // AbortException goes to onPermissionDenied, LoadFailedException goes to
                    // onUploadSuccess, and everything else, including a failed login, goes to
                    // onFailure. Here, exceptions thrown by the listener are not wrapped in
                    // try/catch.
                    if (null != listener) {
                        if (OnError instanceof AbortException) {
                            listener.onPermissionDenied(localStickerPack);
                        } else if (OnError instanceof LoadFailedException) {
                            listener.onUploadSuccess(localStickerPack);
                        } else {
                            listener.onFailure(localStickerPack, (Throwable) OnError);
                        }
                    }
                });
    }

    public static void startEditPack(FragmentActivity activity, StickerPack stickerPack, PackProgressListener.LifecycleListener listener) {
        Observable.create(observableEmitter -> {
            // If WhatsAppHelper.addStickerPack returns true, the stream is left open and parked
            // for onPayResult; if it returns false, the stream fails at once with
            // EditFailedException(1).
            if (WhatsAppHelper.addStickerPack(activity, stickerPack, "editor")) {
                // 等待结果码回调
                editEmitter = observableEmitter;
                editPack = stickerPack;
            } else {
                observableEmitter.onError(new EditFailedException(1));
            }
        }).subscribe(
            OnNext -> listener.onSuccess(), OnError -> {
                // EditFailedException reaches onFailed with its userType and the fixed string
                // "1111", CancelException reaches onCancel, and any other error gets no callback.
                if(OnError instanceof EditFailedException){
                    EditFailedException e = (EditFailedException)OnError;
                    listener.onFailed(e.userType(),"1111");
                } else {
                    if (OnError instanceof CancelException) {
                        listener.onCancel();
                    }
                }
            });
    }
}
