/*
 * Sends file, directory, domain, session and watch operations to a remote service as HTTP requests
 * whose bodies are Thrift structs in binary protocol. Each public operation builds its request
 * struct and passes it to getResponse. That method serializes the struct, signs the request
 * through fillRequest and initRequest, and retries under a RetryPolicy until an HTTP response
 * arrives. A body with status 200 is decoded as the operation's success struct; any other body is
 * decoded as ErrorResponse and handed to ErrorHandler. Watch and pullChange go through a separate
 * watch client and all other calls through the normal client; both share the URI prefix,
 * credential and client id held in fields.
 */
package com.aliyun.nuwa.service;

import com.aliyun.nuwa.AuthorizationType;
import com.aliyun.nuwa.FileVersion;
import com.aliyun.nuwa.NuwaFile;
import com.aliyun.nuwa.NuwaSessionId;
import com.aliyun.nuwa.exception.ClientFailure;
import com.aliyun.nuwa.exception.ErrorHandler;
import com.aliyun.nuwa.exception.InvalidParameterError;
import com.aliyun.nuwa.exception.NuwaException;
import com.aliyun.nuwa.exception.ServerFailure;
import com.aliyun.nuwa.http.NuwaHttpClient;
import com.aliyun.nuwa.http.NuwaHttpClientApacheImpl;
import com.aliyun.nuwa.http.NuwaHttpClientVipClientWrapper;
import com.aliyun.nuwa.http.NuwaHttpRequest;
import com.aliyun.nuwa.http.NuwaHttpResponse;
import com.aliyun.nuwa.http.VIPClientAdaptor;
import com.aliyun.nuwa.retrypolicy.ExponentialRandomBackoffPolicy;
import com.aliyun.nuwa.retrypolicy.OneShotTimeoutPolicy;
import com.aliyun.nuwa.retrypolicy.RetryPolicy;
import com.aliyun.nuwa.thrift.CreateDirectoryRequest;
import com.aliyun.nuwa.thrift.CreateDomainRequest;
import com.aliyun.nuwa.thrift.DeleteDirectoryRequest;
import com.aliyun.nuwa.thrift.DeleteDomainRequest;
import com.aliyun.nuwa.thrift.DeleteFileRequest;
import com.aliyun.nuwa.thrift.ErrorResponse;
import com.aliyun.nuwa.thrift.PullChangeRequest;
import com.aliyun.nuwa.thrift.PullChangeResponse;
import com.aliyun.nuwa.thrift.ReadRequest;
import com.aliyun.nuwa.thrift.ReadResponse;
import com.aliyun.nuwa.thrift.RegisterRequest;
import com.aliyun.nuwa.thrift.RegisterResponse;
import com.aliyun.nuwa.thrift.ReqHeader;
import com.aliyun.nuwa.thrift.ResCode;
import com.aliyun.nuwa.thrift.SessionId;
import com.aliyun.nuwa.thrift.TouchRequest;
import com.aliyun.nuwa.thrift.Version;
import com.aliyun.nuwa.thrift.WatchNode;
import com.aliyun.nuwa.thrift.WatchRequest;
import com.aliyun.nuwa.thrift.WatchResponse;
import com.aliyun.nuwa.thrift.WriteFileRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.thrift.TBase;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.transport.TMemoryBuffer;
import org.apache.thrift.transport.TMemoryInputTransport;
import org.apache.thrift.transport.TTransportException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The implementation of {@link com.aliyun.nuwa.service.ProxyService}
 */
public class ProxyServiceImpl implements ProxyService {

    /**
     * Logs each request action at debug level and each retried I/O failure at warn level.
     */
    private static final Logger LOGGER =
        LoggerFactory.getLogger(ProxyServiceImpl.class.getName());

    /**
     * Carries every operation except watch and pullChange; the first constructor limits its pool
     * to five connections.
     */
    private NuwaHttpClient httpClientNormal;

    /**
     * Carries only watch and pullChange, apart from the normal client's pool; the first
     * constructor limits it to one connection.
     */
    private NuwaHttpClient httpClientWatch;

    /**
     * Supplies host, port, VipServer domain, session timeout and authorization type.
     */
    private ProxyConfigure nuwaClientConfiguration;

    /**
     * Its secret keys the HMAC signature, and its access key starts the Nuwa-AuthInfo header
     * value.
     */
    private ProxyAccessCredential accessCredential;

    /**
     * Sent as Nuwa-ClientVersion on every request; set once by the static initializer, and stays
     * "0.0" when the properties file or its version key is absent.
     */
    private static String clientVersion = "0.0";

    /**
     * Sent as Nuwa-ClientId; setClientId changes it for requests built afterwards.
     */
    private String clientId = "UnknownClient";

    /**
     * Scheme plus either host (with the port unless it is 80) or VipServer domain;
     * computeUrlFromPath prepends it and fillRequest strips it off again to get the signed URI, so
     * both must see the same value.
     */
    private String uriPrefix;

    /**
     * Action names whose failed requests getResponse does not retry unless the connection was
     * refused; every constructor fills it before any request can be made.
     */
    private Set<String> writeOperations;

    static {
        // Get nuwa version
        {
            // Loads the version from nuwa.properties on the class path once, at class load; a null
            // stream skips loading and keeps "0.0".
            InputStream in = ProxyServiceImpl.class.getClassLoader()
                .getResourceAsStream("nuwa.properties");
            if (in != null) {
                try {
                    Properties prop = new Properties();
                    prop.load(in);
                    clientVersion = prop.getProperty("version", "0.0");
                } catch (IOException e) {
                    // A failed load never reaches getProperty, so clientVersion keeps "0.0"; the
                    // exception is dropped and class initialization goes on.
                    ;
                } finally {
                    // The stream is closed whether or not loading succeeded; a failure to close is
                    // ignored.
                    try {
                        in.close();
                    } catch (IOException e) {
                        ;
                    }
                }
            }
        }
    }

    /**
     * Constructs a proxy service with given configure and access credential. The default HTTP client will
     * be used in the constructed service.
     *
     * @param config configure for the service
     * @param access access credential for the service
     */
    public ProxyServiceImpl(ProxyConfigure config, ProxyAccessCredential access) {
        this.nuwaClientConfiguration = config;
        this.accessCredential = access;
        initWriteOperationSet();

        // Without a VipServer domain the clients talk straight to host and port; with one, each
        // Apache client is wrapped with a VIPClientAdaptor and the prefix uses the domain name.
        if (config.getVipServerDomain() == null) {
            NuwaHttpClientApacheImpl httpClientNormal = new NuwaHttpClientApacheImpl();
            httpClientNormal.setMaxConnectionSize(5);
            this.httpClientNormal = httpClientNormal;

            NuwaHttpClientApacheImpl httpClientWatch = new NuwaHttpClientApacheImpl(true);
            httpClientWatch.setMaxConnectionSize(1);
            this.httpClientWatch = httpClientWatch;

            uriPrefix = "http://" + config.getHost();
            if (config.getPort() != 80) {
                uriPrefix += ":" + config.getPort();
            }
            LOGGER.info("init ProxyServiceImpl using inet address: {}:{}",
                config.getHost(), config.getPort());
        } else {
            NuwaHttpClientApacheImpl httpClientNormal = new NuwaHttpClientApacheImpl();
            httpClientNormal.setMaxConnectionSize(5);
            // The pool-limited Apache client is passed into the wrapper together with a new
            // adaptor.
            this.httpClientNormal = new NuwaHttpClientVipClientWrapper(
                httpClientNormal, new VIPClientAdaptor());

            NuwaHttpClientApacheImpl httpClientWatch = new NuwaHttpClientApacheImpl(true);
            httpClientWatch.setMaxConnectionSize(1);
            this.httpClientWatch = new NuwaHttpClientVipClientWrapper(
                httpClientWatch, new VIPClientAdaptor());

            // No port is appended in this mode, but the Host header set in initRequest still
            // carries the configured host and port.
            uriPrefix = "http://" + config.getVipServerDomain();
            LOGGER.info("init ProxyServiceImpl using VipServer domain: {}",
                config.getVipServerDomain());
        }

    }

    /**
     * Constructs a proxy service with given configure, access credential and HTTP client.
     *
     * @param config configure for the service
     * @param access access credential for the service
     * @param client HTTP client
     */
    public ProxyServiceImpl(ProxyConfigure config, ProxyAccessCredential access,
        NuwaHttpClient client) {
        // Uses one client for both normal and watch traffic.
        this(config, access, client, client);
    }

    /**
     * Takes caller-supplied clients for the two roles; here the URI prefix is always built from
     * host and port, and the VipServer domain is not consulted.
     */
    public ProxyServiceImpl(ProxyConfigure config, ProxyAccessCredential access,
        NuwaHttpClient clientNormal, NuwaHttpClient clientWatch) {
        this.nuwaClientConfiguration = config;
        this.accessCredential = access;
        this.httpClientNormal = clientNormal;
        this.httpClientWatch = clientWatch;
        initWriteOperationSet();

        uriPrefix = "http://" + config.getHost();
        if (config.getPort() != 80) {
            uriPrefix += ":" + config.getPort();
        }
    }

    /**
     * Holds the action strings that the write methods pass to getResponse; these must match those
     * strings exactly, or the no-retry rule will not apply to them.
     */
    private void initWriteOperationSet() {
        writeOperations = new HashSet<String>();
        writeOperations.add("createFile");
        writeOperations.add("updateFile");
        writeOperations.add("replaceFile");
        writeOperations.add("deleteFile");
        writeOperations.add("createDomain");
        writeOperations.add("deleteDomain");
        writeOperations.add("createDirectory");
        writeOperations.add("deleteDirectory");
    }

    /**
     * Default policy for writes: the same starting value of 50 and limit of 10000 as the read
     * policy, with the limit passed a second time as a third argument.
     */
    private RetryPolicy newWriteRetryPolicy() {
        long timeout = 10000L;
        return new ExponentialRandomBackoffPolicy(50L, timeout, timeout);
    }

    /**
     * Default policy for reads; getResponse retries a read after any IOException for as long as
     * this policy still grants time.
     */
    private RetryPolicy newReadRetryPolicy() {
        long timeout = 10000L;
        return new ExponentialRandomBackoffPolicy(50L, timeout);
    }

    @Override
    public void setClientId(String clientId) {
        // Affects the Nuwa-ClientId header of every request built after this call.
        this.clientId = clientId;
    }

    @Override
    public void createFile(String path, InputStream content, NuwaSessionId id)
        throws NuwaException {
        // Uses the write policy, under which only a refused connection leads to another attempt.
        this.createFile(path, content, id, newWriteRetryPolicy());
    }

    @Override
    public void createFile(String path, InputStream content, NuwaSessionId id,
        RetryPolicy policy) throws NuwaException {
        ReqHeader head = new ReqHeader();
        // Reads the whole content stream into memory first; the cast holds because getOutputStream
        // always returns a ByteArrayOutputStream.
        ByteBuffer sendBuf = ByteBuffer.wrap(((ByteArrayOutputStream)
            getOutputStream(content)).toByteArray());
        WriteFileRequest writeReq = new WriteFileRequest(head, sendBuf);
        // The session id is split into its low and high 64-bit halves, the form the Thrift
        // SessionId takes.
        writeReq.setSession_id(new SessionId(id.getL64b(), id.getH64b()));
        NuwaHttpResponse httpRes = getResponse(httpClientNormal, writeReq,
            "createFile", path, policy);
        // The body transport is built before the status check because the same body is decoded on
        // the error path below.
        TMemoryInputTransport buffin = bodyTransport(
            httpRes.getBodyBytes());
        // A 200 status means success, and the body is not read.
        if (httpRes.getHeader().getStatusCode() == 200) {
            return;
        }
        // Any other status carries an ErrorResponse; a body that cannot be decoded becomes a
        // ServerFailure instead.
        ErrorResponse response = new ErrorResponse();
        try {
            response.read(new TBinaryProtocol(buffin));
        } catch (TException e) {
            throw new ServerFailure(e);
        }
        // ErrorHandler turns the HTTP status and result code into the exception the caller sees.
        ErrorHandler.errorHandle(httpRes.getHeader().getStatusCode(),
            response.getRc(), response.getErrorMessage());
    }

    @Override
    public void updateFile(String path, InputStream content, NuwaSessionId id)
        throws NuwaException {
        // A null version sends the write without a version field.
        updateFile(path, content, id, null, newWriteRetryPolicy());
    }

    @Override
    public void updateFile(String path, InputStream content, NuwaSessionId id,
        RetryPolicy policy) throws NuwaException {
        updateFile(path, content, id, null, policy);
    }

    @Override
    public void updateFile(String path, InputStream content, NuwaSessionId id,
        FileVersion version) throws NuwaException {
        updateFile(path, content, id, version, newWriteRetryPolicy());
    }

    @Override
    public void updateFile(String path, InputStream content, NuwaSessionId id,
        FileVersion version, RetryPolicy policy) throws NuwaException {
        ReqHeader head = new ReqHeader();
        ByteBuffer sendBuf = ByteBuffer.wrap(((ByteArrayOutputStream)
            getOutputStream(content)).toByteArray());
        WriteFileRequest writeReq = new WriteFileRequest(head, sendBuf);
        writeReq.setSession_id(new SessionId(id.getL64b(), id.getH64b()));
        // The request carries a version only when the caller gives one.
        if (version != null) {
            writeReq.setVersion(new Version(version.getL64b(), version.getH64b()));
        }
        NuwaHttpResponse httpRes = getResponse(httpClientNormal, writeReq,
            "updateFile", path, policy);
        TMemoryInputTransport buffin = bodyTransport(
            httpRes.getBodyBytes());
        if (httpRes.getHeader().getStatusCode() == 200) {
            return;
        }
        ErrorResponse response = new ErrorResponse();
        try {
            response.read(new TBinaryProtocol(buffin));
        } catch (TException e) {
            throw new ServerFailure(e);
        }
        ErrorHandler.errorHandle(httpRes.getHeader().getStatusCode(),
            response.getRc(), response.getErrorMessage());
    }

    @Override
    public void replaceFile(String path, InputStream content, NuwaSessionId id)
        throws NuwaException {
        replaceFile(path, content, id, newWriteRetryPolicy());
    }

    @Override
    public void replaceFile(String path, InputStream content, NuwaSessionId id,
        RetryPolicy policy) throws NuwaException {
        // Same body layout as createFile; only the action header "replaceFile" differs.
        ReqHeader head = new ReqHeader();
        ByteBuffer sendBuf = ByteBuffer.wrap(((ByteArrayOutputStream)
            getOutputStream(content)).toByteArray());
        WriteFileRequest writeReq = new WriteFileRequest(head, sendBuf);
        writeReq.setSession_id(new SessionId(id.getL64b(), id.getH64b()));
        NuwaHttpResponse httpRes = getResponse(httpClientNormal, writeReq,
            "replaceFile", path, policy);
        TMemoryInputTransport buffin = bodyTransport(
            httpRes.getBodyBytes());
        if (httpRes.getHeader().getStatusCode() == 200) {
            return;
        }
        ErrorResponse response = new ErrorResponse();
        try {
            response.read(new TBinaryProtocol(buffin));
        } catch (TException e) {
            throw new ServerFailure(e);
        }
        ErrorHandler.errorHandle(httpRes.getHeader().getStatusCode(),
            response.getRc(), response.getErrorMessage());
    }

    @Override
    public void deleteFile(String path, NuwaSessionId id) throws NuwaException {
        deleteFile(path, id, newWriteRetryPolicy());
    }

    @Override
    public void deleteFile(String path, NuwaSessionId id, RetryPolicy policy)
        throws NuwaException {
        ReqHeader head = new ReqHeader();
        // A delete carries no content, only the header and the session id.
        DeleteFileRequest writeReq = new DeleteFileRequest(head);
        writeReq.setSession_id(new SessionId(id.getL64b(), id.getH64b()));
        NuwaHttpResponse httpRes = getResponse(httpClientNormal, writeReq,
            "deleteFile", path, policy);
        TMemoryInputTransport buffin = bodyTransport(
            httpRes.getBodyBytes());
        if (httpRes.getHeader().getStatusCode() == 200) {
            return;
        }
        ErrorResponse response = new ErrorResponse();
        try {
            response.read(new TBinaryProtocol(buffin));
        } catch (TException e) {
            throw new ServerFailure(e);
        }
        ErrorHandler.errorHandle(httpRes.getHeader().getStatusCode(),
            response.getRc(), response.getErrorMessage());
    }

    @Override
    public NuwaFile readFile(String path) throws NuwaException {
        // Reads use the read policy, which retries after any IOException, not only after a refused
        // connection.
        return readFile(path, newReadRetryPolicy());
    }

    @Override
    public NuwaFile readFile(String path, RetryPolicy policy)
        throws NuwaException {
        ReqHeader head = new ReqHeader();
        // The request holds only an empty header; the path travels in the URL.
        ReadRequest writeReq = new ReadRequest(head);
        NuwaHttpResponse httpRes = getResponse(httpClientNormal, writeReq,
            "readFile", path, policy);
        TMemoryInputTransport buffin = bodyTransport(
            httpRes.getBodyBytes());
        // On success the node's version halves and content are copied into a NuwaFile marked as
        // existing.
        if (httpRes.getHeader().getStatusCode() == 200) {
            ReadResponse response = new ReadResponse();
            try {
                response.read(new TBinaryProtocol(buffin));
            } catch (TException e) {
                throw new ServerFailure(e);
            }
            NuwaFile file = new NuwaFile(
                true,
                new FileVersion(response.getNode().getVersion().getLow64b(),
                    response.getNode().getVersion().getHigh64b()),
                response.getNode().getContent());
            return file;
        }
        // handle error
        ErrorResponse response = new ErrorResponse();
        try {
            response.read(new TBinaryProtocol(buffin));
        } catch (TException e) {
            throw new ServerFailure(e);
        }
        // A missing file is a normal result here: the caller gets a NuwaFile with existed set to
        // false instead of an exception.
        if (response.getRc().equals(ResCode.NUWA_RC_NOT_EXIST)) {
            NuwaFile file = new NuwaFile();
            file.setExisted(false);
            return file;
        }
        ErrorHandler.errorHandle(httpRes.getHeader().getStatusCode(),
            response.getRc(), response.getErrorMessage());
        // Reached only if ErrorHandler returns without throwing.
        return null;
    }

    @Override
    public NuwaFile penetrativeReadFile(String path) throws NuwaException {
        return penetrativeReadFile(path, newReadRetryPolicy());
    }

    @Override
    public NuwaFile penetrativeReadFile(String path, RetryPolicy policy)
        throws NuwaException {
        ReqHeader head = new ReqHeader();
        ReadRequest writeReq = new ReadRequest(head);
        // Same request and decoding as readFile; only the NuwaAction header "penetrativeReadFile"
        // differs, so any difference in behaviour lies in how that action is handled.
        NuwaHttpResponse httpRes = getResponse(httpClientNormal, writeReq,
            "penetrativeReadFile", path, policy);
        TMemoryInputTransport buffin = bodyTransport(
            httpRes.getBodyBytes());
        if (httpRes.getHeader().getStatusCode() == 200) {
            ReadResponse response = new ReadResponse();
            try {
                response.read(new TBinaryProtocol(buffin));
            } catch (TException e) {
                throw new ServerFailure(e);
            }
            NuwaFile file = new NuwaFile(
                true,
                new FileVersion(response.getNode().getVersion().getLow64b(),
                    response.getNode().getVersion().getHigh64b()),
                response.getNode().getContent());
            return file;
        }
        // handle error
        ErrorResponse response = new ErrorResponse();
        try {
            response.read(new TBinaryProtocol(buffin));
        } catch (TException e) {
            throw new ServerFailure(e);
        }
        // As in readFile, a missing file yields existed set to false.
        if (response.getRc().equals(ResCode.NUWA_RC_NOT_EXIST)) {
            NuwaFile file = new NuwaFile();
            file.setExisted(false);
            return file;
        }
        ErrorHandler.errorHandle(httpRes.getHeader().getStatusCode(),
            response.getRc(), response.getErrorMessage());
        return null;
    }

    @Override
    public void createDomain(String path) throws NuwaException {
        createDomain(path, newWriteRetryPolicy());
    }

    @Override
    public void createDomain(String path, RetryPolicy policy)
        throws NuwaException {
        ReqHeader head = new ReqHeader();
        // Domain requests send only the header; the domain name is the URL path.
        CreateDomainRequest writeReq = new CreateDomainRequest(head);
        NuwaHttpResponse httpRes = getResponse(httpClientNormal, writeReq,
            "createDomain", path, policy);
        TMemoryInputTransport buffin = bodyTransport(
            httpRes.getBodyBytes());
        if (httpRes.getHeader().getStatusCode() == 200) {
            return;
        }
        ErrorResponse response = new ErrorResponse();
        try {
            response.read(new TBinaryProtocol(buffin));
        } catch (TException e) {
            throw new ServerFailure(e);
        }
        ErrorHandler.errorHandle(httpRes.getHeader().getStatusCode(),
            response.getRc(), response.getErrorMessage());
    }

    @Override
    public void deleteDomain(String path) throws NuwaException {
        deleteDomain(path, newWriteRetryPolicy());
    }

    @Override
    public void deleteDomain(String path, RetryPolicy policy)
        throws NuwaException {
        ReqHeader head = new ReqHeader();
        // Same pattern as createDomain with the "deleteDomain" action, which is in the write set,
        // so only a refused connection is retried.
        DeleteDomainRequest writeReq = new DeleteDomainRequest(head);
        NuwaHttpResponse httpRes = getResponse(httpClientNormal, writeReq,
            "deleteDomain", path, policy);
        TMemoryInputTransport buffin = bodyTransport(
            httpRes.getBodyBytes());
        if (httpRes.getHeader().getStatusCode() == 200) {
            return;
        }
        ErrorResponse response = new ErrorResponse();
        try {
            response.read(new TBinaryProtocol(buffin));
        } catch (TException e) {
            throw new ServerFailure(e);
        }
        ErrorHandler.errorHandle(httpRes.getHeader().getStatusCode(),
            response.getRc(), response.getErrorMessage());
    }

    @Override
    public void createDirectory(String path) throws NuwaException {
        createDirectory(path, newWriteRetryPolicy());
    }

    @Override
    public void createDirectory(String path, RetryPolicy policy)
        throws NuwaException {
        ReqHeader head = new ReqHeader();
        // Directory creation sends only the header; the directory is named by the URL path.
        CreateDirectoryRequest writeReq = new CreateDirectoryRequest(head);
        NuwaHttpResponse httpRes = getResponse(httpClientNormal, writeReq,
            "createDirectory", path, policy);
        TMemoryInputTransport buffin = bodyTransport(
            httpRes.getBodyBytes());
        if (httpRes.getHeader().getStatusCode() == 200) {
            return;
        }
        ErrorResponse response = new ErrorResponse();
        try {
            response.read(new TBinaryProtocol(buffin));
        } catch (TException e) {
            throw new ServerFailure(e);
        }
        ErrorHandler.errorHandle(httpRes.getHeader().getStatusCode(),
            response.getRc(), response.getErrorMessage());
    }

    @Override
    public void deleteDirectory(String path) throws NuwaException {
        deleteDirectory(path, newWriteRetryPolicy());
    }

    @Override
    public void deleteDirectory(String path, RetryPolicy policy)
        throws NuwaException {
        ReqHeader head = new ReqHeader();
        // Sends only the header; as a write action it is not retried after I/O failures other than
        // a refused connection.
        DeleteDirectoryRequest writeReq = new DeleteDirectoryRequest(head);
        NuwaHttpResponse httpRes = getResponse(httpClientNormal, writeReq,
            "deleteDirectory", path, policy);
        TMemoryInputTransport buffin = bodyTransport(
            httpRes.getBodyBytes());
        if (httpRes.getHeader().getStatusCode() == 200) {
            return;
        }
        ErrorResponse response = new ErrorResponse();
        try {
            response.read(new TBinaryProtocol(buffin));
        } catch (TException e) {
            throw new ServerFailure(e);
        }
        ErrorHandler.errorHandle(httpRes.getHeader().getStatusCode(),
            response.getRc(), response.getErrorMessage());
    }

    @Override
    public List<String> listDirectory(String path) throws NuwaException {
        return listDirectory(path, newReadRetryPolicy());
    }

    @Override
    public List<String> listDirectory(String path, RetryPolicy policy)
        throws NuwaException {
        ReqHeader head = new ReqHeader();
        // Listing reuses ReadRequest and reads the children of the returned node.
        ReadRequest writeReq = new ReadRequest(head);
        NuwaHttpResponse httpRes = getResponse(httpClientNormal, writeReq,
            "listDirectory", path, policy);
        TMemoryInputTransport buffin = bodyTransport(
            httpRes.getBodyBytes());
        if (httpRes.getHeader().getStatusCode() == 200) {
            ReadResponse response = new ReadResponse();
            try {
                response.read(new TBinaryProtocol(buffin));
            } catch (TException e) {
                throw new ServerFailure(e);
            }
            // Returns the decoded node's children list; unlike readFile, a missing directory is
            // not special-cased and goes to ErrorHandler.
            return response.getNode().getChildren();
        }
        // handle error
        ErrorResponse response = new ErrorResponse();
        try {
            response.read(new TBinaryProtocol(buffin));
        } catch (TException e) {
            throw new ServerFailure(e);
        }
        ErrorHandler.errorHandle(httpRes.getHeader().getStatusCode(),
            response.getRc(), response.getErrorMessage());
        return null;
    }

    @Override
    public List<ProxyWatchNode> watch(List<String> paths) throws NuwaException {
        // Watch and session calls default to OneShotTimeoutPolicy rather than the backoff policies
        // used by the file operations.
        return watch(paths, new OneShotTimeoutPolicy(10000L));
    }

    @Override
    public List<ProxyWatchNode> watch(List<String> paths, RetryPolicy policy)
        throws NuwaException {
        ReqHeader head = new ReqHeader();
        // The watched paths travel in the body, so the URL path is empty and computeUrlFromPath
        // yields the prefix plus "/".
        WatchRequest watchReq = new WatchRequest(head, paths);
        NuwaHttpResponse httpRes = getResponse(httpClientWatch, watchReq, "watch",
            "", policy);
        TMemoryInputTransport buffin = bodyTransport(
            httpRes.getBodyBytes());
        if (httpRes.getHeader().getStatusCode() == 200) {
            WatchResponse response = new WatchResponse();
            try {
                response.read(new TBinaryProtocol(buffin));
            } catch (TException e) {
                throw new ServerFailure(e);
            }

            List<ProxyWatchNode> watchNodes = new ArrayList<ProxyWatchNode>();
            // Each returned path is split at its second slash: "/dom/a/b" gives the first segment
            // "dom" and the remainder "a/b"; each path must contain a second slash, since indexOf
            // would return -1 and substring would throw.
            for (WatchNode node : response.getWatchNodeList()) {
                watchNodes.add(new ProxyWatchNode(
                    node.getPath().substring(1,
                        node.getPath().indexOf("/", 1)),
                    node.getPath().substring(
                        node.getPath().indexOf("/", 1) + 1, node.getPath()
                            .length()), node.isIsExist(), new FileVersion(node
                    .getVersion().getLow64b(), node.getVersion().getHigh64b())));
            }
            // Nodes are returned in the order the server listed them.
            return watchNodes;
        }
        ErrorResponse response = new ErrorResponse();
        try {
            response.read(new TBinaryProtocol(buffin));
        } catch (TException e) {
            throw new ServerFailure(e);
        }
        ErrorHandler.errorHandle(httpRes.getHeader().getStatusCode(),
            response.getRc(), response.getErrorMessage());
        return null;
    }

    @Override
    public ProxyRegisterResponse registerSession(String path)
        throws NuwaException {
        // Registration defaults to a one-shot policy of 10000.
        return registerSession(path, new OneShotTimeoutPolicy(10000L));
    }

    @Override
    public ProxyRegisterResponse registerSession(String path, RetryPolicy policy)
        throws NuwaException {
        ReqHeader head = new ReqHeader();
        // Sends the configured session timeout; the reply carries a heartbeat timeout of its own.
        RegisterRequest registerReq = new RegisterRequest(head,
            nuwaClientConfiguration.getSessionTimeout());
        NuwaHttpResponse httpRes = getResponse(httpClientNormal, registerReq,
            "registerSession", path, policy);
        TMemoryInputTransport buffin = bodyTransport(
            httpRes.getBodyBytes());
        if (httpRes.getHeader().getStatusCode() == 200) {
            RegisterResponse response = new RegisterResponse();
            try {
                response.read(new TBinaryProtocol(buffin));
            } catch (TException e) {
                throw new ServerFailure(e);
            }
            ProxyRegisterResponse res = new ProxyRegisterResponse();
            // Copies the reply's heartbeat timeout and session id halves into the response; that
            // id is what the write and touch methods take as NuwaSessionId.
            res.setHb_timeout(response.getHb_timeout());
            res.setNuwaSessionId(new NuwaSessionId(response
                .getSession_id().getLow64b(), response.getSession_id()
                .getHigh64b()));
            return res;
        }
        ErrorResponse response = new ErrorResponse();
        try {
            response.read(new TBinaryProtocol(buffin));
        } catch (TException e) {
            throw new ServerFailure(e);
        }
        ErrorHandler.errorHandle(httpRes.getHeader().getStatusCode(),
            response.getRc(), response.getErrorMessage());
        return null;
    }

    @Override
    public List<ProxyWatchNode> pullChange() throws NuwaException {
        // Pull has the longest default, 60000, under a one-shot policy.
        return pullChange(new OneShotTimeoutPolicy(60000L));
    }

    @Override
    public List<ProxyWatchNode> pullChange(RetryPolicy policy) throws NuwaException {
        ReqHeader head = new ReqHeader();
        // Like watch, it carries no path and goes through the watch client.
        PullChangeRequest watchReq = new PullChangeRequest(head);
        NuwaHttpResponse httpRes = getResponse(httpClientWatch, watchReq,
            "pullChange", "", policy);
        TMemoryInputTransport buffin = bodyTransport(
            httpRes.getBodyBytes());
        if (httpRes.getHeader().getStatusCode() == 200) {
            PullChangeResponse response = new PullChangeResponse();
            try {
                response.read(new TBinaryProtocol(buffin));
            } catch (TException e) {
                throw new ServerFailure(e);
            }

            List<ProxyWatchNode> watchNodes = new ArrayList<ProxyWatchNode>();
            // Same path split as in watch: "/x/y" yields "x" and "y".
            for (WatchNode node : response.getWatchNodeList()) {
                watchNodes.add(new ProxyWatchNode(
                    node.getPath().substring(1,
                        node.getPath().indexOf("/", 1)),
                    node.getPath().substring(
                        node.getPath().indexOf("/", 1) + 1, node.getPath()
                            .length()), node.isIsExist(), new FileVersion(node
                    .getVersion().getLow64b(), node.getVersion().getHigh64b())));
            }
            return watchNodes;
        }
        ErrorResponse response = new ErrorResponse();
        try {
            response.read(new TBinaryProtocol(buffin));
        } catch (TException e) {
            throw new ServerFailure(e);
        }
        ErrorHandler.errorHandle(httpRes.getHeader().getStatusCode(),
            response.getRc(), response.getErrorMessage());
        return null;
    }

    @Override
    public void touchSession(String path, NuwaSessionId id, int hb_timeout)
        throws NuwaException {
        // Touch defaults to a one-shot policy of 30000.
        touchSession(path, id, hb_timeout, new OneShotTimeoutPolicy(30000L));
    }

    @Override
    public void touchSession(String path, NuwaSessionId id, int hb_timeout,
        RetryPolicy policy) throws NuwaException {
        ReqHeader reqHead = new ReqHeader();
        // Sends the session id halves together with the hb_timeout the caller gives.
        TouchRequest touchReq = new TouchRequest(reqHead, new SessionId(
            id.getL64b(), id.getH64b()), hb_timeout);
        NuwaHttpResponse httpRes = getResponse(httpClientNormal, touchReq,
            "touchSession", path, policy);
        // Success returns before the body is wrapped, since a 200 body is not read here.
        if (httpRes.getHeader().getStatusCode() == 200) {
            return;
        }
        TMemoryInputTransport buffin = bodyTransport(
            httpRes.getBodyBytes());
        ErrorResponse response = new ErrorResponse();
        try {
            response.read(new TBinaryProtocol(buffin));
        } catch (TException e) {
            throw new ServerFailure(e);
        }
        ErrorHandler.errorHandle(httpRes.getHeader().getStatusCode(),
            response.getRc(), response.getErrorMessage());

    }

    @Override
    public void shutdown() {
        try {
            // Closes the normal client first; if that close throws, the watch client is not closed
            // and the IOException is rethrown wrapped in a NuwaException.
            httpClientNormal.close();
            httpClientWatch.close();
        } catch (IOException e) {
            throw new NuwaException(e);
        }
    }

    private long getCurrentMonotonicTimeMillis() {
        // nanoTime is monotonic, so retry deadlines do not move with wall-clock changes; for
        // example, 5,000,000,000 ns becomes 5000 ms.
        return System.nanoTime() / 1000000L;
    }

    /**
     * Builds, signs and sends one request, retrying per the policy; returns the first response
     * whose status is not 503, whatever that status is, and leaves status handling to the caller.
     */
    private NuwaHttpResponse getResponse(NuwaHttpClient httpClient, TBase<?, ?> obj,
        String action, String path, RetryPolicy policy)
        throws NuwaException {
        NuwaHttpRequest httpReq = new NuwaHttpRequest();
        httpReq.setUrl(computeUrlFromPath(path));
        // The action header must be set before fillRequest, which signs it.
        httpReq.addHeader("NuwaAction", action);
        LOGGER.debug("Http request: " + action);
        byte[] buf;
        try {
            // Serializes the struct into a growable memory buffer and copies exactly its length
            // into buf; a serialization error becomes a ClientFailure, and nothing is sent.
            TMemoryBuffer buffout = new TMemoryBuffer(0);
            obj.write(new TBinaryProtocol(buffout));
            buf = new byte[buffout.length()];
            buffout.read(buf, 0, buffout.length());
        } catch (TException e) {
            throw new ClientFailure(e);
        }
        // The body must be in place before fillRequest, which hashes it for the MD5 header.
        httpReq.setBodyBytes(buf);
        fillRequest(httpReq);
        // round counts attempts from 1 and is passed to the policy for both the request timeout
        // and the backoff.
        int round = 1;
        while (true) {
            // The policy turns the attempt number and current monotonic time into a timeout for
            // this attempt; zero or less means no time is left.
            long requestTimeout = policy
                .getRequestTimeoutMillis(round, getCurrentMonotonicTimeMillis());
            // No time for another try.
            if (requestTimeout <= 0) {
                throw new ServerFailure("operation timed out", true);
            }

            try {
                NuwaHttpResponse response = httpClient.execute(httpReq,
                    requestTimeout);
                // A 503 triggers a reconnect and is then treated as an I/O failure, so it follows
                // the retry rules below; for write actions this ends the call at once.
                if (response.getHeader().getStatusCode() == 503) {
                    httpClient.reconnect();
                    throw new IOException(
                        "got 503 server unavailable response code");
                }
                return response;
            } catch (IOException e) {
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("retry failed due to got IOException", e);
                }

                /*
                 * If the connection could not be established, the request
                 * can be retried for sure; other write failures are not retried.
                 */
                if (!(e instanceof HttpHostConnectException)
                    && writeOperations.contains(action)) {
                    // For example, a read timeout on updateFile ends here with a ServerFailure,
                    // while the same failure on readFile goes on to back off and retry.
                    throw new ServerFailure(action + " operation timed out", false);
                }

                LOGGER.warn("error occur while issuing http request,"
                    + " will retry later, detail : {}", e.getMessage());

                // Only a negative backoff ends the loop; a backoff of zero retries at once.
                long backoffInterval = policy.getBackoffIntervalMillis(round,
                    getCurrentMonotonicTimeMillis());
                // No time for another try.
                if (backoffInterval < 0) {
                    throw new ServerFailure("operation timed out", e, true);
                }

                try {
                    Thread.sleep(backoffInterval);
                } catch (InterruptedException e1) {
                    // An interrupt during the backoff ends the retry loop with a ClientFailure.
                    throw new ClientFailure("operation is interrupted:" + e1.getMessage(), false);
                }
                ++round;
            }
        }
    }

    /**
     * A transport over a response body; since libthrift 0.14 its constructor declares
     * TTransportException.
     */
    private static TMemoryInputTransport bodyTransport(byte[] body) throws ServerFailure {
        // Both the success struct and the ErrorResponse are decoded from this one transport; a
        // failure to build it becomes a ServerFailure.
        try {
            return new TMemoryInputTransport(body);
        } catch (TTransportException e) {
            throw new ServerFailure(e);
        }
    }

    /**
     * Adds the timestamp, body MD5 and Nuwa-AuthInfo signature; it relies on the URL starting with
     * uriPrefix, which computeUrlFromPath ensures.
     */
    private void fillRequest(NuwaHttpRequest req) throws ClientFailure {
        // initRequest must come first because the signature text reads the Content-Type header it
        // sets.
        initRequest(req);// header
        // should initRequest first
        req.addHeader("Nuwa-Timestamp", ConfigureUtil.getTimestamp());
        req.addHeader("Nuwa-Content-MD5",
            DigestUtils.md5Hex(req.getBodyBytes()));

        // URI without the uriPrefix
        String uri = req.getUrl().substring(uriPrefix.length());

        StringBuilder sigText = new StringBuilder();
        // The signed text joins the URI, Content-Type, MD5, timestamp and action with newlines, so
        // the server must rebuild the same five lines in the same order; changing any of these
        // headers after this point breaks the signature.
        sigText.append(uri).append('\n').append(req.getHeader("Content-Type"))
            .append('\n').append(req.getHeader("Nuwa-Content-MD5"))
            .append('\n').append(req.getHeader("Nuwa-Timestamp"))
            .append('\n').append(req.getHeader("NuwaAction"));

        // HMAC-SHA1 keyed by the secret, then Base64 encoded into the signature string.
        byte[] hmacResult = ConfigureUtil.hmacSha1ReturnBytes(
            this.accessCredential.getSecret(), sigText.toString());
        String sig = ConfigureUtil.encodeBase64(hmacResult);
        // Signature by secretKey
        req.addHeader("Nuwa-AuthInfo", this.accessCredential.getAccessKey() + ":"
            + sig);
    }

    /**
     * Sets the headers every request shares; Host always carries an explicit port, for example
     * "h:80", unlike uriPrefix.
     */
    private void initRequest(NuwaHttpRequest req) {
        req.addHeader("Host", nuwaClientConfiguration.getHost() + ":"
            + Integer.toString(nuwaClientConfiguration.getPort()));
        req.addHeader("Accept", "application/x-thrift");
        req.addHeader("Content-Type", "application/x-thrift");
        req.addHeader("Nuwa-API-Version", "1.0");
        // Authorization types other than ALIYUN and CAPABILITY leave authorType null, and that
        // null is passed to addHeader as is.
        String authorType = null;
        if (nuwaClientConfiguration.getAuthorizationType().equals(
            AuthorizationType.ALIYUN)) {
            authorType = "AliyunAccount";
        } else if (nuwaClientConfiguration.getAuthorizationType().equals(
            AuthorizationType.CAPABILITY)) {
            authorType = "Capability";
        }
        req.addHeader("Nuwa-AuthType", authorType);
        req.addHeader("Nuwa-ClientId", clientId);
        req.addHeader("Nuwa-ClientVersion", clientVersion);
    }

    /**
     * Reads the stream to its end in 1024-byte chunks into memory, without closing it; an empty
     * stream gives an empty body, and a read error becomes an InvalidParameterError.
     */
    private OutputStream getOutputStream(InputStream in)
        throws InvalidParameterError {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        int nRead;
        byte[] data = new byte[1024];
        try {
            while ((nRead = in.read(data, 0, data.length)) != -1) {
                buffer.write(data, 0, nRead);
            }
            buffer.flush();
        } catch (IOException e) {
            throw new InvalidParameterError(e);
        }
        return buffer;
    }

    /**
     * Always yields a URL that starts with uriPrefix followed by one leading slash: null gives
     * prefix + "/", and both "/a" and "a" give prefix + "/a".
     */
    private String computeUrlFromPath(String path) {
        if (path == null) {
            return uriPrefix + "/";
        } else if (path.startsWith("/")) {
            return uriPrefix + path;
        } else {
            return uriPrefix + "/" + path;
        }
    }
}
