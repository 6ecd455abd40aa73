/*
 * Models one damped spring whose position is pulled toward an end value by tension and slowed by
 * friction, integrated in fixed 1 ms steps. setEndValue registers the spring with its system, and
 * the system's loop calls systemShouldAdvance and advance on every frame. advance notifies
 * listeners once when motion starts, on every update, and once when the spring comes to rest.
 */
package cn.mellerex.wepi.mclient.controller.common.view.togglebutton.facebook.rebound;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 弹簧：当前值在弹力（tension）与阻尼（friction）作用下趋向目标值（endValue）
 */
public class Spring {

    /** 单次推进的最大时长，避免掉帧后跳变过大 */
    private static final double MAX_DELTA_TIME_SEC = 0.064;
    /** 积分步长 */
    private static final double SOLVER_TIMESTEP_SEC = 0.001;
    /** 速度与位移都小于该值视为静止 */
    private static final double REST_THRESHOLD = 0.005;

    private final BaseSpringSystem mSpringSystem;
    private final CopyOnWriteArraySet<SpringListener> mListeners = new CopyOnWriteArraySet<SpringListener>();
    private double mTension = 40;
    private double mFriction = 7;
    private double mPosition;
    private double mVelocity;
    private double mEndValue;
    private double mTimeAccumulator;
    /**
     * Starts true; advance clears it on the first step of a motion, which triggers
     * onSpringActivate, and sets it again when the spring settles.
     */
    private boolean mWasAtRest = true;

    Spring(BaseSpringSystem springSystem) {
        mSpringSystem = springSystem;
    }

    /**
     * 设置弹力与阻尼
     */
    public Spring setSpringConfig(double tension, double friction) {
        mTension = tension;
        mFriction = friction;
        return this;
    }

    public double getCurrentValue() {
        return mPosition;
    }

    /**
     * 设置目标值，弹簧开始向它运动
     */
    public Spring setEndValue(double endValue) {
        // A repeated end value is ignored only if the spring already rests there; otherwise the
        // spring is registered again and listeners hear the end-state change again.
        if (mEndValue == endValue && isAtRest()) {
            return this;
        }
        mEndValue = endValue;
        mSpringSystem.activateSpring(this);
        for (SpringListener listener : mListeners) {
            listener.onSpringEndStateChange(this);
        }
        return this;
    }

    public Spring addListener(SpringListener listener) {
        mListeners.add(listener);
        return this;
    }

    boolean isAtRest() {
        return Math.abs(mVelocity) <= REST_THRESHOLD && Math.abs(mEndValue - mPosition) <= REST_THRESHOLD;
    }

    boolean systemShouldAdvance() {
        return !isAtRest() || !mWasAtRest;
    }

    /**
     * 推进 realDeltaTime 秒
     */
    void advance(double realDeltaTime) {
        boolean isAtRest = isAtRest();
        if (isAtRest && mWasAtRest) {
            return;
        }
        // Clamping limits one long frame to at most 64 solver steps, and time left below 1 ms
        // carries into the next call. For example, a 16.5 ms frame runs about 16 steps and keeps
        // about 0.5 ms.
        mTimeAccumulator += Math.min(realDeltaTime, MAX_DELTA_TIME_SEC);
        while (mTimeAccumulator >= SOLVER_TIMESTEP_SEC) {
            mTimeAccumulator -= SOLVER_TIMESTEP_SEC;
            // Velocity is updated first, and the new velocity then moves the position.
            double acceleration = mTension * (mEndValue - mPosition) - mFriction * mVelocity;
            mVelocity += acceleration * SOLVER_TIMESTEP_SEC;
            mPosition += mVelocity * SOLVER_TIMESTEP_SEC;
        }

        boolean notifyActivate = false;
        if (mWasAtRest) {
            mWasAtRest = false;
            notifyActivate = true;
        }
        boolean notifyAtRest = false;
        if (isAtRest()) {
            // Snapping to the end value and zeroing velocity makes isAtRest hold exactly, so
            // systemShouldAdvance turns false and the system drops the spring on its next loop.
            mPosition = mEndValue;
            mVelocity = 0;
            mWasAtRest = true;
            notifyAtRest = true;
        }
        for (SpringListener listener : mListeners) {
            if (notifyActivate) {
                listener.onSpringActivate(this);
            }
            listener.onSpringUpdate(this);
            if (notifyAtRest) {
                listener.onSpringAtRest(this);
            }
        }
    }
}
