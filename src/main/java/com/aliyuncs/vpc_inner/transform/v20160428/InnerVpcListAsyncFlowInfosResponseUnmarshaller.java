/*
 * Turns one page of asynchronous flow records into a response object. The paging fields are copied
 * first. Then one FlowInfo is built per index from keys of the form FlowInfos[i].Field, and the
 * finished list is set on the response, which is returned.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcListAsyncFlowInfosResponse;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcListAsyncFlowInfosResponse.FlowInfo;

import java.util.ArrayList;
import java.util.List;

public class InnerVpcListAsyncFlowInfosResponseUnmarshaller {

	public static InnerVpcListAsyncFlowInfosResponse unmarshall(InnerVpcListAsyncFlowInfosResponse innerVpcListAsyncFlowInfosResponse, UnmarshallerContext context) {
		innerVpcListAsyncFlowInfosResponse.setRequestId(context.stringValue("InnerVpcListAsyncFlowInfosResponse.RequestId"));
		// TotalCount, PageNumber and PageSize are read as integers and copied as given; nothing
		// here checks them against the number of list entries.
		innerVpcListAsyncFlowInfosResponse.setTotalCount(context.integerValue("InnerVpcListAsyncFlowInfosResponse.TotalCount"));
		innerVpcListAsyncFlowInfosResponse.setPageNumber(context.integerValue("InnerVpcListAsyncFlowInfosResponse.PageNumber"));
		innerVpcListAsyncFlowInfosResponse.setPageSize(context.integerValue("InnerVpcListAsyncFlowInfosResponse.PageSize"));

		List<FlowInfo> flowInfos = new ArrayList<FlowInfo>();
		// The count comes from the ".Length" key, re-read on each pass. For example, a Length of 3
		// builds entries from FlowInfos[0] to FlowInfos[2], and a Length of 0 yields an empty
		// list.
		for (int i = 0; i < context.lengthValue("InnerVpcListAsyncFlowInfosResponse.FlowInfos.Length"); i++) {
			FlowInfo flowInfo = new FlowInfo();
			flowInfo.setRequestId(context.stringValue("InnerVpcListAsyncFlowInfosResponse.FlowInfos["+ i +"].RequestId"));
			// GmtModified, GmtCreate and AliUid are read with longValue; every other per-flow
			// field is a string.
			flowInfo.setGmtModified(context.longValue("InnerVpcListAsyncFlowInfosResponse.FlowInfos["+ i +"].GmtModified"));
			flowInfo.setGmtCreate(context.longValue("InnerVpcListAsyncFlowInfosResponse.FlowInfos["+ i +"].GmtCreate"));
			flowInfo.setRegionNo(context.stringValue("InnerVpcListAsyncFlowInfosResponse.FlowInfos["+ i +"].RegionNo"));
			flowInfo.setInstanceId(context.stringValue("InnerVpcListAsyncFlowInfosResponse.FlowInfos["+ i +"].InstanceId"));
			flowInfo.setAliUid(context.longValue("InnerVpcListAsyncFlowInfosResponse.FlowInfos["+ i +"].AliUid"));
			flowInfo.setFlowId(context.stringValue("InnerVpcListAsyncFlowInfosResponse.FlowInfos["+ i +"].FlowId"));
			flowInfo.setFlowName(context.stringValue("InnerVpcListAsyncFlowInfosResponse.FlowInfos["+ i +"].FlowName"));
			flowInfo.setStatus(context.stringValue("InnerVpcListAsyncFlowInfosResponse.FlowInfos["+ i +"].Status"));
			flowInfo.setContext(context.stringValue("InnerVpcListAsyncFlowInfosResponse.FlowInfos["+ i +"].Context"));
			flowInfo.setSystemType(context.stringValue("InnerVpcListAsyncFlowInfosResponse.FlowInfos["+ i +"].SystemType"));
			flowInfo.setEnv(context.stringValue("InnerVpcListAsyncFlowInfosResponse.FlowInfos["+ i +"].Env"));
			// Entries are appended in index order, so list position i matches FlowInfos[i] in the
			// payload.
			flowInfos.add(flowInfo);
		}
		innerVpcListAsyncFlowInfosResponse.setFlowInfos(flowInfos);
	 
	 	return innerVpcListAsyncFlowInfosResponse;
	}
}
