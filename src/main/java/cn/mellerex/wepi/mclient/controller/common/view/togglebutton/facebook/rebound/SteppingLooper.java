/*
 * Drives the inherited spring system by explicit steps rather than by a timer. Start resets the
 * accumulated clock to zero, and each step adds its amount and runs one loop at that time.
 */
package cn.mellerex.wepi.mclient.controller.common.view.togglebutton.facebook.rebound;

public class SteppingLooper extends SpringLooper{
	  private long mLastTime;
	  private boolean mStarted;
	
	  @Override
	  public void start() {
	    mStarted = true;
	    mLastTime = 0;
	  }

	  /**
	   * 设置改变动画状态
	   */
	  public boolean step(long timeStep) {
	    // Before start, or after stop, a step does nothing and reports false.
	    if (mSpringSystem == null || !mStarted) {
	      return false;
	    }
	    // 累加动画执行时间
	    long time = mLastTime + timeStep;
	    // 改变域内动画状态
	    mSpringSystem.loop(time);
	    // 记录这次loop的时间
	    mLastTime = time;
	    // 返回系统动画是否空闲
	    return mSpringSystem.getIsIdle();
	  }

	  @Override
	  public void stop() {
	    mStarted = false;
	  }
}
