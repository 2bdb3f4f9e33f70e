/*
 * Defines the callback shapes for asynchronous operations. Each nested interface has one
 * processResult method that receives an int result code rc, the path and a context object, plus
 * the payload that kind of call returns: a name, a child list, ACLs, data bytes or a Stat.
 */
package com.aliyun.nuwa.client.driver;

import com.aliyun.nuwa.client.driver.data.ACL;
import com.aliyun.nuwa.client.driver.data.Stat;

import java.util.List;

/**
 * Marker supertype that declares no methods, so code can accept any callback kind through this one
 * type.
 */
public interface AsyncCallback {
    interface VoidCallback extends AsyncCallback {
        void processResult(int rc, String path, Object ctx);
    }

    interface StringCallback extends AsyncCallback {
        void processResult(int rc, String path, Object ctx, String name);
    }

    interface Children2Callback extends AsyncCallback {
        void processResult(int rc, String path, Object ctx, List<String> children, Stat stat);
    }

    interface ChildrenCallback extends AsyncCallback {
        void processResult(int rc, String path, Object ctx, List<String> children);
    }

    interface ACLCallback extends AsyncCallback {
        void processResult(int rc, String path, Object ctx, List<ACL> acl, Stat stat);
    }

    interface DataCallback extends AsyncCallback {
        void processResult(int rc, String path, Object ctx, byte[] data, Stat stat);
    }

    interface StatCallback extends AsyncCallback {
        void processResult(int rc, String path, Object ctx, Stat stat);
    }
}
