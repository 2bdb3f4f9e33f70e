/*
 * Declares the blocking client for Nuwa's file tree, where a path is either a namespace, acting as
 * a directory, or namespace/key, a file holding string data. Files are read, created, updated and
 * deleted; directories are created, listed and deleted; createEphemeralFile makes a file that is
 * removed when the application restarts or its connection drops. Each call reports failure as a
 * checked exception derived from BaseException, with specific cases such as an existing file or a
 * missing directory named in its throws clause.
 */
package com.aliyun.alsario.nuwa.client;

import com.aliyun.alsario.nuwa.common.exception.AuthenticationFailureException;
import com.aliyun.alsario.nuwa.common.exception.BaseException;
import com.aliyun.alsario.nuwa.common.exception.DirectoryNotExistException;
import com.aliyun.alsario.nuwa.common.exception.FileExistException;
import com.aliyun.alsario.nuwa.common.exception.FileNotExistException;
import com.aliyun.alsario.nuwa.common.exception.NuwaClientClosedException;
import com.aliyun.alsario.nuwa.common.exception.ParameterInvalidException;
import com.aliyun.alsario.nuwa.common.exception.TimeoutErrorException;
import com.aliyun.alsario.nuwa.common.exception.UnSupportedException;

/**
 * 提供基于NUWA的服务, NUWA是一个分布式仲裁系统
 * or 解决分布式一致性问题,它类似于zookeeper
 * or 是一个master-centerd多client模型,Meta节点作为master,管理元数据信息同步
 * 
 */
public interface NuwaClient {

    /**
     * 获取指定路径的内容
     * 
     * @param path {namespace/key}
     * @return
     */
    public String readFile(String path) throws FileNotExistException, ParameterInvalidException,
                                       TimeoutErrorException, NuwaClientClosedException, UnSupportedException,
                                       BaseException;

    /**
     * 在nuwa上创建指定的path和data
     * 
     * @param path {namespace/key}
     * @param data
     */
    public void createFile(String path, String data) throws FileExistException, BaseException;

    /**
     * 更新nuwa上指定的path和data
     * 
     * @param path {namespace/key}
     * @param data
     */
    public void updateFile(String path, String data) throws AuthenticationFailureException, FileNotExistException,
                                                    BaseException;

    /**
     * 删除nuwa上指定的path和data
     * 
     * @param path {namespace/key}
     */
    public void deleteFile(String path) throws FileNotExistException, BaseException;

    /**
     * 在nuwa上创建指定的目录
     * 
     * @param path {namespace}
     */
    public void createDirectory(String path) throws BaseException;

    /**
     * 列出指定目录下所有子节点名称
     * 
     * @param path {namespace}
     * @return
     */
    public String[] listDirectory(String path) throws DirectoryNotExistException, BaseException;

    /**
     * 在nuwa上删除指定的目录
     * 
     * @param path {namespace}
     */
    public void deleteDirectory(String path) throws DirectoryNotExistException, BaseException;

    /**
     * 在nuwa上面创建一个临时性质路径, (如果应用重启或者断开链接,这样的key会自动删除)
     * 
     * @param path {namespace/key}
     * @param data
     */
    public void createEphemeralFile(String path, String data) throws FileExistException, BaseException;

    /**
     * close is the one member that declares InterruptedException and none of the BaseException
     * family, so code that shuts the client down must handle interruption rather than Nuwa errors.
     */
    public void close() throws InterruptedException;
}
