/*
 * Copies a flat key-value view of an access-point listing reply into a response object that the
 * caller supplies and gets back. It reads the scalar status and paging fields first. Then it turns
 * each indexed AccessPoints entry into an AccessPoint and adds it to a new list, which is set on
 * the response at the end. Every key begins with the response name and uses bracketed zero-based
 * indexes for array items.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDescribeAccessPointsResponse;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDescribeAccessPointsResponse.AccessPoint;

import java.util.ArrayList;
import java.util.List;

public class InnerVpcDescribeAccessPointsResponseUnmarshaller {

	/**
	 * Fills in the given response in place and returns that same instance, so callers may use
	 * either reference.
	 */
	public static InnerVpcDescribeAccessPointsResponse unmarshall(InnerVpcDescribeAccessPointsResponse innerVpcDescribeAccessPointsResponse, UnmarshallerContext context) {
		innerVpcDescribeAccessPointsResponse.setRequestId(context.stringValue("InnerVpcDescribeAccessPointsResponse.RequestId"));
		// Success is read as a boolean and HttpStatusCode as a string, while the three paging
		// counts below use integer lookups.
		innerVpcDescribeAccessPointsResponse.setSuccess(context.booleanValue("InnerVpcDescribeAccessPointsResponse.Success"));
		innerVpcDescribeAccessPointsResponse.setHttpStatusCode(context.stringValue("InnerVpcDescribeAccessPointsResponse.HttpStatusCode"));
		innerVpcDescribeAccessPointsResponse.setMessage(context.stringValue("InnerVpcDescribeAccessPointsResponse.Message"));
		innerVpcDescribeAccessPointsResponse.setPage(context.integerValue("InnerVpcDescribeAccessPointsResponse.Page"));
		innerVpcDescribeAccessPointsResponse.setPageSize(context.integerValue("InnerVpcDescribeAccessPointsResponse.PageSize"));
		innerVpcDescribeAccessPointsResponse.setTotalCount(context.integerValue("InnerVpcDescribeAccessPointsResponse.TotalCount"));

		// A fresh list is built even when the reported count is zero, so with no entries the
		// response still receives an empty list.
		List<AccessPoint> accessPoints = new ArrayList<AccessPoint>();
		// The count lookup sits in the loop condition, so it is evaluated again on every pass.
		for (int i = 0; i < context.lengthValue("InnerVpcDescribeAccessPointsResponse.AccessPoints.Length"); i++) {
			AccessPoint accessPoint = new AccessPoint();
			// Each key is built from the loop index; for i = 2 this reads
			// "InnerVpcDescribeAccessPointsResponse.AccessPoints[2].InstanceId".
			accessPoint.setInstanceId(context.stringValue("InnerVpcDescribeAccessPointsResponse.AccessPoints["+ i +"].InstanceId"));
			accessPoint.setAccessPointId(context.stringValue("InnerVpcDescribeAccessPointsResponse.AccessPoints["+ i +"].AccessPointId"));
			accessPoint.setStatus(context.stringValue("InnerVpcDescribeAccessPointsResponse.AccessPoints["+ i +"].Status"));
			accessPoint.setLocation(context.stringValue("InnerVpcDescribeAccessPointsResponse.AccessPoints["+ i +"].Location"));
			accessPoint.setRegionNo(context.stringValue("InnerVpcDescribeAccessPointsResponse.AccessPoints["+ i +"].RegionNo"));
			accessPoint.setName(context.stringValue("InnerVpcDescribeAccessPointsResponse.AccessPoints["+ i +"].Name"));
			accessPoint.setDescription(context.stringValue("InnerVpcDescribeAccessPointsResponse.AccessPoints["+ i +"].Description"));
			accessPoint.setAttachedRegionNo(context.stringValue("InnerVpcDescribeAccessPointsResponse.AccessPoints["+ i +"].AttachedRegionNo"));
			accessPoint.setHostOperator(context.stringValue("InnerVpcDescribeAccessPointsResponse.AccessPoints["+ i +"].HostOperator"));
			accessPoint.setType(context.stringValue("InnerVpcDescribeAccessPointsResponse.AccessPoints["+ i +"].Type"));
			accessPoint.setGmtCreate(context.stringValue("InnerVpcDescribeAccessPointsResponse.AccessPoints["+ i +"].GmtCreate"));
			accessPoint.setGmtModified(context.stringValue("InnerVpcDescribeAccessPointsResponse.AccessPoints["+ i +"].GmtModified"));
			accessPoints.add(accessPoint);
		}
		innerVpcDescribeAccessPointsResponse.setAccessPoints(accessPoints);
	 
	 	return innerVpcDescribeAccessPointsResponse;
	}
}
