package com.aliyun.nuwa.client.driver;

/**
 * One event for a Watcher: the connection state, the kind of change and the node path (null for a
 * pure state change).
 */
public class WatchedEvent {
    private final Watcher.Event.EventType type;
    private final Watcher.Event.KeeperState state;
    private final String path;

    public WatchedEvent(Watcher.Event.EventType type, Watcher.Event.KeeperState state, String path) {
        this.type = type;
        this.state = state;
        this.path = path;
    }

    public Watcher.Event.EventType getType() {
        return type;
    }

    public Watcher.Event.KeeperState getState() {
        return state;
    }

    public String getPath() {
        return path;
    }

    @Override
    public String toString() {
        return "WatchedEvent state:" + state + " type:" + type + " path:" + path;
    }
}
