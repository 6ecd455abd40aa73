/*
 * Keeps the set of springs in motion and switches the looper on and off around them. Activating a
 * spring while idle starts the looper, and the looper then calls loop with the elapsed
 * milliseconds. loop drops springs that have settled and stops the looper once none remain.
 */
package cn.mellerex.wepi.mclient.controller.common.view.togglebutton.facebook.rebound;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 弹簧系统：管理弹簧，有弹簧在运动时由 SpringLooper 驱动 loop，全部静止后停止 looper
 */
public class BaseSpringSystem {

    private final SpringLooper mSpringLooper;
    private final CopyOnWriteArraySet<Spring> mActiveSprings = new CopyOnWriteArraySet<Spring>();
    private boolean mIdle = true;

    public BaseSpringSystem(SpringLooper springLooper) {
        mSpringLooper = springLooper;
        // Registers this system with the looper so the looper has a system to call loop on.
        mSpringLooper.setSpringSystem(this);
    }

    /**
     * 是否所有弹簧都已静止
     */
    public boolean getIsIdle() {
        return mIdle;
    }

    public Spring createSpring() {
        return new Spring(this);
    }

    /**
     * 弹簧开始运动
     */
    void activateSpring(Spring spring) {
        mActiveSprings.add(spring);
        // Only the first activation after an idle period starts the looper; further activations
        // just add to the set, which ignores duplicates.
        if (mIdle) {
            mIdle = false;
            mSpringLooper.start();
        }
    }

    /**
     * 推进所有运动中的弹簧
     *
     * @param ellapsedMillis 距上次 loop 的毫秒数
     */
    public void loop(double ellapsedMillis) {
        // The set's iterator walks a snapshot, so removing a spring inside this loop does not
        // disturb the iteration.
        for (Spring spring : mActiveSprings) {
            if (spring.systemShouldAdvance()) {
                spring.advance(ellapsedMillis / 1000.0);
            } else {
                mActiveSprings.remove(spring);
            }
        }
        if (mActiveSprings.isEmpty()) {
            mIdle = true;
            mSpringLooper.stop();
        }
    }
}
