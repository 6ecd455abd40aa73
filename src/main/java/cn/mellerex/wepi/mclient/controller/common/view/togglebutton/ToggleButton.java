/*
 * Draws an on/off switch itself. A click flips toggleOn and moves a spring's end value to 1 or 0,
 * each spring step triggers invalidate, and onDraw maps the current spring value to the track
 * colour, the white inner fill and the knob position. An inner FrameLooper, handed to this
 * button's own spring system, steps the spring once per display frame between start and stop.
 */
package cn.mellerex.wepi.mclient.controller.common.view.togglebutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import cn.mellerex.wepi.mclient.controller.common.view.togglebutton.facebook.rebound.BaseSpringSystem;
import cn.mellerex.wepi.mclient.controller.common.view.togglebutton.facebook.rebound.Spring;
import cn.mellerex.wepi.mclient.controller.common.view.togglebutton.facebook.rebound.SpringListener;
import cn.mellerex.wepi.mclient.controller.common.view.togglebutton.facebook.rebound.SpringLooper;

/**
 * 开关：点击切换开/关，圆点以弹簧动画滑动，开时底色为绿色
 * <p>
 * 点击切换时回调 OnToggleChanged；setToggleOff 只改状态，不回调。
 */
public class ToggleButton extends View {

    /** 弹力与阻尼（对应 Origami 的 tension 50、friction 7） */
    private static final double SPRING_TENSION = 266.4;
    private static final double SPRING_FRICTION = 22;

    private static final int ON_COLOR = 0xFF4EBB7F;
    private static final int OFF_BORDER_COLOR = 0xFFDADBDA;
    private static final int OFF_COLOR = Color.WHITE;
    private static final int SPOT_COLOR = Color.WHITE;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final Spring spring;
    private final float borderWidth;

    private boolean toggleOn = false;
    private OnToggleChanged listener;

    public ToggleButton(Context context) {
        this(context, null);
    }

    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A border of 2 dp in pixels, e.g. 6 px at density 3; it also sets the knob's gap from the
        // edge.
        borderWidth = 2 * context.getResources().getDisplayMetrics().density;
        BaseSpringSystem springSystem = new BaseSpringSystem(new FrameLooper());
        spring = springSystem.createSpring();
        spring.setSpringConfig(SPRING_TENSION, SPRING_FRICTION);
        spring.addListener(new SpringListener() {
            @Override
            public void onSpringUpdate(Spring spring) {
                // Each spring step only redraws; all geometry is derived from the spring's value
                // in onDraw.
                invalidate();
            }

            @Override
            public void onSpringAtRest(Spring spring) {
            }

            @Override
            public void onSpringActivate(Spring spring) {
            }

            @Override
            public void onSpringEndStateChange(Spring spring) {
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleOn = !toggleOn;
                spring.setEndValue(toggleOn ? 1 : 0);
                // The listener hears the new state at once, before the knob has finished moving.
                if (listener != null) {
                    listener.onToggle(toggleOn);
                }
            }
        });
    }

    public boolean isToggleOn() {
        return toggleOn;
    }

    /**
     * 设为关（有动画，不回调）
     */
    public void setToggleOff() {
        toggleOn = false;
        spring.setEndValue(0);
    }

    public void setOnToggleChanged(OnToggleChanged listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Clamped to 0 to 1 because a spring can overshoot its end value, which would otherwise
        // push the knob past the ends of the track.
        float value = (float) Math.max(0, Math.min(1, spring.getCurrentValue()));
        float width = getWidth();
        float height = getHeight();
        float radius = height / 2;

        // 底色：关时白底灰边，开时绿色
        rect.set(0, 0, width, height);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(blend(OFF_BORDER_COLOR, ON_COLOR, value));
        canvas.drawRoundRect(rect, radius, radius, paint);
        // The white inset shrinks from one border width when off to nothing when on; e.g. with a 6
        // px border it is 3 px at value 0.5, so the green grows inward as the switch turns on.
        float inner = borderWidth * (1 - value);
        if (inner > 0) {
            rect.set(inner, inner, width - inner, height - inner);
            paint.setColor(OFF_COLOR);
            canvas.drawRoundRect(rect, radius - inner, radius - inner, paint);
        }

        // 圆点
        float spotRadius = radius - borderWidth;
        // The knob centre runs from radius to width minus radius; for a 100×50 view that is 25 to
        // 75, and 50 at value 0.5.
        float spotX = radius + (width - 2 * radius) * value;
        paint.setColor(SPOT_COLOR);
        canvas.drawCircle(spotX, radius, spotRadius, paint);
        // A thin ring in the track colour is drawn over the white knob so it stays visible against
        // the white off background.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(borderWidth / 2);
        paint.setColor(blend(OFF_BORDER_COLOR, ON_COLOR, value));
        canvas.drawCircle(spotX, radius, spotRadius, paint);
    }

    /**
     * Blends each ARGB channel linearly: ratio 0 gives from and 1 gives to, and e.g. a channel
     * going from 200 to 100 at ratio 0.25 becomes 175.
     */
    private static int blend(int from, int to, float ratio) {
        int a = (int) (Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * ratio);
        int r = (int) (Color.red(from) + (Color.red(to) - Color.red(from)) * ratio);
        int g = (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * ratio);
        int b = (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * ratio);
        return Color.argb(a, r, g, b);
    }

    /**
     * 按显示帧驱动弹簧
     */
    private class FrameLooper extends SpringLooper implements Runnable {
        private boolean started;
        private long lastTime;

        @Override
        public void start() {
            // A second start while running would post a second frame callback, so it returns
            // early.
            if (started) {
                return;
            }
            started = true;
            // Reset here so the first step measures from the start call rather than from the
            // looper's last run.
            lastTime = SystemClock.uptimeMillis();
            postOnAnimation(this);
        }

        @Override
        public void run() {
            if (!started || mSpringSystem == null) {
                return;
            }
            long now = SystemClock.uptimeMillis();
            mSpringSystem.loop(now - lastTime);
            lastTime = now;
            // started is checked again after the loop, so a stop during the step ends the chain of
            // frames.
            if (started) {
                postOnAnimation(this);
            }
        }

        @Override
        public void stop() {
            started = false;
            removeCallbacks(this);
        }
    }

    /**
     * 开关状态变化（点击切换时）
     */
    public interface OnToggleChanged {
        public void onToggle(boolean on);
    }
}
