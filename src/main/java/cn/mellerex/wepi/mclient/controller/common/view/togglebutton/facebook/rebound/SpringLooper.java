package cn.mellerex.wepi.mclient.controller.common.view.togglebutton.facebook.rebound;

/**
 * 驱动 BaseSpringSystem 逐帧运行：start 后反复调用 mSpringSystem.loop，直到 stop
 */
public abstract class SpringLooper {

    /**
     * Stays null until BaseSpringSystem's constructor passes itself in.
     */
    protected BaseSpringSystem mSpringSystem;

    /**
     * 由 BaseSpringSystem 的构造方法设置
     */
    public void setSpringSystem(BaseSpringSystem springSystem) {
        mSpringSystem = springSystem;
    }

    /**
     * Called only when the system goes from idle to active; stop is called once every spring
     * rests.
     */
    public abstract void start();

    public abstract void stop();
}
