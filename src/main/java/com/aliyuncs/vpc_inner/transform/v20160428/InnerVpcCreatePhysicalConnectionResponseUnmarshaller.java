/*
 * Fills a caller-supplied InnerVpcCreatePhysicalConnectionResponse from the flattened key/value
 * view held by an UnmarshallerContext, then returns that same object. Top-level status and paging
 * fields are read first. A nested PhysicalConnections holder is then built from its OrderId and a
 * list of CreateResult entries, one per index below the count stored under the
 * CreateResults.Length key. Every key is an absolute dotted path rooted at the response name, so
 * each string must match how the context flattened the payload. The holder is attached to the
 * response only after its list is complete.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcCreatePhysicalConnectionResponse;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcCreatePhysicalConnectionResponse.PhysicalConnections;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcCreatePhysicalConnectionResponse.PhysicalConnections.CreateResult;

import java.util.ArrayList;
import java.util.List;

public class InnerVpcCreatePhysicalConnectionResponseUnmarshaller {

	/**
	 * Mutates and returns its argument rather than building a new response, so the caller's
	 * instance and the returned one are the same object. The typed reader used for each key
	 * (stringValue, booleanValue, integerValue, longValue) decides the Java type that field
	 * receives.
	 */
	public static InnerVpcCreatePhysicalConnectionResponse unmarshall(InnerVpcCreatePhysicalConnectionResponse innerVpcCreatePhysicalConnectionResponse, UnmarshallerContext context) {
		innerVpcCreatePhysicalConnectionResponse.setRequestId(context.stringValue("InnerVpcCreatePhysicalConnectionResponse.RequestId"));
		innerVpcCreatePhysicalConnectionResponse.setSuccess(context.booleanValue("InnerVpcCreatePhysicalConnectionResponse.Success"));
		innerVpcCreatePhysicalConnectionResponse.setHttpStatusCode(context.stringValue("InnerVpcCreatePhysicalConnectionResponse.HttpStatusCode"));
		innerVpcCreatePhysicalConnectionResponse.setMessage(context.stringValue("InnerVpcCreatePhysicalConnectionResponse.Message"));
		innerVpcCreatePhysicalConnectionResponse.setPage(context.integerValue("InnerVpcCreatePhysicalConnectionResponse.Page"));
		innerVpcCreatePhysicalConnectionResponse.setPageSize(context.integerValue("InnerVpcCreatePhysicalConnectionResponse.PageSize"));
		innerVpcCreatePhysicalConnectionResponse.setTotalCount(context.integerValue("InnerVpcCreatePhysicalConnectionResponse.TotalCount"));

		// PhysicalConnections is one nested object, not an array; OrderId is its only scalar at
		// this level.
		PhysicalConnections physicalConnections = new PhysicalConnections();
		physicalConnections.setOrderId(context.longValue("InnerVpcCreatePhysicalConnectionResponse.PhysicalConnections.OrderId"));

		// Starts empty, so a reported length of 0 still gives the holder an empty list rather than
		// none.
		List<CreateResult> createResults = new ArrayList<InnerVpcCreatePhysicalConnectionResponse.PhysicalConnections.CreateResult>();
		// The bound is fetched from the context on every pass, and i is spliced into each path.
		// For i = 2 the first key read is
		// InnerVpcCreatePhysicalConnectionResponse.PhysicalConnections.CreateResults[2].Uid.
		// Indices run from 0 to Length-1 in order, so the list keeps the order of the source
		// array.
		for (int i = 0; i < context.lengthValue("InnerVpcCreatePhysicalConnectionResponse.PhysicalConnections.CreateResults.Length"); i++) {
			// A fresh CreateResult per index keeps entries from sharing state.
			CreateResult createResult = new CreateResult();
			// Uid, Type, Id, Bandwidth and PhysicalPort are read as longs; every other field of an
			// entry is read as a string.
			createResult.setUid(context.longValue("InnerVpcCreatePhysicalConnectionResponse.PhysicalConnections.CreateResults["+ i +"].Uid"));
			createResult.setBid(context.stringValue("InnerVpcCreatePhysicalConnectionResponse.PhysicalConnections.CreateResults["+ i +"].Bid"));
			createResult.setType(context.longValue("InnerVpcCreatePhysicalConnectionResponse.PhysicalConnections.CreateResults["+ i +"].Type"));
			createResult.setInstanceId(context.stringValue("InnerVpcCreatePhysicalConnectionResponse.PhysicalConnections.CreateResults["+ i +"].InstanceId"));
			createResult.setStatus(context.stringValue("InnerVpcCreatePhysicalConnectionResponse.PhysicalConnections.CreateResults["+ i +"].Status"));
			createResult.setGmtCreate(context.stringValue("InnerVpcCreatePhysicalConnectionResponse.PhysicalConnections.CreateResults["+ i +"].GmtCreate"));
			createResult.setGmtCreate1(context.stringValue("InnerVpcCreatePhysicalConnectionResponse.PhysicalConnections.CreateResults["+ i +"].GmtCreate"));
			createResult.setId(context.longValue("InnerVpcCreatePhysicalConnectionResponse.PhysicalConnections.CreateResults["+ i +"].Id"));
			createResult.setRegionNo(context.stringValue("InnerVpcCreatePhysicalConnectionResponse.PhysicalConnections.CreateResults["+ i +"].RegionNo"));
			createResult.setBandwidth(context.longValue("InnerVpcCreatePhysicalConnectionResponse.PhysicalConnections.CreateResults["+ i +"].Bandwidth"));
			createResult.setName(context.stringValue("InnerVpcCreatePhysicalConnectionResponse.PhysicalConnections.CreateResults["+ i +"].Name"));
			createResult.setDescription(context.stringValue("InnerVpcCreatePhysicalConnectionResponse.PhysicalConnections.CreateResults["+ i +"].Description"));
			createResult.setBusinessStatus(context.stringValue("InnerVpcCreatePhysicalConnectionResponse.PhysicalConnections.CreateResults["+ i +"].BusinessStatus"));
			createResult.setAccessPointId(context.stringValue("InnerVpcCreatePhysicalConnectionResponse.PhysicalConnections.CreateResults["+ i +"].AccessPointId"));
			createResult.setAccessDeviceId(context.stringValue("InnerVpcCreatePhysicalConnectionResponse.PhysicalConnections.CreateResults["+ i +"].AccessDeviceId"));
			createResult.setEnabledTime(context.stringValue("InnerVpcCreatePhysicalConnectionResponse.PhysicalConnections.CreateResults["+ i +"].EnabledTime"));
			createResult.setLineOperator(context.stringValue("InnerVpcCreatePhysicalConnectionResponse.PhysicalConnections.CreateResults["+ i +"].LineOperator"));
			createResult.setPeerLocation(context.stringValue("InnerVpcCreatePhysicalConnectionResponse.PhysicalConnections.CreateResults["+ i +"].PeerLocation"));
			createResult.setPortType(context.stringValue("InnerVpcCreatePhysicalConnectionResponse.PhysicalConnections.CreateResults["+ i +"].PortType"));
			createResult.setRedundantPhysicalConnectionId(context.stringValue("InnerVpcCreatePhysicalConnectionResponse.PhysicalConnections.CreateResults["+ i +"].RedundantPhysicalConnectionId"));
			createResult.setPhysicalPort(context.longValue("InnerVpcCreatePhysicalConnectionResponse.PhysicalConnections.CreateResults["+ i +"].PhysicalPort"));
			createResult.setAllocationId(context.stringValue("InnerVpcCreatePhysicalConnectionResponse.PhysicalConnections.CreateResults["+ i +"].AllocationId"));
			createResult.setAdLocation(context.stringValue("InnerVpcCreatePhysicalConnectionResponse.PhysicalConnections.CreateResults["+ i +"].AdLocation"));
			createResult.setCircuitCode(context.stringValue("InnerVpcCreatePhysicalConnectionResponse.PhysicalConnections.CreateResults["+ i +"].CircuitCode"));

			// Appended in index order, so list position i holds the entry read from
			// CreateResults[i].
			createResults.add(createResult);
		}
		// Set after the loop so the holder receives the full list in one call.
		physicalConnections.setCreateResults(createResults);

		// Attached last, once OrderId and the list are both in place.
		innerVpcCreatePhysicalConnectionResponse.setPhysicalConnections(physicalConnections);

	 	return innerVpcCreatePhysicalConnectionResponse;
	}
}
