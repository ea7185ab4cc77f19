/*
 * Counts down seconds on a skip control using a Handler that reposts message 1 once per second.
 * setSkipDuration sets the seconds and starts ticking; each tick decrements the count and updates
 * the text until it drops below zero, which sets finished. cancelCountdown removes pending ticks,
 * and startCountdown resumes them only if the count has not run out.
 */
package com.bratelio.sticker.moudle.flash;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratetia.personal.R;
import com.bratelio.sticker.utils.ActivityUtils;
public class FlashSkipView extends LinearLayout {
    private TextView countdownText;
    /**
     * -1 means no duration has been set, so startCountdown does nothing before setSkipDuration.
     */
    private int duration = -1;
    private boolean finished = false;

    @SuppressLint("HandlerLeak")
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // If the hosting context is no longer valid, ticking stops and the view is marked
            // finished without touching the text.
            if (ActivityUtils.isContextInvalid(getContext())) {
                finished = true;
                timerHandler.removeMessages(msg.what);
                return;
            }

            switch (msg.what) {
                default:
                    super.handleMessage(msg);
                    break;

                case 1:
                    // Example: setSkipDuration(3000) shows 3, ticks show 2, 1, 0, and the fourth
                    // tick makes it -1 and sets finished, about four seconds after the call.
                    duration -= 1;
                    if (duration < 0) {
                        finished = true;
                    } else {
                        countdownText.setText(String.valueOf(duration));
                        msg = timerHandler.obtainMessage(1);
                        timerHandler.sendMessageDelayed(msg, 1000L);
                    }
                    break;
            }
        }
    };

    public FlashSkipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        View v = View.inflate(getContext(), R.layout.flash_skip_layout, this);
        countdownText = v.findViewById(R.id.flash_ad_time);

        int pl = (int) getResources().getDimension(R.dimen.common_10);
        int pt = pl;
        // End padding adds common_3 on top of the common_10 used on the other sides.
        int pe = (int) getResources().getDimension(R.dimen.common_3) + pl;
        int pb = pl;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            setPaddingRelative(pl, pt, pe, pb);
        } else {
            setPadding(pl, pt, pe, pb);
        }
    }

    public boolean isFinished() {
        return finished;
    }

    public int getDuration() {
        return duration;
    }

    public void cancelCountdown() {
        timerHandler.removeMessages(1);
    }

    public void startCountdown() {
        if (duration < 0) {
            return;
        }

        Message message = timerHandler.obtainMessage(1);
        timerHandler.sendMessageDelayed(message, 1000L);
    }

    public void setSkipDuration(long ts) {
        // Milliseconds are truncated to whole seconds, so 2500 becomes 2.
        this.duration = (int) (ts / 1000);
        countdownText.setText(String.valueOf(duration));
        Message message = timerHandler.obtainMessage(1);
        timerHandler.sendMessageDelayed(message, 1000L);
    }
}
