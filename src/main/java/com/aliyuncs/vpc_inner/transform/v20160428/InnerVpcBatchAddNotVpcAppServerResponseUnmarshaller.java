/*
 * Fills a batch-add response from an UnmarshallerContext. RequestId and the TotalCount, PageNumber
 * and PageSize counters come from flat paths, and then each indexed FailServers entry becomes a
 * FailServer with its ServerInfo and Reason strings. The collected list is set on the response
 * passed in, which is then returned.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcBatchAddNotVpcAppServerResponse;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcBatchAddNotVpcAppServerResponse.FailServer;

import java.util.ArrayList;
import java.util.List;

public class InnerVpcBatchAddNotVpcAppServerResponseUnmarshaller {

	public static InnerVpcBatchAddNotVpcAppServerResponse unmarshall(InnerVpcBatchAddNotVpcAppServerResponse innerVpcBatchAddNotVpcAppServerResponse, UnmarshallerContext context) {
		
		innerVpcBatchAddNotVpcAppServerResponse.setRequestId(context.stringValue("InnerVpcBatchAddNotVpcAppServerResponse.RequestId"));
		// The counters use integerValue; nothing here ties TotalCount to the number of FailServers
		// entries.
		innerVpcBatchAddNotVpcAppServerResponse.setTotalCount(context.integerValue("InnerVpcBatchAddNotVpcAppServerResponse.TotalCount"));
		innerVpcBatchAddNotVpcAppServerResponse.setPageNumber(context.integerValue("InnerVpcBatchAddNotVpcAppServerResponse.PageNumber"));
		innerVpcBatchAddNotVpcAppServerResponse.setPageSize(context.integerValue("InnerVpcBatchAddNotVpcAppServerResponse.PageSize"));

		List<FailServer> failServers = new ArrayList<FailServer>();
		// The Length key bounds the loop, so a length of 2 reads indexes 0 and 1, and a length of
		// 0 makes no FailServer but still sets an empty list.
		for (int i = 0; i < context.lengthValue("InnerVpcBatchAddNotVpcAppServerResponse.FailServers.Length"); i++) {
			FailServer failServer = new FailServer();
			failServer.setServerInfo(context.stringValue("InnerVpcBatchAddNotVpcAppServerResponse.FailServers["+ i +"].ServerInfo"));
			failServer.setReason(context.stringValue("InnerVpcBatchAddNotVpcAppServerResponse.FailServers["+ i +"].Reason"));

			failServers.add(failServer);
		}
		innerVpcBatchAddNotVpcAppServerResponse.setFailServers(failServers);
	 
	 	return innerVpcBatchAddNotVpcAppServerResponse;
	}
}
