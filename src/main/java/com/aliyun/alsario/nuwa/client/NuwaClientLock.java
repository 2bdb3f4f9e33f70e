/*
 * Extends the blocking client with what a lock with a lease needs, where the lock is an ephemeral
 * file held by a NuwaSession: create the file under a given session, ask when that session expires
 * as a MonotonicTime, find the owning session, and delete the lock file. The inherited file and
 * directory calls stay available.
 */
package com.aliyun.alsario.nuwa.client;

import com.aliyun.alsario.nuwa.client.common.NuwaSession;
import com.aliyun.alsario.nuwa.common.MonotonicTime;
import com.aliyun.alsario.nuwa.common.exception.AuthenticationFailureException;
import com.aliyun.alsario.nuwa.common.exception.BaseException;
import com.aliyun.alsario.nuwa.common.exception.FileExistException;
import com.aliyun.alsario.nuwa.common.exception.FileNotExistException;
import com.aliyun.alsario.nuwa.common.exception.NotEphemeralFileException;

/**
 * 基于Nuwa提供分布式锁+lease的服务
 * 
 */
public interface NuwaClientLock extends NuwaClient {

    /**
     * Takes the NuwaSession that will hold the file explicitly; an existing path raises
     * FileExistException.
     */
    public void createEphemeralFileWithValidSession(String path, String data, NuwaSession session)
                                                                                                  throws FileExistException,
                                                                                                  BaseException;

    /**
     * 获取指定锁的session过期时间
     * @param path
     * @param session
     * @return 锁的过期时间
     */
    public MonotonicTime sessionExpireTime(String path, NuwaSession session) throws BaseException;

    /**
     * 获取指定锁的owner(session)
     * @param path
     * @return
     */
    public NuwaSession getOwner(String path) throws FileNotExistException, NotEphemeralFileException, BaseException;

    /**
     * 删除Lock节点
     * @param path
     */
    public void deleteEphemeralFile(String path) throws FileNotExistException, AuthenticationFailureException,
                                                BaseException;

}
