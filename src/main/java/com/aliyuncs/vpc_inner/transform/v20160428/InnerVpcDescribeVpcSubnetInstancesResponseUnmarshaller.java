/*
 * Fills an InnerVpcDescribeVpcSubnetInstancesResponse from an UnmarshallerContext. It reads the
 * request id and paging numbers, then builds one Instance per Instances index with its type, id
 * and IP address. The finished list is set on the same response object, which is returned.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDescribeVpcSubnetInstancesResponse;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDescribeVpcSubnetInstancesResponse.Instance;

import java.util.ArrayList;
import java.util.List;

public class InnerVpcDescribeVpcSubnetInstancesResponseUnmarshaller {

	public static InnerVpcDescribeVpcSubnetInstancesResponse unmarshall(InnerVpcDescribeVpcSubnetInstancesResponse innerVpcDescribeVpcSubnetInstancesResponse, UnmarshallerContext context) {
		innerVpcDescribeVpcSubnetInstancesResponse.setRequestId(context.stringValue("InnerVpcDescribeVpcSubnetInstancesResponse.RequestId"));
		// TotalCount, PageNumber and PageSize are read as integers and copied as they are. They do
		// not limit how many Instances are read below.
		innerVpcDescribeVpcSubnetInstancesResponse.setTotalCount(context.integerValue("InnerVpcDescribeVpcSubnetInstancesResponse.TotalCount"));
		innerVpcDescribeVpcSubnetInstancesResponse.setPageNumber(context.integerValue("InnerVpcDescribeVpcSubnetInstancesResponse.PageNumber"));
		innerVpcDescribeVpcSubnetInstancesResponse.setPageSize(context.integerValue("InnerVpcDescribeVpcSubnetInstancesResponse.PageSize"));

		List<Instance> instances = new ArrayList<Instance>();
		// The number of Instance objects comes only from the Instances.Length key. For example, a
		// length of 2 yields elements read from "[0]" and "[1]".
		for (int i = 0; i < context.lengthValue("InnerVpcDescribeVpcSubnetInstancesResponse.Instances.Length"); i++) {
			Instance instance = new Instance();

			// All three element fields are read with stringValue, including the IP address.
			instance.setInstanceType(context.stringValue("InnerVpcDescribeVpcSubnetInstancesResponse.Instances["+ i +"].InstanceType"));
			instance.setInstanceId(context.stringValue("InnerVpcDescribeVpcSubnetInstancesResponse.Instances["+ i +"].InstanceId"));
			instance.setIpAddress(context.stringValue("InnerVpcDescribeVpcSubnetInstancesResponse.Instances["+ i +"].IpAddress"));

			instances.add(instance);
		}
		innerVpcDescribeVpcSubnetInstancesResponse.setInstances(instances);

	 	return innerVpcDescribeVpcSubnetInstancesResponse;
	}
}
