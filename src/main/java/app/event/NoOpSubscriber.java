/*
 * An Observer whose four callbacks do nothing, so subclasses override only the ones they need;
 * unless onError is overridden, errors are silently ignored.
 */
package app.event;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * 简化的 Observer 基类（空实现）
 */
public abstract class NoOpSubscriber<T> implements Observer<T> {
    
    @Override
    public void onSubscribe(Disposable d) {
        // 空实现
    }
    
    @Override
    public void onNext(T t) {
        // 空实现
    }
    
    @Override
    public void onComplete() {
        // 空实现
    }
    
    @Override
    public void onError(Throwable throwable) {
        // 空实现
    }
}
