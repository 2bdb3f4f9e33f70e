/*
 * Gives one cluster's client access to a hierarchical store of files and directories, with
 * synchronous and callback-based create, read, update, delete and listing calls. Each caller path
 * is resolved under the chroot "/nuwa/<clusterName>/" through NuwaPathUtil.makeFilePath and passed
 * to a fresh builder from BuilderFactory. Every operation goes through getAdapter, which lazily
 * opens one shared ZooKeeperAdapter from the comma-joined server list and refuses once close has
 * run. updateCluster can later push a new server list into that adapter. Directory operations
 * translate FileNotExistException into DirectoryNotExistException.
 */
package com.aliyun.alsario.nuwa.client.meta.service;

import com.aliyun.alsario.nuwa.client.common.Constants;
import com.aliyun.alsario.nuwa.client.common.NuwaSession;
import com.aliyun.alsario.nuwa.client.meta.adapter.ZooKeeperAdapter;
import com.aliyun.alsario.nuwa.client.meta.builder.BuilderFactory;
import com.aliyun.alsario.nuwa.client.meta.builder.CreateBuilder;
import com.aliyun.alsario.nuwa.client.meta.builder.DeleteBuilder;
import com.aliyun.alsario.nuwa.client.meta.builder.ExistBuilder;
import com.aliyun.alsario.nuwa.client.meta.builder.GetChildrenBuilder;
import com.aliyun.alsario.nuwa.client.meta.builder.GetDataBuilder;
import com.aliyun.alsario.nuwa.client.meta.builder.SetDataBuilder;
import com.aliyun.alsario.nuwa.client.naming.callback.CompletionCallback;
import com.aliyun.alsario.nuwa.common.MonotonicTime;
import com.aliyun.alsario.nuwa.common.exception.AddressResolverClosedException;
import com.aliyun.alsario.nuwa.common.exception.AuthenticationFailureException;
import com.aliyun.alsario.nuwa.common.exception.BaseException;
import com.aliyun.alsario.nuwa.common.exception.DirectoryNotExistException;
import com.aliyun.alsario.nuwa.common.exception.FileExistException;
import com.aliyun.alsario.nuwa.common.exception.FileNotExistException;
import com.aliyun.alsario.nuwa.common.exception.NoValidSessionException;
import com.aliyun.alsario.nuwa.common.exception.NotEphemeralFileException;
import com.aliyun.alsario.nuwa.common.exception.NuwaClientClosedException;
import com.aliyun.alsario.nuwa.common.exception.ParameterInvalidException;
import com.aliyun.alsario.nuwa.common.exception.TimeoutErrorException;
import com.aliyun.alsario.nuwa.common.util.NuwaPathUtil;
import com.aliyun.alsario.nuwa.common.util.StringUtil;
import com.aliyun.nuwa.client.driver.CreateMode;
import com.aliyun.nuwa.client.driver.data.Stat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceImpl implements Service, ServiceAsync {
    private static final Logger logger = LoggerFactory.getLogger(ServiceImpl.class);
    /**
     * Replaced by updateCluster, but chroot keeps the value built from the constructor's cluster
     * name.
     */
    private String clusterName;
    private String chroot;
    private List<String> servers;
    /**
     * Created on first use by getAdapter and shared by all operations until close; guarded by this
     * object's monitor.
     */
    private ZooKeeperAdapter adapter;
    private int sessionTimeout = Constants.NUWA_CLIENT_SESSION_TIMEOUT;
    /**
     * Set under this object's monitor by close so that getAdapter's check inside the lock cannot
     * open an adapter after closing.
     */
    private boolean closed = false;

    /**
     * Passed unchanged to the ZooKeeperAdapter constructor.
     */
    private boolean lockClient = false;

    public ServiceImpl(String clusterName, List<String> servers, int sessionTimeout) {
        this.clusterName = clusterName;
        this.servers = servers;
        // For clusterName "c1" the chroot is "/nuwa/c1/".
        this.chroot = "/nuwa/" + clusterName + "/";
        this.sessionTimeout = sessionTimeout;
    }
    public ServiceImpl(String clusterName, List<String> servers, int sessionTimeout, boolean lockClient) {
        this.clusterName = clusterName;
        this.servers = servers;
        this.chroot = "/nuwa/" + clusterName + "/";
        this.sessionTimeout = sessionTimeout;
        this.lockClient = lockClient;
    }

    /**
     * Callback form that creates parents as needed and, through orSetData, overwrites the content
     * when the node already exists.
     */
    @Override
    public void createEphemeralFile(String path, String content, CompletionCallback.CreateCompletionCallback cp) throws FileExistException, ParameterInvalidException, TimeoutErrorException, AddressResolverClosedException, BaseException {
        CreateBuilder builder = BuilderFactory.newCreateBuilder(getAdapter());
        builder
            .withMode(CreateMode.EPHEMERAL)
            .creatingParentsIfNeeded()
            .orSetData()
            .create(NuwaPathUtil.makeFilePath(chroot, path), content, cp);
    }

    @Override
    public void updateEphemeralFile(String path, String content, CompletionCallback.CreateCompletionCallback cp) throws FileExistException, ParameterInvalidException, TimeoutErrorException, AddressResolverClosedException, BaseException {
        SetDataBuilder builder = BuilderFactory.newSetDataBuilder(getAdapter());
        builder.setData(NuwaPathUtil.makeFilePath(chroot, path), content, cp);
    }

    /**
     * Callback form that forces removal of the ephemeral node via
     * forceDeletingEphemeralFileIfNeeded, unlike the synchronous deleteEphemeralFile(String).
     */
    @Override
    public void deleteEphemeralFile(String path, CompletionCallback.DeleteCompletionCallback cp) throws FileExistException, ParameterInvalidException, TimeoutErrorException, AddressResolverClosedException, BaseException {
        DeleteBuilder builder = BuilderFactory.newDeleteBuilder(getAdapter());
        builder
            .forceDeletingEphemeralFileIfNeeded()
            .delete(NuwaPathUtil.makeFilePath(chroot, path), cp);
    }

    /**
     * The adapter is only told about the new servers if it already exists; otherwise getAdapter
     * reads the updated list when it first builds one. An IOException from the adapter is logged
     * and rethrown unchecked.
     */
    @Override
    public void updateCluster(String clusterName, List<String> servers) {
        this.clusterName = clusterName;
        this.servers = servers;

        try {
            synchronized (this) {
                if (null != adapter) {
                    adapter.updateServers(StringUtil.join(servers,","));
                }
            }
        } catch (IOException e) {
            logger.error("update servers failed: {}", e);
            throw new RuntimeException(e);
        }
    }


    /**
     * Double-checked lazy creation: the unlocked checks avoid the monitor on the common path, and
     * the second closed check inside the lock stops a race with close. Servers ["a","b"] become
     * the connect string "a,b".
     */
    public ZooKeeperAdapter getAdapter() throws BaseException{
        if (closed) {
            throw new NuwaClientClosedException("closed");
        }

        if (adapter == null) {
            synchronized (this) {
                if (null == adapter) {
                    if (closed) {
                        throw new NuwaClientClosedException("closed");
                    }

                    adapter = new ZooKeeperAdapter(StringUtil.join(servers,","), sessionTimeout, lockClient);
                }
            }
        }
        return adapter;
    }

    @Override
    public String readFile(String path) throws BaseException {
        GetDataBuilder builder = BuilderFactory.newGetDataBuilder(getAdapter());
        return NuwaPathUtil.converToString(builder.getData(NuwaPathUtil.makeFilePath(chroot, path)));
    }

    /**
     * Persistent node; missing parents are created.
     */
    @Override
    public void createFile(String path, String content) throws FileExistException, BaseException {
        CreateBuilder builder = BuilderFactory.newCreateBuilder(getAdapter());
        builder
                .withMode(CreateMode.PERSISTENT)
                .creatingParentsIfNeeded()
                .create(NuwaPathUtil.makeFilePath(chroot, path), NuwaPathUtil.converToBytes(content));
    }

    @Override
    public void updateFile(String path, String content) throws BaseException {
        SetDataBuilder builder = BuilderFactory.newSetDataBuilder(getAdapter());
        builder.setData(NuwaPathUtil.makeFilePath(chroot, path), NuwaPathUtil.converToBytes(content));
    }

    @Override
    public void deleteFile(String path) throws BaseException {
        DeleteBuilder builder = BuilderFactory.newDeleteBuilder(getAdapter());
        builder
            .forceDeletingEphemeralFileIfNeeded()
            .delete(NuwaPathUtil.makeFilePath(chroot, path));
    }

    /**
     * Directory paths lose their final character before use, so "logs/" becomes "logs"; a
     * FileNotExistException from a missing parent surfaces as DirectoryNotExistException.
     */
    @Override
    public void createDirectory(String path) throws BaseException {
        NuwaPathUtil.validateDirectory(path);
        path = path.substring(0, path.length() - 1);

        CreateBuilder builder = BuilderFactory.newCreateBuilder(getAdapter());
        try {
            builder
                .creatingParentsIfNeeded()
                .create(NuwaPathUtil.makeFilePath(chroot, path), NuwaPathUtil.DIR_CONTENT);
        } catch (FileNotExistException e) {
            throw new DirectoryNotExistException(e.getMessage());
        }
    }

    /**
     * Entries are named relative to the directory; one with children gets a "/" suffix, while one
     * with zero children, whether file or empty directory, is listed with its bare name.
     */
    @Override
    public String[] listDirectory(String path) throws BaseException {
        NuwaPathUtil.validateDirectory(path);
        path = path.substring(0, path.length() - 1);

        GetChildrenBuilder getChildrenBuilder = BuilderFactory.newGetChildrenBuilder(getAdapter());
        try {
            Map<String, Stat> map = getChildrenBuilder.getChildrenWithStat(NuwaPathUtil.makeFilePath(chroot, path));
            List<String> listChildren = new ArrayList<String>();
            for (Map.Entry<String, Stat> entry : map.entrySet()) {
                if (entry.getValue().getNumChildren() == 0)
                    listChildren.add(entry.getKey());
                else
                    listChildren.add(entry.getKey() + "/");
            }
            String[] children = listChildren.toArray(new String[listChildren.size()]);
            return children;
        } catch (FileNotExistException e) {
            throw new DirectoryNotExistException(e.getMessage());
        }
    }

    /**
     * Deletes without the force option used by deleteFile.
     */
    @Override
    public void deleteDirectory(String path) throws BaseException {
        NuwaPathUtil.validateDirectory(path);
        path = path.substring(0, path.length() - 1);

        DeleteBuilder builder = BuilderFactory.newDeleteBuilder(getAdapter());
        try {
        builder.delete(NuwaPathUtil.makeFilePath(chroot, path));
        } catch (FileNotExistException e){
            throw new DirectoryNotExistException(e.getMessage());
        }
    }

    @Override
    public void createEphemeralFile(String path, String content) throws FileExistException, BaseException {
        CreateBuilder builder = BuilderFactory.newCreateBuilder(getAdapter());
        builder
            .withMode(CreateMode.EPHEMERAL)
            .creatingParentsIfNeeded()
            .create(NuwaPathUtil.makeFilePath(chroot, path), NuwaPathUtil.converToBytes(content));
    }

    /**
     * The session id is read before and after the create; the caller's NuwaSession receives the
     * post-create id when the first read was zero or both reads match. Afterwards the adapter's
     * expiry time for that session is compared with the current monotonic time, and a negative
     * difference raises NoValidSessionException.
     */
    @Override
    public void createEphemeralFileWithValidSession(String path, String content, NuwaSession sessionId) throws FileExistException, BaseException {
        NuwaSession sessionId1 = getSession();
        createEphemeralFile(path, content);
        NuwaSession sessionId2 = getSession();
        logger.info("createEphemeralFileWithValidSession Path={}, sessionId1={}, sessionId2={}", path, sessionId1.toHexString(), sessionId2.toHexString());
        if (sessionId1.getSessionId() == 0L || sessionId1.equals(sessionId2)) {
            sessionId.setSessionId(sessionId2.getSessionId());
        }
        MonotonicTime now = MonotonicTime.now();
        if (sessionExpireTime(path, sessionId).diffInMsec(now) < 0L) {
            throw new NoValidSessionException("Session expired by client side, sessionId = " + sessionId.toHexString());
        }
    }

    @Override
    public MonotonicTime sessionExpireTime(String path, NuwaSession sessionId) throws BaseException {
        return new MonotonicTime(getAdapter().sessionExpireTime(sessionId));
    }

    @Override
    public NuwaSession getOwner(String path) throws FileNotExistException, NotEphemeralFileException, BaseException {
        logger.info("getOwner NuwaPath = {}", path);
        return new ExistBuilder(getAdapter()).getOwner(NuwaPathUtil.makeFilePath(chroot, path));
    }

    @Override
    public void deleteEphemeralFile(String path) throws FileNotExistException, AuthenticationFailureException, BaseException {
        DeleteBuilder builder = BuilderFactory.newDeleteBuilder(getAdapter());
        builder.delete(NuwaPathUtil.makeFilePath(chroot, path));
    }

    /**
     * Opens the adapter if needed, so it throws NuwaClientClosedException after close.
     */
    public NuwaSession getSession() throws BaseException {
        return new NuwaSession(getAdapter().getSessionId());
    }

    /**
     * Closing is permanent: every later operation fails in getAdapter. The adapter is closed only
     * if one was created.
     */
    @Override
    public void close() throws InterruptedException {
        synchronized (this) {
            closed = true;
        }

        if (adapter != null) {
            adapter.close();
        }
    }
}
