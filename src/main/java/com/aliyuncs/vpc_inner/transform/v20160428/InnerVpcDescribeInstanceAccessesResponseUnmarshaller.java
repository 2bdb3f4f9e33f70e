/*
 * Fills an InnerVpcDescribeInstanceAccessesResponse from an UnmarshallerContext. It reads the
 * paging fields first, then builds one InstanceAccess per index of the InstanceAccesses list, each
 * read from keys of the form prefix.InstanceAccesses[i].Field. The object passed in is filled and
 * returned.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDescribeInstanceAccessesResponse;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDescribeInstanceAccessesResponse.InstanceAccess;

import java.util.ArrayList;
import java.util.List;

public class InnerVpcDescribeInstanceAccessesResponseUnmarshaller {

	/**
	 * Mutates and returns the given response; no new response object is created here.
	 */
	public static InnerVpcDescribeInstanceAccessesResponse unmarshall(InnerVpcDescribeInstanceAccessesResponse innerVpcDescribeInstanceAccessesResponse, UnmarshallerContext context) {
		innerVpcDescribeInstanceAccessesResponse.setRequestId(context.stringValue("InnerVpcDescribeInstanceAccessesResponse.RequestId"));
		innerVpcDescribeInstanceAccessesResponse.setTotalCount(context.integerValue("InnerVpcDescribeInstanceAccessesResponse.TotalCount"));
		innerVpcDescribeInstanceAccessesResponse.setPageNumber(context.integerValue("InnerVpcDescribeInstanceAccessesResponse.PageNumber"));
		innerVpcDescribeInstanceAccessesResponse.setPageSize(context.integerValue("InnerVpcDescribeInstanceAccessesResponse.PageSize"));

		List<InstanceAccess> instanceAccesses = new ArrayList<InstanceAccess>();
		// The count comes from the InstanceAccesses.Length key and is re-read before each pass. A
		// count of zero yields an empty list, which still replaces any earlier one when set below.
		for (int i = 0; i < context.lengthValue("InnerVpcDescribeInstanceAccessesResponse.InstanceAccesses.Length"); i++) {
			InstanceAccess instanceAccess = new InstanceAccess();
			instanceAccess.setAppId(context.stringValue("InnerVpcDescribeInstanceAccessesResponse.InstanceAccesses["+ i +"].AppId"));
			instanceAccess.setVpcId(context.stringValue("InnerVpcDescribeInstanceAccessesResponse.InstanceAccesses["+ i +"].VpcId"));
			instanceAccess.setInstanceId(context.stringValue("InnerVpcDescribeInstanceAccessesResponse.InstanceAccesses["+ i +"].InstanceId"));
			instanceAccess.setInstanceIp(context.stringValue("InnerVpcDescribeInstanceAccessesResponse.InstanceAccesses["+ i +"].InstanceIp"));
			// Both ports are read with integerValue, while addresses, IDs and status are strings.
			// Changing a field's type in the model needs the matching context call here.
			instanceAccess.setInstancePort(context.integerValue("InnerVpcDescribeInstanceAccessesResponse.InstanceAccesses["+ i +"].InstancePort"));
			instanceAccess.setMappingIp(context.stringValue("InnerVpcDescribeInstanceAccessesResponse.InstanceAccesses["+ i +"].MappingIp"));
			instanceAccess.setMappingPort(context.integerValue("InnerVpcDescribeInstanceAccessesResponse.InstanceAccesses["+ i +"].MappingPort"));
			instanceAccess.setStatus(context.stringValue("InnerVpcDescribeInstanceAccessesResponse.InstanceAccesses["+ i +"].Status"));
			// Entries are appended in index order, so element i of the list came from
			// InstanceAccesses[i].
			instanceAccesses.add(instanceAccess);
		}
		innerVpcDescribeInstanceAccessesResponse.setInstanceAccesses(instanceAccesses);

		return innerVpcDescribeInstanceAccessesResponse;
	}
}
