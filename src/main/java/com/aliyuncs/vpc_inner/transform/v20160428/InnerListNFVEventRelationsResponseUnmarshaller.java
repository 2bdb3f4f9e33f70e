/*
 * Fills a caller-supplied InnerListNFVEventRelationsResponse from the flattened key/value view
 * held by an UnmarshallerContext and returns that same object. It reads the request and paging
 * fields first, then rebuilds the EventRelations array by reading keys of the form
 * Prefix.EventRelations[i].Field, creating one EventRelation per index.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerListNFVEventRelationsResponse;
import com.aliyuncs.vpc_inner.model.v20160428.InnerListNFVEventRelationsResponse.EventRelation;

import java.util.ArrayList;
import java.util.List;

public class InnerListNFVEventRelationsResponseUnmarshaller {

	/**
	 * The response argument is changed in place and must not be null, because the first setter is
	 * called on it directly; the returned reference is that same object.
	 */
	public static InnerListNFVEventRelationsResponse unmarshall(InnerListNFVEventRelationsResponse innerListNFVEventRelationsResponse, UnmarshallerContext _ctx) {
		
		innerListNFVEventRelationsResponse.setRequestId(_ctx.stringValue("InnerListNFVEventRelationsResponse.RequestId"));
		innerListNFVEventRelationsResponse.setTotal(_ctx.integerValue("InnerListNFVEventRelationsResponse.Total"));
		innerListNFVEventRelationsResponse.setPageNo(_ctx.integerValue("InnerListNFVEventRelationsResponse.PageNo"));
		innerListNFVEventRelationsResponse.setPageSize(_ctx.integerValue("InnerListNFVEventRelationsResponse.PageSize"));

		List<EventRelation> eventRelations = new ArrayList<EventRelation>();
		// The count comes from the Length key and is read again on each test of the loop
		// condition; with a count of 0 no entry is built, and an empty list is still set below.
		for (int i = 0; i < _ctx.lengthValue("InnerListNFVEventRelationsResponse.EventRelations.Length"); i++) {
			EventRelation eventRelation = new EventRelation();
			// Keys are built by string concatenation, so for i = 2 this reads
			// InnerListNFVEventRelationsResponse.EventRelations[2].Id; the prefix must match the
			// context's key names exactly.
			eventRelation.setId(_ctx.longValue("InnerListNFVEventRelationsResponse.EventRelations["+ i +"].Id"));
			eventRelation.setParentEventRegionNo(_ctx.stringValue("InnerListNFVEventRelationsResponse.EventRelations["+ i +"].ParentEventRegionNo"));
			eventRelation.setParentEventInstanceId(_ctx.stringValue("InnerListNFVEventRelationsResponse.EventRelations["+ i +"].ParentEventInstanceId"));
			eventRelation.setParentEventNamespace(_ctx.stringValue("InnerListNFVEventRelationsResponse.EventRelations["+ i +"].ParentEventNamespace"));
			eventRelation.setChildEventRegionNo(_ctx.stringValue("InnerListNFVEventRelationsResponse.EventRelations["+ i +"].ChildEventRegionNo"));
			eventRelation.setChildEventInstanceId(_ctx.stringValue("InnerListNFVEventRelationsResponse.EventRelations["+ i +"].ChildEventInstanceId"));
			eventRelation.setChildEventNamespace(_ctx.stringValue("InnerListNFVEventRelationsResponse.EventRelations["+ i +"].ChildEventNamespace"));
			eventRelation.setGmtCreate(_ctx.stringValue("InnerListNFVEventRelationsResponse.EventRelations["+ i +"].GmtCreate"));
			eventRelation.setGmtModify(_ctx.stringValue("InnerListNFVEventRelationsResponse.EventRelations["+ i +"].GmtModify"));
			eventRelations.add(eventRelation);
		}
		innerListNFVEventRelationsResponse.setEventRelations(eventRelations);
	 
	 	return innerListNFVEventRelationsResponse;
	}
}
