package com.taobao.vipserver.client.core;

import java.util.Map;

/**
 * One server API call to make (action and parameters) and whether it has been made successfully.
 */
public class OperationInfo {

    private final String action;

    private final Map<String, String> params;

    /**
     * Volatile so a success set by one thread shows to another reading isSuccess.
     */
    private volatile boolean success;

    public OperationInfo(String action, Map<String, String> params) {
        this.action = action;
        // The map is kept as passed, so the caller's later changes show through.
        this.params = params;
    }

    public String getAction() {
        return action;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
