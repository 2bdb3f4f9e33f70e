/*
 * Exercises the naming-service meta client against the shared local cluster. It covers file and
 * directory operations with their error cases, ephemeral files used as locks across two clients,
 * and owner lookup on a persistent file. It also covers parent creation racing another creator and
 * startup on a config with no servers. One client is created per class after the cluster is up and
 * closed at the end. The lock test makes its own two clients so that each holds its own session.
 */
package com.aliyun.alsario.nuwa.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.aliyun.alsario.nuwa.NuwaTestCluster;
import com.aliyun.alsario.nuwa.client.common.NuwaSession;
import com.aliyun.alsario.nuwa.client.meta.NuwaClientImpl;
import com.aliyun.alsario.nuwa.client.meta.adapter.ZooKeeperAdapter;
import com.aliyun.alsario.nuwa.client.meta.builder.CreateBuilder;
import com.aliyun.alsario.nuwa.common.MonotonicTime;
import com.aliyun.alsario.nuwa.common.exception.AuthenticationFailureException;
import com.aliyun.alsario.nuwa.common.exception.BaseException;
import com.aliyun.alsario.nuwa.common.exception.DirectoryNotExistException;
import com.aliyun.alsario.nuwa.common.exception.FileExistException;
import com.aliyun.alsario.nuwa.common.exception.FileNotExistException;
import com.aliyun.alsario.nuwa.common.exception.NotEmptyException;
import com.aliyun.alsario.nuwa.common.exception.NotEphemeralFileException;
import com.aliyun.nuwa.client.driver.CreateMode;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The meta client (files, directories, ephemeral files and locks) over the coordination path,
 * against the local cluster's ZooKeeper server.
 */
public class NuwaClientTest {
    /**
     * Shared by every test of the class; created only after the cluster has started.
     */
    private static NuwaClient client;

    @BeforeClass
    public static void setUp() throws Exception {
        NuwaTestCluster.get();
        client = NuwaClientFactory.newNuwaClient();
    }

    @AfterClass
    public static void tearDown() throws Exception {
        client.close();
    }

    @Test
    public void filesAndDirectories() throws Exception {
        // Created under the localcluster alias and read back under c1, which also checks that the
        // alias resolves to c1.
        client.createFile("nuwa://localcluster/app/conf/a", "1");
        assertEquals("1", client.readFile("nuwa://c1/app/conf/a"));
        client.updateFile("nuwa://c1/app/conf/a", "2");
        assertEquals("2", client.readFile("nuwa://c1/app/conf/a"));
        // A second create must fail with FileExistException instead of overwriting the value.
        try {
            client.createFile("nuwa://c1/app/conf/a", "3");
            fail("created twice");
        } catch (FileExistException expected) {
        }

        // Directory names end in "/", file names do not.
        client.createDirectory("nuwa://c1/app/conf/sub/");
        client.createFile("nuwa://c1/app/conf/sub/x", "x");
        String[] children = client.listDirectory("nuwa://c1/app/conf/");
        // Sorted because the listing order is not fixed.
        Arrays.sort(children);
        // a child that has children of its own is listed with a trailing "/"
        assertArrayEquals(new String[] {"a", "sub/"}, children);
        try {
            client.deleteDirectory("nuwa://c1/app/conf/sub/");
            fail("deleted a directory that is not empty");
        } catch (NotEmptyException expected) {
        }

        // The child goes first; the directory can be deleted only once empty.
        client.deleteFile("nuwa://c1/app/conf/sub/x");
        client.deleteDirectory("nuwa://c1/app/conf/sub/");
        client.deleteFile("nuwa://c1/app/conf/a");
        try {
            client.readFile("nuwa://c1/app/conf/a");
            fail("read a deleted file");
        } catch (FileNotExistException expected) {
        }
        try {
            // A missing directory has its own exception, distinct from a missing file.
            client.listDirectory("nuwa://c1/app/none/");
            fail("listed a missing directory");
        } catch (DirectoryNotExistException expected) {
        }
    }

    @Test
    public void lockIsHeldByOneSessionAtATime() throws Exception {
        String lock = "nuwa://c1/locks/job";
        NuwaClientImpl first = new NuwaClientImpl(NuwaTestCluster.get().getMetaConfig().getPath(), true);
        NuwaClientImpl second = new NuwaClientImpl(NuwaTestCluster.get().getMetaConfig().getPath(), true);
        try {
            // Starts with session id 0; the create fills in the owner's id, which is checked next.
            NuwaSession owner = new NuwaSession(0);
            first.createEphemeralFileWithValidSession(lock, "first", owner);
            assertTrue(owner.getSessionId() != 0);
            assertEquals(owner, first.getOwner(lock));
            // The owner's lease must end after now.
            assertTrue(first.sessionExpireTime(lock, owner).diffInMsec(MonotonicTime.now()) > 0);
            // a session that is not the client's own has no lease
            assertEquals(0, first.sessionExpireTime(lock, new NuwaSession(owner.getSessionId() + 1)).toMsec());

            try {
                // While first holds the file, second cannot create it.
                second.createEphemeralFile(lock, "second");
                fail("lock taken twice");
            } catch (FileExistException expected) {
            }
            try {
                // Only the owning session may delete an ephemeral file.
                second.deleteEphemeralFile(lock);
                fail("lock released by a session that does not own it");
            } catch (AuthenticationFailureException expected) {
            }

            first.deleteEphemeralFile(lock);
            second.createEphemeralFile(lock, "second");
            assertEquals("second", second.readFile(lock));

            // the lock goes with the session that holds it
            second.close();
            // Nothing deleted the file since second took it. This create succeeds only because
            // closing second removed its ephemeral file.
            first.createEphemeralFile(lock, "first again");
            assertEquals("first again", first.readFile(lock));
        } finally {
            first.close();
            second.close();
        }

    }

    @Test
    public void persistentFileHasNoOwner() throws Exception {
        // A plain file has no owner; it is deleted in finally so that later runs can create it
        // again.
        client.createFile("nuwa://c1/locks/plain", "p");
        try {
            ((NuwaClientLock) client).getOwner("nuwa://c1/locks/plain");
            fail("owner of a persistent file");
        } catch (NotEphemeralFileException expected) {
        } finally {
            client.deleteFile("nuwa://c1/locks/plain");
        }
    }

    /**
     * Fails the test if creating the parents never finishes.
     */
    @Test(timeout = 10000)
    public void parentMadeMeanwhileByAnotherClient() throws Exception {
        // The first create of "/race" runs twice, so the builder's own call meets a node that
        // already exists. This is what happens when another client makes the parent between the
        // check and the create. The raced flag limits this to one time.
        ZooKeeperAdapter adapter = new ZooKeeperAdapter(NuwaTestCluster.get().getZkConnect(), 10000) {
            boolean raced;

            @Override
            public void create(String path, byte[] data, CreateMode mode) throws BaseException {
                if (path.equals("/race") && !raced) {
                    raced = true;
                    super.create(path, data, mode); // the other client is first
                }
                super.create(path, data, mode);
            }
        };
        try {
            // /race does not exist yet, so the builder must create it before /race/a and get past
            // the duplicate above.
            new CreateBuilder(adapter).creatingParentsIfNeeded().create("/race/a", "1".getBytes());
            assertEquals("1", new String(adapter.getData("/race/a")));
        } finally {
            adapter.close();
        }
    }

    @Test
    public void startsOnAConfigWithoutServers() throws Exception {
        // a broken config at start is only logged, and the loader keeps polling the file
        File cfg = File.createTempFile("nuwa", ".cfg");
        cfg.deleteOnExit();
        Files.write(cfg.toPath(), "{\"localcluster\":\"c1\",\"allnuwa\":[{\"cluster\":\"c1\"}]}".getBytes());
        new NuwaClientImpl(cfg.getPath(), true).close();
    }
}
