/*
 * Record for one entry: a content string, a master-address flag, and two retry schedules, one for
 * recreation and one for subscription. Each schedule holds a delay and the id of a pending task.
 * Every field is read and written through plain getters and setters with no synchronization, so
 * callers that share an entry across threads must guard it themselves.
 */
package com.aliyun.alsario.nuwa.client.naming.cache;

public class RegEntry {
    /**
     * Both delays start at 1 and change only through their setters.
     */
    private int delayToRecreate = 1;
    /**
     * Both task ids start at -1 until a setter stores another value.
     */
    private long pendingRecreateTaskId = -1;

    private int delayToSubscribe = 1;
    private long pendingSubscribeTaskId = -1;

    private String content;
    /**
     * Defaults to false; only setIsMasterAddress changes it.
     */
    private boolean isMasterAddress = false;

    public RegEntry() {
    }

    /**
     * Chains to the no-argument constructor, so the delays and task ids keep their defaults and
     * only content is set.
     */
    public RegEntry(String content) {
        this();
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getDelayToRecreate() {
        return delayToRecreate;
    }

    public void setDelayToRecreate(int delayToRecreate) {
        this.delayToRecreate = delayToRecreate;
    }

    public long getPendingRecreateTaskId() {
        return pendingRecreateTaskId;
    }

    public void setPendingRecreateTaskId(long pendingRecreateTaskId) {
        this.pendingRecreateTaskId = pendingRecreateTaskId;
    }

    public int getDelayToSubscribe() {
        return delayToSubscribe;
    }

    public void setDelayToSubscribe(int delayToSubscribe) {
        this.delayToSubscribe = delayToSubscribe;
    }

    public long getPendingSubscribeTaskId() {
        return pendingSubscribeTaskId;
    }

    public void setPendingSubscribeTaskId(long pendingSubscribeTaskId) {
        this.pendingSubscribeTaskId = pendingSubscribeTaskId;
    }

    public boolean getIsMasterAddress() {
        return isMasterAddress;
    }

    public void setIsMasterAddress(boolean isMasterAddress) {
        this.isMasterAddress = isMasterAddress;
    }

}
