/*
 * Blocking client for file, directory and ephemeral-file operations addressed by URL. Each
 * operation logs the URL and parses it into a cluster name and a path. It then asks the
 * ServicePool for that cluster's service and calls the method of the same name with the path, so
 * one client can reach several clusters. The constructor gets the pool from ServiceFactory using a
 * config path, which falls back to a default constant. A constructor may also pass a regional
 * context, a session timeout or a lock-client flag. close stops the pool.
 */
package com.aliyun.alsario.nuwa.client.meta;

import com.aliyun.alsario.nuwa.client.NuwaClient;
import com.aliyun.alsario.nuwa.client.NuwaClientLock;
import com.aliyun.alsario.nuwa.client.common.Constants;
import com.aliyun.alsario.nuwa.client.common.NuwaSession;
import com.aliyun.alsario.nuwa.client.meta.service.ServiceFactory;
import com.aliyun.alsario.nuwa.client.meta.service.ServicePool;
import com.aliyun.alsario.nuwa.client.regional.RegionalConfiguration;
import com.aliyun.alsario.nuwa.common.MonotonicTime;
import com.aliyun.alsario.nuwa.common.exception.AuthenticationFailureException;
import com.aliyun.alsario.nuwa.common.exception.BaseException;
import com.aliyun.alsario.nuwa.common.exception.FileExistException;
import com.aliyun.alsario.nuwa.common.exception.FileNotExistException;
import com.aliyun.alsario.nuwa.common.exception.NotEphemeralFileException;
import com.aliyun.alsario.nuwa.common.exception.ParameterInvalidException;
import com.aliyun.alsario.nuwa.common.util.NuwaPathUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NuwaClientImpl implements NuwaClient, NuwaClientLock {
	private static final Logger logger = LoggerFactory.getLogger(NuwaClientImpl.class);
	/**
	 * Looked up per call by cluster name; this class keeps no per-cluster service of its own.
	 */
	private ServicePool pool;
	/**
	 * Default used by the no-argument and RegionalConfiguration constructors; the other
	 * constructors overwrite it with their argument.
	 */
	private String configPath = Constants.NUWA_CLIENT_NUWA_CONFIG_FILE;

	public NuwaClientImpl() {
		this.pool = ServiceFactory.getServicePool(configPath);
	}

	public NuwaClientImpl(RegionalConfiguration ctx) {
		this.pool = ServiceFactory.getServicePool(configPath, ctx);
	}

	public NuwaClientImpl(String configPath) throws ParameterInvalidException {
		// The pool is built from the argument itself, so this field only records which path was
		// used.
		this.configPath = configPath;
		this.pool = ServiceFactory.getServicePool(configPath);
	}

	public NuwaClientImpl(String configPath, boolean lockClient) throws ParameterInvalidException {
		this.configPath = configPath;
		this.pool = ServiceFactory.getServicePool(configPath, lockClient);
	}
	
	public NuwaClientImpl(String configPath, int sessionTimeout, boolean lockClient) throws ParameterInvalidException {
		this.configPath = configPath;
		this.pool = ServiceFactory.getServicePool(configPath, sessionTimeout, lockClient);
	}

	@Override
	public String readFile(String nuwaUrl) throws BaseException {
		logger.info("readFile nuwaUrl = {}", nuwaUrl);
		NuwaPathUtil.NuwaURI uri = NuwaPathUtil.parseNuwaURI(nuwaUrl);
		// Routing comes from the URL. A URL that names cluster A with path /x reads /x through the
		// pool's service for A. Parse and service failures both propagate as BaseException.
		return pool.getService(uri.getClusterName()).readFile(uri.getPath());
	}

	@Override
	public void createFile(String nuwaUrl, String content) throws BaseException {
		logger.info("createFile nuwaUrl = {}", nuwaUrl);
		NuwaPathUtil.NuwaURI uri = NuwaPathUtil.parseNuwaURI(nuwaUrl);
		pool.getService(uri.getClusterName()).createFile(uri.getPath(), content);
	}

	@Override
	public void updateFile(String nuwaUrl, String content) throws BaseException {
		logger.info("updateFile nuwaUrl = {}", nuwaUrl);
		NuwaPathUtil.NuwaURI uri = NuwaPathUtil.parseNuwaURI(nuwaUrl);
		pool.getService(uri.getClusterName()).updateFile(uri.getPath(), content);
	}

	@Override
	public void deleteFile(String nuwaUrl) throws BaseException {
		logger.info("deleteFile nuwaUrl = {}", nuwaUrl);
		NuwaPathUtil.NuwaURI uri = NuwaPathUtil.parseNuwaURI(nuwaUrl);
		pool.getService(uri.getClusterName()).deleteFile(uri.getPath());
	}

	@Override
	public void createDirectory(String nuwaUrl) throws BaseException {
		logger.info("createDirectory nuwaUrl = {}", nuwaUrl);
		NuwaPathUtil.NuwaURI uri = NuwaPathUtil.parseNuwaURI(nuwaUrl);
		pool.getService(uri.getClusterName()).createDirectory(uri.getPath());
	}

	@Override
	public String[] listDirectory(String nuwaUrl) throws BaseException {
		logger.info("listDirectory nuwaUrl = {}", nuwaUrl);
		NuwaPathUtil.NuwaURI uri = NuwaPathUtil.parseNuwaURI(nuwaUrl);
		// Returns the service's array as is, without copying or sorting it.
		return pool.getService(uri.getClusterName()).listDirectory(uri.getPath());
	}

	@Override
	public void deleteDirectory(String nuwaUrl) throws BaseException {
		logger.info("deleteDirectory nuwaUrl = {}", nuwaUrl);
		NuwaPathUtil.NuwaURI uri = NuwaPathUtil.parseNuwaURI(nuwaUrl);
		pool.getService(uri.getClusterName()).deleteDirectory(uri.getPath());
	}

	@Override
	public void createEphemeralFile(String nuwaUrl, String content) throws FileExistException, BaseException {
		logger.info("createEphemeralFile nuwaUrl = {}", nuwaUrl);
		NuwaPathUtil.NuwaURI uri = NuwaPathUtil.parseNuwaURI(nuwaUrl);
		// No session is passed here, so ownership of the ephemeral file is left to the pooled
		// service.
		pool.getService(uri.getClusterName()).createEphemeralFile(uri.getPath(), content);
	}

	@Override
	public void deleteEphemeralFile(String nuwaUrl) throws FileNotExistException, AuthenticationFailureException, BaseException {
		logger.info("deleteEphemeralFile nuwaUrl = {}", nuwaUrl);
		NuwaPathUtil.NuwaURI uri = NuwaPathUtil.parseNuwaURI(nuwaUrl);
		pool.getService(uri.getClusterName()).deleteEphemeralFile(uri.getPath());
	}

	@Override
	public void createEphemeralFileWithValidSession(String nuwaUrl, String content, NuwaSession sessionId) throws FileExistException, BaseException {
		logger.info("createEphemeralFileWithValidSession nuwaUrl = {}", nuwaUrl);
		NuwaPathUtil.NuwaURI uri = NuwaPathUtil.parseNuwaURI(nuwaUrl);
		// Unlike createEphemeralFile, the owning session is supplied by the caller and handed
		// through unchanged.
		pool.getService(uri.getClusterName()).createEphemeralFileWithValidSession(uri.getPath(), content, sessionId);
	}

	@Override
	public MonotonicTime sessionExpireTime(String nuwaUrl, NuwaSession sessionId) throws BaseException {
		// sessionId.toHexString runs before the URL is parsed, so a null session ends in
		// NullPointerException before any lookup.
		logger.info("sessionExpireTime nuwaUrl = {}, sessionId = 0x{}", nuwaUrl, sessionId.toHexString());
		NuwaPathUtil.NuwaURI uri = NuwaPathUtil.parseNuwaURI(nuwaUrl);
		return pool.getService(uri.getClusterName()).sessionExpireTime(uri.getPath(), sessionId);
	}

	@Override
	public NuwaSession getOwner(String nuwaUrl) throws FileNotExistException, NotEphemeralFileException, BaseException {
		logger.info("getOwner nuwaUrl = {}", nuwaUrl);
		NuwaPathUtil.NuwaURI uri = NuwaPathUtil.parseNuwaURI(nuwaUrl);
		// Returns the session that owns the ephemeral file at the path, as reported by the
		// cluster's service.
		return pool.getService(uri.getClusterName()).getOwner(uri.getPath());
	}

	@Override
	public void close() throws InterruptedException {
		// Stops the whole pool rather than one cluster's service; there is no per-cluster close.
		pool.stop();
	}
}
