/*
 * Reads a paged app-server listing into the supplied response. It takes the top-level request id
 * and paging integers, then builds one AppServer per indexed AppServers element. Each AppServer
 * holds its pool, VPC, app and server ids and the two IP fields as strings. The list is attached
 * to the response, and that same response object is returned.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDescribeAppServersResponse;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDescribeAppServersResponse.AppServer;

import java.util.ArrayList;
import java.util.List;

public class InnerVpcDescribeAppServersResponseUnmarshaller {

	public static InnerVpcDescribeAppServersResponse unmarshall(InnerVpcDescribeAppServersResponse innerVpcDescribeAppServersResponse, UnmarshallerContext context) {
		innerVpcDescribeAppServersResponse.setRequestId(context.stringValue("InnerVpcDescribeAppServersResponse.RequestId"));
		innerVpcDescribeAppServersResponse.setTotalCount(context.integerValue("InnerVpcDescribeAppServersResponse.TotalCount"));
		innerVpcDescribeAppServersResponse.setPageNumber(context.integerValue("InnerVpcDescribeAppServersResponse.PageNumber"));
		innerVpcDescribeAppServersResponse.setPageSize(context.integerValue("InnerVpcDescribeAppServersResponse.PageSize"));

		List<AppServer> appServers = new ArrayList<AppServer>();
		// Index i runs from 0 up to the reported length, and each key embeds it; for i = 0 the IP
		// key is "InnerVpcDescribeAppServersResponse.AppServers[0].ServerIp".
		for (int i = 0; i < context.lengthValue("InnerVpcDescribeAppServersResponse.AppServers.Length"); i++) {
			AppServer appServer = new AppServer();
			appServer.setAddressPoolId(context.stringValue("InnerVpcDescribeAppServersResponse.AppServers["+ i +"].AddressPoolId"));
			appServer.setServerType(context.stringValue("InnerVpcDescribeAppServersResponse.AppServers["+ i +"].ServerType"));
			appServer.setVpcId(context.stringValue("InnerVpcDescribeAppServersResponse.AppServers["+ i +"].VpcId"));
			appServer.setAppId(context.stringValue("InnerVpcDescribeAppServersResponse.AppServers["+ i +"].AppId"));
			appServer.setServerId(context.stringValue("InnerVpcDescribeAppServersResponse.AppServers["+ i +"].ServerId"));
			// ServerIp and ServerMappingIp are separate keys and setters, and both are kept as the
			// strings the context returns.
			appServer.setServerIp(context.stringValue("InnerVpcDescribeAppServersResponse.AppServers["+ i +"].ServerIp"));
			appServer.setServerMappingIp(context.stringValue("InnerVpcDescribeAppServersResponse.AppServers["+ i +"].ServerMappingIp"));
			appServer.setStatus(context.stringValue("InnerVpcDescribeAppServersResponse.AppServers["+ i +"].Status"));
			// Entries keep the order of their indexes, so list position i matches AppServers[i].
			appServers.add(appServer);
		}
		innerVpcDescribeAppServersResponse.setAppServers(appServers);
	 
	 	return innerVpcDescribeAppServersResponse;
	}
}
