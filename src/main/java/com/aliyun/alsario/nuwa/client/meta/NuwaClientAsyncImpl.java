/*
 * Adapts URL-addressed asynchronous ephemeral-file calls to one ServiceAsync, which the
 * constructor builds for a single cluster. Each operation parses the URL with NuwaPathUtil and
 * keeps only the path. It then forwards that path and the caller's callback, so results arrive
 * through the callback rather than a return value. Routing ignores the cluster named inside the
 * URL. The target cluster is the one given to the constructor or to updateCluster, and close shuts
 * that service down.
 */
package com.aliyun.alsario.nuwa.client.meta;

import com.aliyun.alsario.nuwa.client.NuwaClientAsync;
import com.aliyun.alsario.nuwa.client.meta.service.ServiceAsync;
import com.aliyun.alsario.nuwa.client.meta.service.ServiceImpl;
import com.aliyun.alsario.nuwa.client.naming.callback.CompletionCallback;
import com.aliyun.alsario.nuwa.common.exception.AddressResolverClosedException;
import com.aliyun.alsario.nuwa.common.exception.BaseException;
import com.aliyun.alsario.nuwa.common.exception.FileExistException;
import com.aliyun.alsario.nuwa.common.exception.ParameterInvalidException;
import com.aliyun.alsario.nuwa.common.exception.TimeoutErrorException;
import com.aliyun.alsario.nuwa.common.util.NuwaPathUtil;

import java.util.List;

public class NuwaClientAsyncImpl implements NuwaClientAsync {
	private ServiceAsync service;

	/**
	 * Builds the only service this client talks to; every later operation goes to this one
	 * instance.
	 */
	public NuwaClientAsyncImpl(String clusterName, List<String> servers, int sessionTimeout) {
		service = new ServiceImpl(clusterName, servers, sessionTimeout);
	}

	@Override
	public void createEphemeralFile(String nuwaUrl, String content, CompletionCallback.CreateCompletionCallback cp) throws FileExistException, ParameterInvalidException, TimeoutErrorException, AddressResolverClosedException, BaseException {
		NuwaPathUtil.NuwaURI uri = NuwaPathUtil.parseNuwaURI(nuwaUrl);
		// Only the path part of the parsed URL is passed on, so a URL naming a different cluster
		// still reaches the service's current cluster.
		service.createEphemeralFile(uri.getPath(), content, cp);
	}

	@Override
	public void updateEphemeralFile(String nuwaUrl, String content, CompletionCallback.CreateCompletionCallback cp) throws FileExistException, ParameterInvalidException, TimeoutErrorException, AddressResolverClosedException, BaseException {
		NuwaPathUtil.NuwaURI uri = NuwaPathUtil.parseNuwaURI(nuwaUrl);
		// Update reuses the create callback type, so callers get the same completion shape for
		// create and update.
		service.updateEphemeralFile(uri.getPath(), content, cp);
	}

	@Override
	public void deleteEphemeralFile(String nuwaUrl, CompletionCallback.DeleteCompletionCallback cp) throws FileExistException, ParameterInvalidException, TimeoutErrorException, AddressResolverClosedException, BaseException {
		NuwaPathUtil.NuwaURI uri = NuwaPathUtil.parseNuwaURI(nuwaUrl);
		service.deleteEphemeralFile(uri.getPath(), cp);
	}

	@Override
	public void updateCluster(String clusterName, List<String> servers) {
		// Retargets the existing service object in place instead of building a new one, so later
		// calls go to the new cluster and servers.
		service.updateCluster(clusterName, servers);
	}

	@Override
	public void close() throws InterruptedException {
		if (service != null) {
			service.close();
		}
	}

}
