package com.aliyun.nuwa.client.driver;

import java.util.Set;

/**
 * Decides which watchers receive an event for a given connection state, event type and path.
 */
public interface ClientWatchManager {
    /**
     * Return a set of watchers that should be notified of the event.
     */
    Set<Watcher> materialize(Watcher.Event.KeeperState state,
                                        Watcher.Event.EventType type,
                                        String path);
}
