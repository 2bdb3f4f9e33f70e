/*
 * Declares the non-blocking counterpart of the client for ephemeral files tied to a local session:
 * create, update and delete each take a dataId of the form namespace/key plus a completion
 * callback, and return before the server has acted, so the outcome of the operation arrives
 * through the callback. Create and update both take a CreateCompletionCallback, while delete takes
 * a DeleteCompletionCallback. The methods still declare checked exceptions such as
 * ParameterInvalidException and TimeoutErrorException, so a caller handles failures both at the
 * call and in the callback. updateCluster and close complete the interface.
 */
package com.aliyun.alsario.nuwa.client;

import com.aliyun.alsario.nuwa.client.naming.callback.CompletionCallback;
import com.aliyun.alsario.nuwa.common.exception.AddressResolverClosedException;
import com.aliyun.alsario.nuwa.common.exception.BaseException;
import com.aliyun.alsario.nuwa.common.exception.FileExistException;
import com.aliyun.alsario.nuwa.common.exception.ParameterInvalidException;
import com.aliyun.alsario.nuwa.common.exception.TimeoutErrorException;

import java.util.List;

/**
 * 异步API<br>
 * 提供基于NUWA的服务， NUWA是一个分布式仲裁系统<br>
 * or解决分布式一致性问题，它类似于zookeeper<br>
 * or 是一个master-centerd多client模型，Meta节点作为master，管理元数据信息同步<br>
 * 
 */
public interface NuwaClientAsync {

    /**
     * 在nuwa上创建一个Local Session内的临时性质路径(如果应用重启或者断开链接,这样的key会自动删除)，使用异步调用的方式，其操作细节与阻塞接口一致
     * 
     * @param dataId {namespace/key}
     * @param data
     * @param callback 操作完成后的回调
     */
    public void createEphemeralFile(String dataId, String data, CompletionCallback.CreateCompletionCallback callback)
                                                                                                                    throws FileExistException,
                                                                                                                    ParameterInvalidException,
                                                                                                                    TimeoutErrorException,
                                                                                                                    AddressResolverClosedException,
                                                                                                                    BaseException;

    /**
     * 在nuwa上更新一个Local Session内的临时性质路径(如果应用重启或者断开链接,这样的key会自动删除)，使用异步调用的方式，其操作细节与阻塞接口一致
     * 
     * @param dataId {namespace/key}
     * @param data
     * @param callback 操作完成后的回调
     */
    public void updateEphemeralFile(String dataId, String data, CompletionCallback.CreateCompletionCallback callback)
                                                                                                                    throws FileExistException,
                                                                                                                    ParameterInvalidException,
                                                                                                                    TimeoutErrorException,
                                                                                                                    AddressResolverClosedException,
                                                                                                                    BaseException;

    /**
     * 在nuwa上删除一个Local Session内的临时性质路径(如果应用重启或者断开链接,这样的key会自动删除)，使用异步调用的方式，其操作细节与阻塞接口一致
     * 特别注意:因为异步接口的的调用方式，所以删除操作不是即时的，该接口代表向服务器发送删除节点的请求，由服务器执行
     * 
     * @param dataId {namespace/key}
     * @param callback 操作完成后的回调
     */

    public void deleteEphemeralFile(String dataId, CompletionCallback.DeleteCompletionCallback callback)
                                                                                                        throws FileExistException,
                                                                                                        ParameterInvalidException,
                                                                                                        TimeoutErrorException,
                                                                                                        AddressResolverClosedException,
                                                                                                        BaseException;

    /**
     * Takes a cluster name together with its list of address strings; unlike the three file
     * operations it declares no checked exception, so callers need no handler around it.
     */
    public void updateCluster(String clusterName, List<String> addresses);

    /**
     * close is the only member that declares InterruptedException, so shutdown code must be ready
     * for interruption rather than for the BaseException family.
     */
    public void close() throws InterruptedException;

}
