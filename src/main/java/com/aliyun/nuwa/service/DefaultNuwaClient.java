/*
 * Implements the client API as a thin front end: each file, directory and domain call checks its
 * arguments, joins domain and path into one slash-separated key and passes it to a ProxyService,
 * and ephemeral files also carry the id of a per-domain session. The two full constructors build
 * that service from a factory keyed by a client id made of host name, parent process id and
 * identity hash. They then wire one cached thread pool into the callback, the watcher and the
 * session manager. Ephemeral create, update and replace read the domain's session id before and
 * after the server call; if it changed, they delete the file and fail. Watch calls go to the
 * watcher, and shutdown closes the watcher and sessions, drains the pool and then stops the
 * service.
 */
package com.aliyun.nuwa.service;

import com.aliyun.nuwa.AccessCredential;
import com.aliyun.nuwa.FileInfo;
import com.aliyun.nuwa.FileType;
import com.aliyun.nuwa.FileVersion;
import com.aliyun.nuwa.LockLostListener;
import com.aliyun.nuwa.MonotonicTime;
import com.aliyun.nuwa.NuwaClient;
import com.aliyun.nuwa.NuwaClientConfiguration;
import com.aliyun.nuwa.NuwaFile;
import com.aliyun.nuwa.NuwaSessionId;
import com.aliyun.nuwa.SessionCallback;
import com.aliyun.nuwa.WatchEntry;
import com.aliyun.nuwa.exception.ClientFailure;
import com.aliyun.nuwa.exception.IllegalOwnerError;
import com.aliyun.nuwa.exception.InvalidParameterError;
import com.aliyun.nuwa.exception.NuwaException;
import com.aliyun.nuwa.session.NuwaSession;
import com.aliyun.nuwa.session.SessionManager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The client Implementation
 *
 */
public class DefaultNuwaClient implements NuwaClient {
    /**
     * Used only by shutdown, to report closing and a pool that is slow to stop.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(DefaultNuwaClient.class.getName());

    /**
     * Every file, directory and domain operation ends in a call on this service; the first two
     * constructors create it from the factory, and the others take it as given.
     */
    private ProxyService service;

    /**
     * Wraps the caller's configuration; its session timeout is handed to the session manager.
     */
    private ProxyConfigure proxyConfigure;

    /**
     * Wrapped credential handed to the service factory, whose one instance the service, watcher
     * and session manager all receive.
     */
    private ProxyAccessCredential accessCredential;

    // watcher
    private Watcher watcher;

    // session manager
    private NuwaSession sessionManager;

    // lock Manager
    private LockManager lockManager;

    // async call back
    private NuwaCallBack nuwaCallBack;

    // thread pool
    private ExecutorService exec;


    /**
     * construction method.
     *
     * @throws com.aliyun.nuwa.exception.NuwaException
     */
    public DefaultNuwaClient(NuwaClientConfiguration config, AccessCredential access, SessionCallback sessionCallback) throws NuwaException {
        // A null config or credential is rejected here, before getClientId starts any process or
        // any pool is created.
        if (config == null) {
            throw new InvalidParameterError("NuwaClientConfiguration is null!");
        }
        if (access == null) {
            throw new InvalidParameterError("AccessCredential is null!");
        }
        // The build order matters: the factory needs the client id, the callback needs the pool
        // and the lock manager, and the watcher and session manager both need the callback. Each
        // object therefore exists before it is handed on.
        proxyConfigure = new ProxyConfigure(config);
        accessCredential = new ProxyAccessCredential(access);
        DefaultProxyServiceFactory serviceFactory = new DefaultProxyServiceFactory(proxyConfigure, accessCredential, getClientId());
        service = serviceFactory.create();

        // The cached pool grows on demand; the callback and the watcher share it, and shutdown
        // waits for it to drain.
        exec = Executors.newCachedThreadPool();
        lockManager = new LockManager();
        nuwaCallBack = new NuwaCallBack(exec, lockManager,sessionCallback);
        watcher = new Watcher(serviceFactory, nuwaCallBack, exec);
        // Receives the configured session timeout, the same callback as the watcher and the same
        // factory as the service.
        sessionManager = new SessionManager(proxyConfigure.getSessionTimeout(), nuwaCallBack, serviceFactory);
    }

    /**
     * construction method with a session callback that ignores lost events.
     *
     * @throws com.aliyun.nuwa.exception.NuwaException
     */
    public DefaultNuwaClient(NuwaClientConfiguration config, AccessCredential access) throws NuwaException {
        // Same checks and wiring as the first constructor; only the session callback differs.
        if (config == null) {
            throw new InvalidParameterError("NuwaClientConfiguration is null!");
        }
        if (access == null) {
            throw new InvalidParameterError("AccessCredential is null!");
        }
        proxyConfigure = new ProxyConfigure(config);
        accessCredential = new ProxyAccessCredential(access);
        DefaultProxyServiceFactory serviceFactory = new DefaultProxyServiceFactory(proxyConfigure, accessCredential, getClientId());
        service = serviceFactory.create();

        exec = Executors.newCachedThreadPool();
        lockManager = new LockManager();
        // This callback's onLostEvent body is empty, so a lost event produces no action from the
        // caller's side.
        nuwaCallBack = new NuwaCallBack(exec, lockManager,new SessionCallback(){

			@Override
			public void onLostEvent(final String domain) {
			}});
        watcher = new Watcher(serviceFactory, nuwaCallBack, exec);
        sessionManager = new SessionManager(proxyConfigure.getSessionTimeout(), nuwaCallBack, serviceFactory);
    }

    /**
     * Takes a ready service and builds no factory, pool, watcher, callback, session or lock
     * manager, so those fields stay null. Only calls that go straight to the service have what
     * they need: non-ephemeral file operations and the directory and domain operations. No null
     * check is made on config or access here.
     */
    public DefaultNuwaClient(NuwaClientConfiguration config, AccessCredential access,
                             ProxyService service) throws NuwaException {
        proxyConfigure = new ProxyConfigure(config);
        accessCredential = new ProxyAccessCredential(access);

        this.service = service;
    }

    /**
     * Adds an injected session object, so the ephemeral operations and
     * getSessionExpiredMonotonicTime also have a session manager; the watcher, pool and callback
     * stay null.
     */
    public DefaultNuwaClient(NuwaClientConfiguration config, AccessCredential access, ProxyService service,
                             NuwaSession session) throws NuwaException {
        proxyConfigure = new ProxyConfigure(config);
        accessCredential = new ProxyAccessCredential(access);

        this.service = service;
        this.sessionManager = session;
    }

    /**
     * Also takes the lock manager; like the two forms above, it creates no pool, callback or
     * watcher.
     */
    public DefaultNuwaClient(NuwaClientConfiguration config, AccessCredential access, ProxyService service,
                             NuwaSession session, LockManager lockManager) throws NuwaException {
        proxyConfigure = new ProxyConfigure(config);
        accessCredential = new ProxyAccessCredential(access);

        this.service = service;
        this.sessionManager = session;
        this.lockManager = lockManager;
    }

    /**
     * Get the unique identification of client From hostname, ppid, and internal java id;
     *
     * @throws ClientFailure
     */
    public String getClientId() {
        // Builds "<host>_<ppid>_java_0x<hash>": for host "node1", ppid 4321 and hashCode 0x1f2e3d
        // the result is "node1_4321_java_0x001f2e3d". Each byte of process output is cast to a
        // char and the text is trimmed, so trailing newlines drop out.
        try {
            StringBuilder clientId = new StringBuilder();
            // hostname
            StringBuilder sb = new StringBuilder();
            // Runs the external hostname command and reads its standard output until end of
            // stream.
            Process child = Runtime.getRuntime().exec("hostname");
            InputStream in = child.getInputStream();
            int c;
            while ((c = in.read()) != -1) {
                sb.append((char) c);
            }
            in.close();
            clientId.append(sb.toString().trim());
            clientId.append("_");

            // ppid
            StringBuilder sb1 = new StringBuilder();
            // Inside bash -c, $PPID is the id of bash's parent, which is this JVM, so clients in
            // different processes on one host get different ids.
            String[] cmd = { "bash", "-c", "echo $PPID" };
            Process child1 = Runtime.getRuntime().exec(cmd);
            InputStream in1 = child1.getInputStream();
            int c1;
            while ((c1 = in1.read()) != -1) {
                sb1.append((char) c1);
            }
            in1.close();
            clientId.append(sb1.toString().trim());
            clientId.append("_java_");

            // %08x zero-pads the hash to eight hex digits. hashCode is not overridden in this
            // class, so the value is the identity hash, which in most cases tells two clients in
            // one JVM apart.
            clientId.append(String.format("0x%08x", hashCode()));
            return clientId.toString();

        } catch (IOException e) {
            // An IOException from starting either process or reading its output is wrapped as
            // ClientFailure with false as its second argument.
            throw new ClientFailure(e,false);
        }

    }

    /**
     * create a new file in specified domain and path
     */
    public void createFile(final String domain, final String path, final InputStream content, final FileType fileType) {

        // The checks run in this order, so a null domain is reported before a null path, content
        // or type.
        if(null == domain) {
            throw new InvalidParameterError("domain is null!");
        }
        if(null == path) {
            throw new InvalidParameterError("path is null!");
        }
        if(null== content) {
            throw new InvalidParameterError("File content is null!");
        }
        if(null== fileType) {
            throw new InvalidParameterError("FileType is null!");
        }
        // The domain becomes the first segment of the joined key, ahead of the first slash, so a
        // slash inside it is refused.
        if(domain.contains("/")){
        	 throw new InvalidParameterError("domain should not contain /");
        }

        NuwaSessionId sessionId = null;
        // For ephemeral files, addSession runs before getSessionId reads the domain's id; other
        // types send the fixed pair (-1, -1) in place of a session id.
        if (fileType.equals(FileType.EPHEMERAL)) {
            // 对于ephemeral轉換為 session的操作；
            sessionManager.addSession(domain);
            sessionId = getSessionId(domain);
        } else {
            sessionId = new NuwaSessionId(-1l, -1l);
        }

        // Joins domain and path with exactly one slash: "d" with "a/b" or with "/a/b" both give
        // "d/a/b". An empty path, or one ending in "/", gives a key ending in "/", which file
        // methods refuse because directory methods use that form.
        String filePath = domain;
        if(path.startsWith("/")){
        	filePath += path;
        }else{
        	filePath += "/" + path;
        }
        if(filePath.endsWith("/")){
        	throw new InvalidParameterError("File can not be ended with '/' !");
        }
        service.createFile(filePath, content, sessionId);
    }

    /**
     * create a new file in specified domain
     */
    public void createFile(final String domain, final String path, final byte[] content, final FileType fileType) {

        // Checked here because ByteArrayInputStream would throw NullPointerException on a null
        // array rather than InvalidParameterError; the stream then goes through the InputStream
        // overload and all its checks.
        if(null== content) {
            throw new InvalidParameterError("File content is null!");
        }

        ByteArrayInputStream bis = new ByteArrayInputStream(content);
        createFile(domain, path, bis, fileType);

    }

    /**
     * create a new ephemeral file in specified domain and path
     */
    public FileInfo createEphemeralFile(final String domain, final String path, final InputStream content) {
        // Takes no FileType: the file is always created with the domain's current session id.
        if(null == domain) {
            throw new InvalidParameterError("domain is null!");
        }
        if(null == path) {
            throw new InvalidParameterError("path is null!");
        }
        if(null== content) {
            throw new InvalidParameterError("File content is null!");
        }
        if(domain.contains("/")){
        	 throw new InvalidParameterError("domain should not contain /");
        }

        // 对于ephemeral---:> 轉換為 session的操作；
        sessionManager.addSession(domain);
        // The id is captured before the server call so it can be compared with the one read
        // afterwards.
        NuwaSessionId sessionId1 = getSessionId(domain);

        String filePath = domain;
        if(path.startsWith("/")){
        	filePath += path;
        }else{
        	filePath += "/" + path;
        }
        if(filePath.endsWith("/")){
        	throw new InvalidParameterError("File can not be ended with '/' !");
        }
        service.createFile(filePath, content, sessionId1);

        // If sessionId1.equals(sessionId2) is false, the file was written under an id that no
        // longer matches the domain's current one; it is deleted and the call fails. Otherwise the
        // returned FileInfo carries the id.
        NuwaSessionId sessionId2 = getSessionId(domain);
        if (null != sessionId2 && sessionId1.equals(sessionId2)) {
            FileInfo fileInfo = new FileInfo();
            fileInfo.setSessionId(sessionId2);
            return fileInfo;
        } else {
            try {
                // The cleanup passes the caller's path, not filePath, because deleteFile joins
                // domain and path again itself; with EPHEMERAL it requires
                // containsSession(domain).
                deleteFile(domain, path, FileType.EPHEMERAL);
            } catch (NuwaException e) {
                // A NuwaException from the cleanup delete is thrown in place of the mismatch
                // error, carrying that exception's message. If the delete succeeds, the mismatch
                // ClientFailure below is thrown.
                throw new ClientFailure("Fail to delete lock file of " + domain + filePath + " due to:"
                        + e.getMessage(),true);
            }
            throw new ClientFailure("Fail to lock  " + domain + filePath + " due to diffrent sessionId",true);
        }
    }

    /**
     * create a new ephemeral file in specified domain
     */
    public FileInfo createEphemeralFile(final String domain, final String path, final byte[] content) {
        // Returns whatever FileInfo the stream overload builds, including its session id.
        if(null== content) {
            throw new InvalidParameterError("File content is null!");
        }
        ByteArrayInputStream bis = new ByteArrayInputStream(content);
        return createEphemeralFile(domain, path, bis);
    }

    /**
     * read a file from specified domain and path
     */
    public NuwaFile readFile(final String domain, final String path ) {
        // Reads carry no session id; only the joined key reaches the service.
        if(null == domain) {
            throw new InvalidParameterError("domain is null!");
        }
        if(null == path) {
            throw new InvalidParameterError("path is null!");
        }
        if(domain.contains("/")){
        	 throw new InvalidParameterError("domain should not contain /");
        }

        String filePath = domain;
        if(path.startsWith("/")){
        	filePath += path;
        }else{
        	filePath += "/" + path;
        }
        if(filePath.endsWith("/")){
        	throw new InvalidParameterError("File can not be ended with '/' !");
        }
        return service.readFile(filePath);
    }

    /**
     * Same checks and key as readFile, but sent to service.penetrativeReadFile.
     */
    public NuwaFile penetrativeReadFile(final String domain, final String path ) {
        if(null == domain) {
            throw new InvalidParameterError("domain is null!");
        }
        if(null == path) {
            throw new InvalidParameterError("path is null!");
        }
        if(domain.contains("/")){
        	 throw new InvalidParameterError("domain should not contain /");
        }

        String filePath = domain;
        if(path.startsWith("/")){
        	filePath += path;
        }else{
        	filePath += "/" + path;
        }
        if(filePath.endsWith("/")){
        	throw new InvalidParameterError("File can not be ended with '/' !");
        }
        return service.penetrativeReadFile(filePath);
    }

    /**
     * list the files in specified a domain and path
     */
    public List<String> listDirectory(final String domain, final String path ) {
        // Directory keys always end in "/": "d" with "x" gives "d/x/". An empty path gives "d/",
        // the same key createDomain sends, so the domain root can be listed here even though file
        // methods refuse that form.
        if(null == domain) {
            throw new InvalidParameterError("domain is null!");
        }
        if(null == path) {
            throw new InvalidParameterError("path is null!");
        }
        if(domain.contains("/")){
        	 throw new InvalidParameterError("domain should not contain /");
        }

        String dirPath = domain;
        if(path.startsWith("/")){
        	dirPath += path;
        }else{
        	dirPath += "/" + path;
        }
        if(!dirPath.endsWith("/")){
        	dirPath += "/";
        }
        return service.listDirectory(dirPath);
    }

    /**
     * create a new directory in specified domain
     */
    public void createDirectory(final String domain, final String path) {
        // The key is built exactly as in listDirectory.
        if(null == domain) {
            throw new InvalidParameterError("domain is null!");
        }
        if(null == path) {
            throw new InvalidParameterError("path is null!");
        }
        if(domain.contains("/")){
        	 throw new InvalidParameterError("domain should not contain /");
        }

        String dirPath = domain;
        if(path.startsWith("/")){
        	dirPath += path;
        }else{
        	dirPath += "/" + path;
        }
        if(!dirPath.endsWith("/")){
        	dirPath += "/";
        }
        service.createDirectory(dirPath);
    }

    /**
     * delete a directory
     */
    public void deleteDirectory(final String domain, final String path) {
        // Same key rule; an empty path sends "d/", the key deleteDomain also uses, but through
        // service.deleteDirectory.
        if(null == domain) {
            throw new InvalidParameterError("domain is null!");
        }
        if(null == path) {
            throw new InvalidParameterError("path is null!");
        }
        if(domain.contains("/")){
        	 throw new InvalidParameterError("domain should not contain /");
        }
        String dirPath = domain;
        if(path.startsWith("/")){
        	dirPath += path;
        }else{
        	dirPath += "/" + path;
        }
        if(!dirPath.endsWith("/")){
        	dirPath += "/";
        }
        service.deleteDirectory(dirPath);
    }

    /**
     * update a file
     */
    public void updateFile(final String domain, final String path, final InputStream content, final FileType fileType) {
        // Delegates with a null version, so all checks and session handling are those of
        // conditionalUpdateFile.
        conditionalUpdateFile(domain, path, content, fileType, null);
    }

    /**
     * update a file
     */
    public void updateFile(final String domain, final String path, final byte[] content, final FileType fileType) {

        // The null check converts a null array into InvalidParameterError before the stream is
        // built.
        if(null== content) {
            throw new InvalidParameterError("File content is null!");
        }
        ByteArrayInputStream bis = new ByteArrayInputStream(content);
        updateFile(domain, path, bis, fileType);

    }

    /**
     * update a new ephemeral
     */
    public FileInfo updateEphemeralFile(final String domain, final String path, final InputStream content) {
       // Delegates with a null version, so the ownership check and the before/after session
       // comparison come from conditionalUpdateEphemeralFile.
       return conditionalUpdateEphemeralFile(domain, path,content,null);
    }

    /**
     * update a new ephemeral file
     */
    public FileInfo updateEphemeralFile(final String domain, final String path, final byte[] content) {

        if(null== content) {
            throw new InvalidParameterError("File content is null!");
        }
        ByteArrayInputStream bis = new ByteArrayInputStream(content);
        return updateEphemeralFile(domain, path, bis);
    }

    /**
     * update a file conditionally
     */
    @Override
    public void conditionalUpdateFile(final String domain, final String path, final InputStream content,
                                      final FileType fileType, final FileVersion version) {

        if(null == domain) {
            throw new InvalidParameterError("domain is null!");
        }
        if(null == path) {
            throw new InvalidParameterError("path is null!");
        }
        if(null== content) {
            throw new InvalidParameterError("File content is null!");
        }
        if(null== fileType) {
            throw new InvalidParameterError("FileType is null!");
        }
        if(domain.contains("/")){
       	 throw new InvalidParameterError("domain should not contain /");
        }

        NuwaSessionId sessionId = null;
        if (fileType.equals(FileType.EPHEMERAL)) {

            // Unlike createFile, an ephemeral update requires the domain to already have a session
            // in the manager, otherwise IllegalOwnerError; addSession still runs after the check
            // passes.
            if (!sessionManager.containsSession(domain)) {
                throw new IllegalOwnerError("not the owner of " + path + " under " + domain);
            }
            sessionManager.addSession(domain);
            sessionId = getSessionId(domain);

        } else {
            sessionId = new NuwaSessionId(-1l, -1l);
        }
        String filePath = domain;
        if(path.startsWith("/")){
        	filePath += path;
        }else{
        	filePath += "/" + path;
        }
        if(filePath.endsWith("/")){
        	throw new InvalidParameterError("File can not be ended with '/' !");
        }
        // The version is forwarded unchanged, null included.
        service.updateFile(filePath, content, sessionId, version);
    }

    /**
     * update a file conditionally
     */
    @Override
    public void conditionalUpdateFile(final String domain, final String path, final byte[] content,
                                      final FileType fileType, final FileVersion version) {
    	// Same null-array conversion as the other byte[] overloads.
    	if(null== content) {
            throw new InvalidParameterError("File content is null!");
        }

        ByteArrayInputStream bis = new ByteArrayInputStream(content);
        conditionalUpdateFile(domain, path, bis, fileType, version);

    }

    /**
     * update a new ephemeral file conditionally
     */
    @Override
    public FileInfo conditionalUpdateEphemeralFile(final String domain, final String path, final InputStream content,
                                                   final FileVersion version) {
    	if(null == domain) {
            throw new InvalidParameterError("domain is null!");
        }
        if(null == path) {
            throw new InvalidParameterError("path is null!");
        }
        if(null== content) {
            throw new InvalidParameterError("File content is null!");
        }
        if(domain.contains("/")){
        	 throw new InvalidParameterError("domain should not contain /");
        }

        // 对于ephemeral， 轉換為 session的操作；
        NuwaSessionId sessionId1 = null;

        // session id after the update, compared with the one before
        NuwaSessionId sessionId2 = null;
        // Ownership is checked first, so without an existing session for the domain the update is
        // refused before any key is built.
        if (!sessionManager.containsSession(domain)) {
            throw new IllegalOwnerError("not the owner of " + path + " under " + domain);
        }

        sessionManager.addSession(domain);
        sessionId1 = getSessionId(domain);

        String filePath = domain;
        if(path.startsWith("/")){
        	filePath += path;
        }else{
        	filePath += "/" + path;
        }
        if(filePath.endsWith("/")){
        	throw new InvalidParameterError("File can not be ended with '/' !");
        }

        // The id captured just before is sent with the update and then compared with a fresh read,
        // as in createEphemeralFile.
        service.updateFile(filePath, content, sessionId1, version);

        sessionId2 = getSessionId(domain);
        if (null != sessionId2 && sessionId1.equals(sessionId2)) {
            // 未掉
            FileInfo fileInfo = new FileInfo();
            fileInfo.setSessionId(sessionId2);
            return fileInfo;
        } else {
            // delete lock file when error happen
            try {
                // On a changed id, the file is deleted through deleteFile, which joins domain and
                // path again and needs the domain's session to still be present.
                deleteFile(domain, path, FileType.EPHEMERAL);
            } catch (NuwaException e) {
                throw new ClientFailure("Fail to delete lock file of " + domain + filePath + " due to:"
                        + e.getMessage(),true);
            }
            throw new ClientFailure("Fail to lock  " + domain + filePath + " due to diffrent sessionId",true);

        }

    }

    /**
     * update a new ephemeral file conditionally
     */
    @Override
    public FileInfo conditionalUpdateEphemeralFile(final String domain, final String path, final byte[] content,
                                                   final FileVersion version) {
    	if(null== content) {
            throw new InvalidParameterError("File content is null!");
        }

        ByteArrayInputStream bis = new ByteArrayInputStream(content);
        return conditionalUpdateEphemeralFile(domain, path, bis, version);

    }

    /**
     * replace a file
     */
    @Override
    public void replaceFile(final String domain, final String path, final InputStream content, final FileType fileType) {

    	// Unlike conditionalUpdateFile, an ephemeral replace has no ownership check: addSession
    	// runs and the current id is sent.
    	if(null == domain) {
            throw new InvalidParameterError("domain is null!");
        }
        if(null == path) {
            throw new InvalidParameterError("path is null!");
        }
        if(null== content) {
            throw new InvalidParameterError("File content is null!");
        }
        if(null== fileType) {
            throw new InvalidParameterError("FileType is null!");
        }
        if(domain.contains("/")){
        	 throw new InvalidParameterError("domain should not contain /");
        }

        NuwaSessionId sessionId = null;
        if (fileType.equals(FileType.EPHEMERAL)) {
            sessionManager.addSession(domain);
            sessionId = getSessionId(domain);
        } else {
            sessionId = new NuwaSessionId(-1l, -1l);
        }
        String filePath = domain;
        if(path.startsWith("/")){
        	filePath += path;
        }else{
        	filePath += "/" + path;
        }
        if(filePath.endsWith("/")){
        	throw new InvalidParameterError("File can not be ended with '/' !");
        }
        service.replaceFile(filePath, content, sessionId);
    }

    /**
     * replace a file
     */
    @Override
    public void replaceFile(final String domain, final String path, final byte[] content, final FileType fileType) {

        if(null== content) {
            throw new InvalidParameterError("File content is null!");
        }
        ByteArrayInputStream bis = new ByteArrayInputStream(content);
        replaceFile(domain, path, bis, fileType);
    }

    /**
     * replace a new ephemeral file
     */
    @Override
    public FileInfo replaceEphemeralFile(final String domain, final String path, final InputStream content) {

        if(null == domain) {
            throw new InvalidParameterError("domain is null!");
        }
        if(null == path) {
            throw new InvalidParameterError("path is null!");
        }
        if(null== content) {
            throw new InvalidParameterError("File content is null!");
        }
        if(domain.contains("/")){
        	 throw new InvalidParameterError("domain should not contain /");
        }

        NuwaSessionId sessionId1 = null;
        NuwaSessionId sessionId2 = null;
        // No containsSession check here, as in createEphemeralFile; the before/after comparison
        // and cleanup below follow the same pattern.
        sessionManager.addSession(domain);
        sessionId1 = getSessionId(domain);
        String filePath = domain;
        if(path.startsWith("/")){
        	filePath += path;
        }else{
        	filePath += "/" + path;
        }
        if(filePath.endsWith("/")){
        	throw new InvalidParameterError("File can not be ended with '/' !");
        }
        service.replaceFile(filePath, content, sessionId1);

        sessionId2 = getSessionId(domain);
        if (null != sessionId2 && sessionId1.equals(sessionId2)) {
            FileInfo fileInfo = new FileInfo();
            fileInfo.setSessionId(sessionId2);
            return fileInfo;
        } else {
            try {
                deleteFile(domain, path, FileType.EPHEMERAL);
            } catch (NuwaException e) {
                throw new ClientFailure("Fail to delete lock file of " + domain + filePath + " due to:"
                        + e.getMessage(),true);
            }
            throw new ClientFailure("Fail to lock  " + domain + filePath + " due to diffrent sessionId",true);
        }
    }

    /**
     * replace a new ephemeral file
     */
    @Override
    public FileInfo replaceEphemeralFile(final String domain, final String path, final byte[] content) {

        if(null== content) {
            throw new InvalidParameterError("File content is null!");
        }
        ByteArrayInputStream bis = new ByteArrayInputStream(content);
        return replaceEphemeralFile(domain, path, bis);

    }

    /**
     * delete a file
     */
    @Override
    public void deleteFile(final String domain, final String path, final FileType fileType) {

        // An ephemeral delete requires the domain to already have a session, and unlike create, it
        // adds none; the current id goes with the delete.
        if(null == domain) {
            throw new InvalidParameterError("domain is null!");
        }
        if(null == path) {
            throw new InvalidParameterError("path is null!");
        }
        if(null== fileType) {
            throw new InvalidParameterError("FileType is null!");
        }
        if(domain.contains("/")){
        	 throw new InvalidParameterError("domain should not contain /");
        }

        NuwaSessionId sessionId = null;
        if (fileType.equals(FileType.EPHEMERAL)) {

            if (!sessionManager.containsSession(domain)) {
                throw new IllegalOwnerError("not the owner of " + path + " under " + domain);
            } else {
                sessionId = getSessionId(domain);
            }
        } else {
            sessionId = new NuwaSessionId(-1l, -1l);
        }
        String filePath = domain;
        if(path.startsWith("/")){
        	filePath += path;
        }else{
        	filePath += "/" + path;
        }
        if(filePath.endsWith("/")){
        	throw new InvalidParameterError("File can not be ended with '/' !");
        }
        service.deleteFile(filePath, sessionId);

    }

    /**
     * delete a new ephemeral file
     */
    @Override
    public FileInfo deleteEphemeralFile(final String domain, final String path) {

        // Unlike deleteFile with EPHEMERAL, this adds a session instead of requiring one and makes
        // no before/after comparison. The returned FileInfo carries the id that was sent with the
        // delete.
        if(null == domain) {
            throw new InvalidParameterError("domain is null!");
        }
        if(null == path) {
            throw new InvalidParameterError("path is null!");
        }
        if(domain.contains("/")){
        	 throw new InvalidParameterError("domain should not contain /");
        }

        // 对于ephemeral---:>轉換為 session 的操作
        sessionManager.addSession(domain);
        NuwaSessionId sessionId = getSessionId(domain);
        String filePath = domain;
        if(path.startsWith("/")){
        	filePath += path;
        }else{
        	filePath += "/" + path;
        }
        if(filePath.endsWith("/")){
        	throw new InvalidParameterError("File can not be ended with '/' !");
        }
        service.deleteFile(filePath, sessionId);
        FileInfo fileInfo = new FileInfo();
        fileInfo.setSessionId(sessionId);
        return fileInfo;
    }

    /**
     * 创建domain
     */
    public void createDomain(final String domain) {
        if(null == domain) {
            throw new InvalidParameterError("domain is null!");
        }
        if(domain.contains("/")){
        	 throw new InvalidParameterError("domain should not contain /");
        }
        // The domain key is the name plus "/": "d" gives "d/".
        String domainPath = domain  + "/";
        service.createDomain(domainPath);
    }

    /**
     * 删除Domain;
     */
    @Override
    public void deleteDomain(final String domain) {
    	if(null == domain) {
            throw new InvalidParameterError("domain is null!");
        }
    	if(domain.contains("/")){
        	 throw new InvalidParameterError("domain should not contain /");
        }
    	// Same key rule as createDomain.
    	String domainPath = domain  + "/";
        service.deleteDomain(domainPath);
    }

	@Override
	public List<WatchEntry> watch(final List<WatchEntry> watchCells) {
		 // Entries go to the watcher unchanged, without the domain and path checks that unwatch
		 // applies.
		 return watcher.watch(watchCells);
	}

    /**
     * The first time full watch
     */
    public List<WatchEntry> fullWatch(final List<WatchEntry> entries) {
        // Delegates unchecked, like watch.
        return watcher.fullWatch(entries);
    }

    /**
     * Batch Unwatch
     */
    public List<WatchEntry> unwatch(final List<WatchEntry> paths) {
        // Each entry is checked and joined into a key that, unlike the file keys, starts with "/":
        // domain "d" with "a" or "/a" gives "/d/a". A path ending in "/" is refused, but an empty
        // path passes and gives "/d/". One bad entry aborts the loop before watcher.unWatch is
        // called, so no entry is unwatched. A null list, entry, domain or path raises
        // NullPointerException instead of InvalidParameterError.
        List<String> pathList = new ArrayList<String>();
        for (int i = 0; i < paths.size(); i++) {
            String domain = paths.get(i).getDomain();
            String path = paths.get(i).getPath();
            if(path.endsWith("/")){
            	throw new InvalidParameterError("File can not be ended with '/' !");
            }
            if(domain.contains("/")){
            	 throw new InvalidParameterError("domain should not contain /");
            }

            if(path.startsWith("/")){
            	pathList.add("/" + domain + path);
            }else{
            	pathList.add("/" + domain + "/" + path);
            }
        }
        return watcher.unWatch(pathList);
    }

    /**
     * lock a file
     */
    public void lock(final String domain, final String path, final LockLostListener lockCall) {

        // Always throws NuwaException; the domain, path and listener are ignored.
        throw new NuwaException("the API has been deprecated.please use NuwaLock");

    }

    /**
     * unlock a file
     */
    public void unlock(final String domain, final String path) {
        // Always throws, like lock.
        throw new NuwaException("the API has been deprecated.please use NuwaLock");

    }

    /**
     * get sessionId from session manager
     */
    private NuwaSessionId getSessionId(final String domain) {
        // Every successful call returns a new NuwaSessionId wrapping the manager's value. A
        // NullPointerException raised while reading or wrapping it becomes a ClientFailure naming
        // the domain, with true as its second argument.
        NuwaSessionId id = null;
        try {
            id = new NuwaSessionId(sessionManager.getSessionId(domain));
        } catch (NullPointerException e) {
            throw new ClientFailure("session(" + domain + ") has failed!",true);
        }
        return id;
    }

    /**
     * shutdown
     *
     */
    public synchronized void shutdown() {
        // The watcher and session manager are closed before the pool stops; tasks already queued
        // in the pool can still run while awaitTermination waits.
        LOGGER.warn("The client is closing");
        if (watcher != null) {
            watcher.close();
        }
        if (sessionManager != null) {
            sessionManager.close();
        }

        // After exec.shutdown the pool takes no new tasks but lets running ones finish. The loop
        // waits in 60-second rounds and logs a warning after each round that ends with threads
        // still active. An interrupt is printed and the wait resumes, so this method returns only
        // after the pool has terminated.
        exec.shutdown();
        boolean flag = false;
        while (true) {
            try {
                flag = exec.awaitTermination(60l, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (flag) {
                break;
            } else {
                LOGGER.warn("some threads is blocking background!");
            }

        }
        // The service is stopped last, after the pool has terminated.
        service.shutdown();
        // Fields are set to null after closing, so calls made after shutdown find no service,
        // manager or pool. Because the method is synchronized, two concurrent calls run one after
        // the other.
        service = null;
        proxyConfigure = null;
        accessCredential = null;
        sessionManager = null;

        lockManager = null;
        nuwaCallBack = null;
        exec = null;
        watcher = null;
    }

	@Override
	public MonotonicTime getSessionExpiredMonotonicTime(String domain, NuwaSessionId sessionId) {
		// Delegates to the session manager with the caller's domain and id.
		return sessionManager.getSessionExpiredMonotonicTime(domain, sessionId);
	}
}
