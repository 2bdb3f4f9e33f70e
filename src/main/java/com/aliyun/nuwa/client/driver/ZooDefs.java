package com.aliyun.nuwa.client.driver;

import com.aliyun.nuwa.client.driver.data.ACL;

import java.util.Collections;
import java.util.List;

public class ZooDefs {
    public interface Ids {
        /**
         * Every permission to everyone.
         */
        List<ACL> OPEN_ACL_UNSAFE = Collections.singletonList(
                new ACL(org.apache.zookeeper.ZooDefs.Perms.ALL, "world", "anyone"));
    }
}
