/*
 * Copies a flat key-to-value view of a classic-link instance listing into a response object. It
 * reads the request id and paging fields first, then builds one ClassicLinkInstance per indexed
 * entry and attaches the finished list. Each key starts with the response name followed by a
 * dotted path, with list entries addressed by a bracketed index.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDescribeClassicLinkInstancesResponse;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDescribeClassicLinkInstancesResponse.ClassicLinkInstance;

import java.util.ArrayList;
import java.util.List;

public class InnerVpcDescribeClassicLinkInstancesResponseUnmarshaller {

	/**
	 * Fills the caller's response in place and returns that same object, so the caller may use
	 * either reference. No new response is created here.
	 */
	public static InnerVpcDescribeClassicLinkInstancesResponse unmarshall(InnerVpcDescribeClassicLinkInstancesResponse innerVpcDescribeClassicLinkInstancesResponse, UnmarshallerContext _ctx) {
		
		innerVpcDescribeClassicLinkInstancesResponse.setRequestId(_ctx.stringValue("InnerVpcDescribeClassicLinkInstancesResponse.RequestId"));
		innerVpcDescribeClassicLinkInstancesResponse.setTotal(_ctx.integerValue("InnerVpcDescribeClassicLinkInstancesResponse.total"));
		innerVpcDescribeClassicLinkInstancesResponse.setPageNumber(_ctx.integerValue("InnerVpcDescribeClassicLinkInstancesResponse.PageNumber"));
		innerVpcDescribeClassicLinkInstancesResponse.setPageSize(_ctx.integerValue("InnerVpcDescribeClassicLinkInstancesResponse.PageSize"));

		List<ClassicLinkInstance> classicLinkInstances = new ArrayList<ClassicLinkInstance>();
		// The count is read from the ".Length" key, and the loop condition asks for it again on
		// every pass. For each index the path is built by splicing in the number, so i = 2 reads
		// keys such as
		// "InnerVpcDescribeClassicLinkInstancesResponse.ClassicLinkInstances[2].VpcId".
		for (int i = 0; i < _ctx.lengthValue("InnerVpcDescribeClassicLinkInstancesResponse.ClassicLinkInstances.Length"); i++) {
			ClassicLinkInstance classicLinkInstance = new ClassicLinkInstance();
			classicLinkInstance.setVpcId(_ctx.stringValue("InnerVpcDescribeClassicLinkInstancesResponse.ClassicLinkInstances["+ i +"].VpcId"));
			classicLinkInstance.setRegionId(_ctx.stringValue("InnerVpcDescribeClassicLinkInstancesResponse.ClassicLinkInstances["+ i +"].RegionId"));
			classicLinkInstance.setInstanceType(_ctx.stringValue("InnerVpcDescribeClassicLinkInstancesResponse.ClassicLinkInstances["+ i +"].InstanceType"));
			classicLinkInstance.setPrivateIp(_ctx.stringValue("InnerVpcDescribeClassicLinkInstancesResponse.ClassicLinkInstances["+ i +"].PrivateIp"));
			classicLinkInstance.setNcIp(_ctx.stringValue("InnerVpcDescribeClassicLinkInstancesResponse.ClassicLinkInstances["+ i +"].NcIp"));
			classicLinkInstance.setInstanceId(_ctx.stringValue("InnerVpcDescribeClassicLinkInstancesResponse.ClassicLinkInstances["+ i +"].InstanceId"));
			// Entries are appended in index order, so list position i matches entry i of the
			// source.
			classicLinkInstances.add(classicLinkInstance);
		}
		// The list is attached even when the loop ran zero times, so callers see an empty list
		// instead of the field being left unset by this method.
		innerVpcDescribeClassicLinkInstancesResponse.setClassicLinkInstances(classicLinkInstances);
	 
	 	return innerVpcDescribeClassicLinkInstancesResponse;
	}
}
