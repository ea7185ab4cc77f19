/*
 * Declares what a navigation target must expose: type, id, recommendation strategy and extras.
 */
package app.target;

import com.bratelio.sticker.pojo.Extras;

//跳转目标的必需属性
public interface TargetInfo {
    //目标类型
    String getTargetType();

    //目标Id
    String getTargetId();

    //推荐策略
    String getTargetStrategy();

    Extras getTargetExtras();

}
