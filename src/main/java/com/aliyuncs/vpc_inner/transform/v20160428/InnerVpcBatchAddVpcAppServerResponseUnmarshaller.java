/*
 * Copies a batch add-app-server reply out of an UnmarshallerContext into the response object
 * passed in, and returns that same object. Four scalar fields are read by dotted keys rooted at
 * "InnerVpcBatchAddVpcAppServerResponse". Each indexed FailServers entry then becomes a FailServer
 * holding its ServerInfo and Reason.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcBatchAddVpcAppServerResponse;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcBatchAddVpcAppServerResponse.FailServer;

import java.util.ArrayList;
import java.util.List;

public class InnerVpcBatchAddVpcAppServerResponseUnmarshaller {

	public static InnerVpcBatchAddVpcAppServerResponse unmarshall(InnerVpcBatchAddVpcAppServerResponse innerVpcBatchAddVpcAppServerResponse, UnmarshallerContext context) {
		
		innerVpcBatchAddVpcAppServerResponse.setRequestId(context.stringValue("InnerVpcBatchAddVpcAppServerResponse.RequestId"));
		innerVpcBatchAddVpcAppServerResponse.setTotalCount(context.integerValue("InnerVpcBatchAddVpcAppServerResponse.TotalCount"));
		innerVpcBatchAddVpcAppServerResponse.setPageNumber(context.integerValue("InnerVpcBatchAddVpcAppServerResponse.PageNumber"));
		innerVpcBatchAddVpcAppServerResponse.setPageSize(context.integerValue("InnerVpcBatchAddVpcAppServerResponse.PageSize"));

		List<FailServer> failServers = new ArrayList<FailServer>();
		// The Length key is read again on every loop test. With a length of 2, the keys
		// FailServers[0] and FailServers[1] are read; a length of 0 runs no iteration.
		for (int i = 0; i < context.lengthValue("InnerVpcBatchAddVpcAppServerResponse.FailServers.Length"); i++) {
			FailServer failServer = new FailServer();
			failServer.setServerInfo(context.stringValue("InnerVpcBatchAddVpcAppServerResponse.FailServers["+ i +"].ServerInfo"));
			failServer.setReason(context.stringValue("InnerVpcBatchAddVpcAppServerResponse.FailServers["+ i +"].Reason"));
			failServers.add(failServer);
		}
		// The list is set even when no entry was read, so the response gets a list object whenever
		// this method runs.
		innerVpcBatchAddVpcAppServerResponse.setFailServers(failServers);
	 
	 	return innerVpcBatchAddVpcAppServerResponse;
	}
}
