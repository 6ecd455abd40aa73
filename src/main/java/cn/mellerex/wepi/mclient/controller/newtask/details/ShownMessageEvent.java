/*
 * Serializable event naming a task id; isMyTask stays null until the poster sets it.
 */
package cn.mellerex.wepi.mclient.controller.newtask.details;

import java.io.Serializable;

public class ShownMessageEvent implements Serializable {
    public ShownMessageEvent(Long taskId) {
        this.taskId = taskId;
    }

    public Long taskId;
    public Boolean isMyTask;
}
