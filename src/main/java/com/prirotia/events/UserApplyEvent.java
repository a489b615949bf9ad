/*
 * Event carrying the parameters of an application the user confirmed and whether a robot interview
 * is enabled; the map is kept as passed, not copied.
 */
package com.prirotia.events;

import java.util.Map;

/**
 * 用户确认投递：投递参数，以及是否走机器人面试
 */
public class UserApplyEvent {

    private Map<String, Object> params;
    private boolean robotInterviewEnable;

    public UserApplyEvent(Map<String, Object> params, boolean robotInterviewEnable) {
        this.params = params;
        this.robotInterviewEnable = robotInterviewEnable;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public boolean isRobotInterviewEnable() {
        return robotInterviewEnable;
    }
}
