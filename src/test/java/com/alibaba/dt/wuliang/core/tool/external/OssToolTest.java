/*
 * Checks two OssTool behaviours on a store kept under the folder named by the oss.standin.root
 * property, which each test sets and clearRoot removes. The grant test reaches the private
 * ossClient field by reflection and stores a policy. It then swaps in a proxy that refuses
 * getBucketPolicy and passes every other call on, and checks that grantBucket leaves the stored
 * policy unchanged. The append test expects a RuntimeException when an append uses position 0 on
 * an object that is already 3 bytes long.
 */
package com.alibaba.dt.wuliang.core.tool.external;

import static org.junit.Assert.assertEquals;

import com.aliyun.oss.OSS;
import com.aliyun.oss.OSSException;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Bucket grants on the object-store stand-in (kept under a temporary folder).
 */
public class OssToolTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void clearRoot() {
        // Clearing the property after each test stops one test's store root from reaching other
        // tests in the same JVM.
        System.clearProperty("oss.standin.root");
    }

    @Test
    public void aGrantKeepsTheBucketPolicyWhenItCannotBeRead() throws Exception {
        System.setProperty("oss.standin.root", tmp.getRoot().getPath());
        OssTool oss = new OssTool("127.0.0.1", "ak", "sk");
        Field client = OssTool.class.getDeclaredField("ossClient");
        client.setAccessible(true);
        OSS store = (OSS) client.get(oss);
        store.createBucket("b1");
        String granted = "{\"Statement\":[{\"Effect\":\"Allow\",\"Principal\":[\"u1\"]}],\"Version\":\"1\"}";
        store.setBucketPolicy("b1", granted);
        // the store refuses to read the policy to this account
        client.set(oss, Proxy.newProxyInstance(OSS.class.getClassLoader(), new Class<?>[] {OSS.class}, (p, m, args) -> {
            if (m.getName().equals("getBucketPolicy")) {
                throw new OSSException("AccessDenied", "You have no right to access this API.");
            }
            return m.invoke(store, args);
        }));

        oss.grantBucket("b1", "{\"Statement\":[{\"Effect\":\"Allow\",\"Principal\":[\"u2\"]}],\"Version\":\"1\"}");
        assertEquals(granted, store.getBucketPolicy("b1").getPolicyText());
    }

    @Test(expected = RuntimeException.class)
    public void anAppendThatNeverLandsIsNotReportedAsDone() {
        System.setProperty("oss.standin.root", tmp.getRoot().getPath());
        OssTool oss = new OssTool("127.0.0.1", "ak", "sk");
        oss.getOssClient().createBucket("b1");
        assertEquals(3L, oss.appendObject("b1", "data.csv", "a,b".getBytes(), 0));
        // the caller's position is stale: the object is already 3 bytes long
        oss.appendObject("b1", "data.csv", "c,d".getBytes(), 0);
    }
}
