/*
 * Opens a driver session to the test cluster's ZooKeeper address and checks the answers of
 * asynchronous calls and the session's timing values. Each call's callback pushes a Result into a
 * queue, and take waits for the next one. Calls and assertions therefore advance strictly one at a
 * time, in the order the calls are issued. The connection watcher feeds a separate queue of keeper
 * states, and SyncConnected must be its first entry before any call is made.
 */
package com.aliyun.nuwa.client.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.aliyun.alsario.nuwa.NuwaTestCluster;
import com.aliyun.nuwa.client.driver.data.Stat;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The driver against a ZooKeeper server on 127.0.0.1: result codes, ephemeral owners, and the
 * grace period and ping times that lock clients rely on.
 */
public class ZooKeeperTest {

    /**
     * One callback answer: the raw result code, the callback's payload (the created name or the
     * read bytes, else null), and the Stat for callbacks that supply one.
     */
    private static final class Result {
        final int rc;
        final Object value;
        final Stat stat;

        Result(int rc, Object value, Stat stat) {
            this.rc = rc;
            this.value = value;
            this.stat = stat;
        }
    }

    /**
     * poll returns null after ten seconds, so a callback that never fires fails the test with "no
     * answer" instead of blocking forever.
     */
    private static Result take(BlockingQueue<Result> results) throws InterruptedException {
        Result r = results.poll(10, TimeUnit.SECONDS);
        assertTrue("no answer", r != null);
        return r;
    }

    @Test
    public void answersCarryCodesAndOwners() throws Exception {
        final BlockingQueue<Watcher.Event.KeeperState> states = new LinkedBlockingQueue<>();
        // The 4000 ms session timeout and 1500 ms grace period are the values the second test
        // reads back through getSessionTimeout and getGracePeriod. The trailing boolean is true
        // here and false in that test.
        ZooKeeper zk = new ZooKeeper(NuwaTestCluster.get().getZkConnect(), 4000, 1500,
                event -> states.add(event.getState()), true);
        try {
            assertEquals(Watcher.Event.KeeperState.SyncConnected, states.poll(10, TimeUnit.SECONDS));
            assertEquals(ZooKeeper.States.CONNECTED, zk.getState());
            BlockingQueue<Result> results = new LinkedBlockingQueue<>();

            zk.create("/driver-test", "v".getBytes(), ZooDefs.Ids.OPEN_ACL_UNSAFE, CreateMode.EPHEMERAL,
                    (rc, path, ctx, name) -> results.add(new Result(rc, name, null)), null);
            assertEquals(KeeperException.Code.OK, KeeperException.Code.get(take(results).rc));
            // The first ephemeral node still exists on the same path, so the server answers
            // NODEEXISTS instead of creating a second node. The stored data stays "v".
            zk.create("/driver-test", "w".getBytes(), ZooDefs.Ids.OPEN_ACL_UNSAFE, CreateMode.EPHEMERAL,
                    (rc, path, ctx, name) -> results.add(new Result(rc, name, null)), null);
            assertEquals(KeeperException.Code.NODEEXISTS, KeeperException.Code.get(take(results).rc));

            zk.getData("/driver-test", false, (rc, path, ctx, data, stat) -> results.add(new Result(rc, data, stat)), null);
            Result read = take(results);
            assertEquals("v", new String((byte[]) read.value));
            // An ephemeral node's owner is the id of the session that created it, which ties the
            // node to this connection.
            assertEquals(zk.getSessionId(), read.stat.getEphemeralOwner());

            // Version -1 deletes the node whatever its current version is.
            zk.delete("/driver-test", -1, (rc, path, ctx) -> results.add(new Result(rc, null, null)), null);
            assertEquals(KeeperException.Code.OK.intValue(), take(results).rc);
            zk.exists("/driver-test", false, (rc, path, ctx, stat) -> results.add(new Result(rc, null, stat)), null);
            Result gone = take(results);
            assertEquals(KeeperException.Code.NONODE, KeeperException.Code.get(gone.rc));
            // On NONODE the exists callback receives no Stat.
            assertNull(gone.stat);
        } finally {
            zk.close();
        }
        // Checked after close returns, so the state must already be CLOSED by then.
        assertEquals(ZooKeeper.States.CLOSED, zk.getState());
    }

    @Test
    public void pingsKeepTheLastResponseTimeMoving() throws Exception {
        final BlockingQueue<Watcher.Event.KeeperState> states = new LinkedBlockingQueue<>();
        ZooKeeper zk = new ZooKeeper(NuwaTestCluster.get().getZkConnect(), 4000, 1500,
                event -> states.add(event.getState()), false);
        try {
            assertEquals(Watcher.Event.KeeperState.SyncConnected, states.poll(10, TimeUnit.SECONDS));
            assertEquals(1500, zk.getGracePeriod());
            assertEquals(4000, zk.getSessionTimeout());
            long first = zk.getLastPingResponse();
            assertTrue(first > 0);
            // a ping every third of the session timeout
            Thread.sleep(3000);
            // With the 4000 ms timeout a ping goes out about every 1333 ms. A 3000 ms sleep
            // therefore spans at least two pings, and the last response time must have advanced.
            assertTrue(zk.getLastPingResponse() > first);
        } finally {
            zk.close();
        }
    }
}
