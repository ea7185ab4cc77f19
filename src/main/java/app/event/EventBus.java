/*
 * A process-wide RxJava event bus. post pushes events into a serialized PublishSubject, and
 * observe filters that stream by class, so subscribers see only events posted after they
 * subscribe. Sticky events are also kept in a map keyed by their exact runtime class, one per
 * class. This lets observeSticky replay the latest one to each new subscriber.
 */
package app.event;

import com.calrolin.common.utils.ThreadUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * EventBus - 事件总线
 * 发布/订阅模式的事件系统
 */
public class EventBus {
    
    /**
     * Volatile, together with the double null check in getInstance, means one instance is created
     * while later calls skip the lock.
     */
    private static volatile EventBus instance;
    
    /** 主事件流（线程安全） */
    private final Subject<Object> bus = PublishSubject.create().toSerialized();
    
    /** Sticky 事件缓存 */
    private final Map<Class<?>, Object> stickyEvents = new ConcurrentHashMap<>();
    
    /**
     * 获取单例实例
     */
    public static EventBus getInstance() {
        if (instance == null) {
            synchronized (EventBus.class) {
                if (instance == null) {
                    instance = new EventBus();
                }
            }
        }
        return instance;
    }
    
    /**
     * 发布事件（普通事件）
     */
    public void post(Object event) {
        bus.onNext(event);
    }
    
    /**
     * 发布事件（延迟发送）
     * @param event 事件
     * @param delayMs 延迟毫秒数
     */
    public void postDelayed(Object event, long delayMs) {
        ThreadUtils.postDelayed(() -> postInternal(event), delayMs);
    }
    
    /**
     * 发布粘性事件（Sticky）
     * 新订阅者会立即收到最新的 sticky 事件
     */
    public void postSticky(Object event) {
        synchronized (stickyEvents) {
            // A newer sticky event of the same class replaces the older one. A subclass instance
            // is stored under its own class, so observeSticky for the superclass does not replay
            // it.
            stickyEvents.put(event.getClass(), event);
        }
        post(event);
    }
    
    /**
     * 移除 sticky 事件
     */
    public <T> T removeSticky(Class<T> eventType) {
        synchronized (stickyEvents) {
            // Returns the removed event, or null when none was stored for that exact class.
            return eventType.cast(stickyEvents.remove(eventType));
        }
    }

    /**
     * 订阅事件（普通事件）
     */
    public <T> Observable<T> observe(Class<T> eventType) {
        return bus.ofType(eventType);
    }
    
    /**
     * 订阅事件（包括 sticky 历史事件）
     */
    public <T> Observable<T> observeSticky(final Class<T> eventType) {
        // defer repeats the sticky lookup for every subscription, so each subscriber gets the
        // event stored at the moment it subscribes.
        return Observable.defer(() -> {
        Observable<T> stream;
        synchronized (stickyEvents) {
            stream = bus.ofType(eventType);
            // 获取当前的 sticky 事件
            Object stickyEvent = stickyEvents.get(eventType);
            if (stickyEvent != null) {
                // 将 sticky 事件与普通事件流合并
                stream = stream.mergeWith(Observable.just(eventType.cast(stickyEvent)));
            }
        }
        return stream;
        });
    }
    
    private void postInternal(Object event) {
        bus.onNext(event);
    }
}
