package com.aliyun.nuwa.client.driver;

/**
 * Receives the events of a driver session: connection state changes and, for watched nodes, node
 * changes.
 */
public interface Watcher {
    interface Event {
        enum KeeperState {
            Disconnected,
            SyncConnected,
            AuthFailed,
            ConnectedReadOnly,
            SaslAuthenticated,
            Expired,
            Closed
        }

        enum EventType {
            None,
            NodeCreated,
            NodeDeleted,
            NodeDataChanged,
            NodeChildrenChanged,
            DataWatchRemoved,
            ChildWatchRemoved,
            PersistentWatchRemoved
        }
    }

    void process(WatchedEvent event);
}
