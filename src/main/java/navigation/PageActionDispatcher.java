/*
 * Registers page bridge handlers with the base callback dispatcher, each under the event name it
 * reports about itself.
 */
package navigation;

import android.content.Context;

import callbacks.CallbackDispatcher;

/**
 * 页面响应分发器
 * 按事件名注册页面动作处理器
 */
public class PageActionDispatcher extends CallbackDispatcher {
    public PageActionDispatcher(Context context) {
        super(context);
    }

    public void dispatch(JsBridgeHandler callback) {
        // The registration key comes from the handler itself, so callers never pass a name.
        super.register(callback.getJsEventName(), callback);
    }

    public void dispatchAll(JsBridgeHandler... callback) {
        // Handlers are registered in argument order, and an empty call registers nothing.
        for (JsBridgeHandler bridgeHandler : callback) {
            dispatch(bridgeHandler);
        }
    }
}
