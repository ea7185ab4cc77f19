/*
 * Runs a three-wheel slot machine that spins to chosen items. setItems loads the same items into
 * all wheels, the second and third in shuffled order; setTargets names the wanted item for each
 * wheel by its position in the first wheel; startSpin then starts the wheels one after another, a
 * short delay apart. The spinning flag is raised when the first wheel starts scrolling and lowered
 * when the third finishes, at which point the stop listener receives the first target. Calls need
 * that order: setItems, then setTargets, then startSpin.
 */
package com.bratelio.sticker.widgets.tiger;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bratelio.sticker.R;

import app.wheel.WheelScrollListener;

import adapter.SlotMachineAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SlotMachineView extends LinearLayout {
    /**
     * Each target is an index into its own wheel's item order, so only firstTarget is in the order
     * given to setItems.
     */
    private int firstTarget = 0;
    private int secondTarget, thirdTarget;
    private WheelView firstWheel, secondWheel, thirdWheel;
    private long spinDelay = 200;
    private int runningTime = 2000;
    /**
     * Set by setItems to 200 full turns of the item list.
     */
    private int spinDistance = 0;
    private int itemCount = 0;
    private List firstWheelItems = new ArrayList();
    private List secondWheelItems = new ArrayList();
    private List thirdWheelItems = new ArrayList();

    private boolean spinning;
    private boolean bingo;

    public interface OnSlotStopListener {
        public void onSlotStop(int selected);
    }

    private OnSlotStopListener stopListener;
    private WheelScrollListener spinStartListener = new WheelScrollListener() {
        @Override
        public void onScrollingStarted(WheelView wheel) {
            spinning = true;
        }

        @Override
        public void onScrollingFinished(WheelView wheel) {
        }
    };

    private WheelScrollListener idleListener = new WheelScrollListener() {
        @Override
        public void onScrollingStarted(WheelView wheel) {

        }

        @Override
        public void onScrollingFinished(WheelView wheel) {
        }
    };

    /**
     * The third wheel starts last, so its stop ends the spin as a whole.
     */
    private WheelScrollListener thirdWheelStopListener = new WheelScrollListener() {
        @Override
        public void onScrollingStarted(WheelView wheel) {
            
        }

        @Override
        public void onScrollingFinished(WheelView wheel) {
            spinning = false;
            if (stopListener != null) {
                stopListener.onSlotStop(firstTarget);
            }
        }
    };

    public SlotMachineView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setUpDefaults();
        initWheels();
    }

    private void setUpDefaults() {}

    /**
     * With no items every index is rejected, as is the -1 that setTargets yields for an item it
     * cannot find.
     */
    private boolean isValidIndex(int idx){
        return idx >= 0 && idx <= itemCount -1;
    }

    /**
     * Tags are set in initWheels; any other tag, including "w1", falls back to firstTarget.
     */
    private int getWheelTarget(WheelView wheel) {
        String tag = (String) wheel.getTag();
        if("w3".equals(tag)) {
            return thirdTarget;
        } else if ("w2".equals(tag)) {
            return secondTarget;
        } else {
            return firstTarget;
        }
    }

    private void initWheels() {
        ConstraintLayout root = (ConstraintLayout) View.inflate(getContext(), R.layout.layout_slot_machine, null);
        root.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        firstWheel = (WheelView) root.findViewById(R.id.wheel1);
        secondWheel = (WheelView) root.findViewById(R.id.wheel2);
        thirdWheel = (WheelView) root.findViewById(R.id.wheel3);
        firstWheel.setTag("w1");
        secondWheel.setTag("w2");
        thirdWheel.setTag("w3");

        firstWheel.addScrollingListener(spinStartListener);
        secondWheel.addScrollingListener(idleListener);
        thirdWheel.addScrollingListener(thirdWheelStopListener);

        // The same random start between 0 and 9 is used on all three wheels.
        int initBase = (int) (Math.random()*10);
        setupWheel(firstWheel, initBase);
        setupWheel(secondWheel, initBase);
        setupWheel(thirdWheel, initBase);

        addView(root);
    }

    private void setupWheel(WheelView wheel, int base){
        wheel.setCurrentItem(base);
        // Wrapping is what lets spinWheel's distances run far past the item count.
        wheel.setCyclic(true);
        wheel.setEnabled(false);
    }

    /**
     * Worked example: 10 items give a spinDistance of 2000; from index 3 to target 7 the distance
     * is 2000 + 10 - 3 + 7 = 2014, and (3 + 2014) mod 10 = 7. Since the current index is below
     * itemCount, the sum stays positive.
     */
    private void spinWheel(WheelView wheel) {
        if (wheel != null) {
            int currIdx = wheel.getCurrentItem();
            // Several full turns, then land on this wheel's target item
            int dist = spinDistance + itemCount - currIdx + getWheelTarget(wheel);
            wheel.scroll(dist, runningTime);
        }
    }

    public boolean getBingo(){
        return bingo;
    }

    public boolean isSpinning() {
        return spinning;
    }

    /**
     * Items are appended to whatever the lists already hold, while itemCount and spinDistance come
     * from this call's list alone. Shuffling gives the wheels different orders of the same items.
     */
    public void setItems(Context context, List data){
        firstWheelItems.addAll(data);
        secondWheelItems.addAll(data);
        thirdWheelItems.addAll(data);

        SlotMachineAdapter adapter = new SlotMachineAdapter(context ,firstWheelItems);
        firstWheel.setViewAdapter(adapter);

        Collections.shuffle(secondWheelItems);
        SlotMachineAdapter adapter2 = new SlotMachineAdapter(context ,secondWheelItems);
        secondWheel.setViewAdapter(adapter2);

        Collections.shuffle(thirdWheelItems);
        SlotMachineAdapter adapter3 = new SlotMachineAdapter(context ,thirdWheelItems);
        thirdWheel.setViewAdapter(adapter3);

        itemCount = data.size();
        spinDistance = itemCount * 200;
    }

    /**
     * Arguments are indices in the first wheel's order; the second and third are translated to
     * where that item landed after shuffling. With [A, B, C] and a second wheel of [C, A, B], tar2
     * of 0 gives secondTarget 1. Before setItems, get on the empty first list throws.
     */
    public void setTargets(int tar1, int tar2, int tar3){
        firstTarget = tar1;
        secondTarget = secondWheelItems.indexOf(firstWheelItems.get(tar2));
        thirdTarget = thirdWheelItems.indexOf(firstWheelItems.get(tar3));
    }

    /**
     * Does nothing while spinning or when any target is out of range. The delayed starts use
     * Handlers bound to the calling thread's Looper, so this has to run on a thread that has one.
     */
    public void startSpin() {
        if(!isSpinning() && isValidIndex(firstTarget) && isValidIndex(secondTarget) && isValidIndex(thirdTarget)) {
            spinWheel(firstWheel);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    spinWheel(secondWheel);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            spinWheel(thirdWheel);
                        }
                    }, spinDelay);
                }
            }, spinDelay);
        }
    }

    /**
     * Only stored here and read back by getBingo.
     */
    public void setBingo(boolean isSuccess) {
        bingo = isSuccess;
    }

    public void setOnSlotStopListener(OnSlotStopListener listener) {
        stopListener = listener;
    }

    /**
     * Milliseconds each wheel scrolls for; spins started afterwards use the new value.
     */
    public void setRunningTime(int time) {
        runningTime = time;
    }
}
