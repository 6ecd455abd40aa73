/*
 * Event for a task id whose updateSource is one of the three constants (remote, local, cached);
 * the texts and wait time start unset and are left for the poster to fill.
 */
package cn.mellerex.wepi.mclient.controller.newtask.details;

public class TaskDetailUpdatingEvent {

    public static final int UPDATE_SOURCE_REMOTE = 0;
    public static final int UPDATE_SOURCE_LOCAL = 1;
    public static final int UPDATE_SOURCE_CACHED = 2;

    public TaskDetailUpdatingEvent(Long taskId, int updateSource) {
        this.taskId = taskId;
        this.updateSource = updateSource;
    }

    public Long taskId;
    public int updateSource;

    public String shownText;
    public String errText;
    public String timeoutText;
    public long waitTimeMs;
}
