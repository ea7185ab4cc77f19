package app.event;

import if_.g_2;

import lf.b_2;

/**
 * 简化的 Observer 基类（空实现）
 */
public abstract class NoOpSubscriber implements g_2 {
    
    /**
     * All four callbacks ignore their input, including onError; subclasses override only what they
     * need.
     */
    @Override
    public void a(b_2 d) {
        // 空实现
    }
    
    @Override
    public void b(Object t) {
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
