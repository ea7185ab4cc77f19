/*
 * An event carrying an int code and a message; for example, new MsgEvent(200, "ok") prints as
 * MsgEvent{code=200, msg='ok'}.
 */
package app.event;

import event.Event;

/**
 * 消息事件
 */
public class MsgEvent extends Event {
    
    private int code;
    private String message;
    
    public MsgEvent(int code, String message) {
        this.code = code;
        this.message = message;
    }
    
    public int getCode() {
        return code;
    }
    
    public String getMessage() {
        return message;
    }
    
    @Override
    public String toString() {
        return "MsgEvent{" +
                "code=" + code +
                ", msg='" + message + '\'' +
                '}';
    }
}
