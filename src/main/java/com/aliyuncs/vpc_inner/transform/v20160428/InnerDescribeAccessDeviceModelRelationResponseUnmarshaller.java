/*
 * Maps a paged list of access-device model relations from an UnmarshallerContext onto the response
 * the caller passes in. It first reads the request id and the paging numbers (Total, PageNo,
 * PageSize) as integers. It then builds one ModelRelation per indexed entry, attaches the list,
 * and returns the same response object.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerDescribeAccessDeviceModelRelationResponse;
import com.aliyuncs.vpc_inner.model.v20160428.InnerDescribeAccessDeviceModelRelationResponse.ModelRelation;

import java.util.ArrayList;
import java.util.List;

public class InnerDescribeAccessDeviceModelRelationResponseUnmarshaller {

	public static InnerDescribeAccessDeviceModelRelationResponse unmarshall(InnerDescribeAccessDeviceModelRelationResponse innerDescribeAccessDeviceModelRelationResponse, UnmarshallerContext context) {
		innerDescribeAccessDeviceModelRelationResponse.setRequestId(context.stringValue("InnerDescribeAccessDeviceModelRelationResponse.RequestId"));
		innerDescribeAccessDeviceModelRelationResponse.setTotal(context.integerValue("InnerDescribeAccessDeviceModelRelationResponse.Total"));
		innerDescribeAccessDeviceModelRelationResponse.setPageNo(context.integerValue("InnerDescribeAccessDeviceModelRelationResponse.PageNo"));
		innerDescribeAccessDeviceModelRelationResponse.setPageSize(context.integerValue("InnerDescribeAccessDeviceModelRelationResponse.PageSize"));

		List<ModelRelation> modelRelations = new ArrayList<ModelRelation>();
		// The entry count comes from the modelRelations.Length key. The list segment of each path
		// starts lowercase while the field names inside it start uppercase; for example, i = 2
		// reads ...modelRelations[2].Model. A Length of zero leaves an empty list on the response.
		for (int i = 0; i < context.lengthValue("InnerDescribeAccessDeviceModelRelationResponse.modelRelations.Length"); i++) {
			ModelRelation modelRelation = new ModelRelation();
			modelRelation.setModel(context.stringValue("InnerDescribeAccessDeviceModelRelationResponse.modelRelations["+ i +"].Model"));
			// PortTypeList and PriorityList are each stored as a single string and are not split
			// into items here.
			modelRelation.setPortTypeList(context.stringValue("InnerDescribeAccessDeviceModelRelationResponse.modelRelations["+ i +"].PortTypeList"));
			modelRelation.setPriorityList(context.stringValue("InnerDescribeAccessDeviceModelRelationResponse.modelRelations["+ i +"].PriorityList"));
			modelRelations.add(modelRelation);
		}
		innerDescribeAccessDeviceModelRelationResponse.setModelRelations(modelRelations);
	 
	 	return innerDescribeAccessDeviceModelRelationResponse;
	}
}
