/*
 * Answers existence and ownership queries with the adapter's blocking exists. exist turns only
 * FileNotExistException into false; any other failure still throws.
 */
package com.aliyun.alsario.nuwa.client.meta.builder;

import com.aliyun.alsario.nuwa.client.common.NuwaSession;
import com.aliyun.alsario.nuwa.client.meta.adapter.ZooKeeperAdapter;
import com.aliyun.alsario.nuwa.common.exception.BaseException;
import com.aliyun.alsario.nuwa.common.exception.FileNotExistException;
import com.aliyun.alsario.nuwa.common.exception.NotEphemeralFileException;
import com.aliyun.nuwa.client.driver.data.Stat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExistBuilder {
    private static final Logger logger = LoggerFactory.getLogger(ExistBuilder.class);
    private final ZooKeeperAdapter adapter;
    /**
     * Replaced by each successful lookup; when a node is missing it keeps the earlier value.
     */
    private Stat pathStat;

    public ExistBuilder(ZooKeeperAdapter adapter) {
        this.adapter = adapter;
    }

    public boolean exist(String path) throws BaseException {
        try {
            pathStat = adapter.exists(path);
            return true;
        } catch (FileNotExistException e) {
            return false;
        }
    }

    public NuwaSession getOwner(String path) throws FileNotExistException, NotEphemeralFileException, BaseException {
        pathStat = adapter.exists(path);
        // An owner of 0 marks a non-ephemeral node; otherwise the owner's session id is wrapped in
        // a NuwaSession.
        if (pathStat.getEphemeralOwner() == 0) {
            throw new NotEphemeralFileException(path + " is not ephemeral file");
        }
        return new NuwaSession(pathStat.getEphemeralOwner());
    }
}
