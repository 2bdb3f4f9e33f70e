/*
 * Reads a paged list of CBN relations from an UnmarshallerContext into the given response. It
 * takes the request id and the TotalCount, PageNumber and PageSize integers first. It then builds
 * one CbnRelation per indexed entry, sets the finished list on the response, and returns that same
 * object.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerDescribeCbnRelationResponse;
import com.aliyuncs.vpc_inner.model.v20160428.InnerDescribeCbnRelationResponse.CbnRelation;

import java.util.ArrayList;
import java.util.List;

public class InnerDescribeCbnRelationResponseUnmarshaller {

	public static InnerDescribeCbnRelationResponse unmarshall(InnerDescribeCbnRelationResponse innerDescribeCbnRelationResponse, UnmarshallerContext context) {
		innerDescribeCbnRelationResponse.setRequestId(context.stringValue("InnerDescribeCbnRelationResponse.RequestId"));
		innerDescribeCbnRelationResponse.setTotalCount(context.integerValue("InnerDescribeCbnRelationResponse.TotalCount"));
		innerDescribeCbnRelationResponse.setPageNumber(context.integerValue("InnerDescribeCbnRelationResponse.PageNumber"));
		innerDescribeCbnRelationResponse.setPageSize(context.integerValue("InnerDescribeCbnRelationResponse.PageSize"));

		List<CbnRelation> cbnRelations = new ArrayList<CbnRelation>();
		// Indices run from 0 to the CbnRelations.Length value minus 1; with a Length of 2, entries
		// [0] and [1] are read in that order. A Length of zero yields an empty list.
		for (int i = 0; i < context.lengthValue("InnerDescribeCbnRelationResponse.CbnRelations.Length"); i++) {
			CbnRelation cbnRelation = new CbnRelation();
			cbnRelation.setCbnInstanceId(context.stringValue("InnerDescribeCbnRelationResponse.CbnRelations["+ i +"].CbnInstanceId"));
			// CbnOwnerId is the only numeric field in each entry and is read with longValue, while
			// CreationTime stays a string.
			cbnRelation.setCbnOwnerId(context.longValue("InnerDescribeCbnRelationResponse.CbnRelations["+ i +"].CbnOwnerId"));
			cbnRelation.setCreationTime(context.stringValue("InnerDescribeCbnRelationResponse.CbnRelations["+ i +"].CreationTime"));
			cbnRelations.add(cbnRelation);
		}
		innerDescribeCbnRelationResponse.setCbnRelations(cbnRelations);
	 
	 	return innerDescribeCbnRelationResponse;
	}
}
