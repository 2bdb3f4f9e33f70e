/*
 * Populates the caller's InnerVpcCreateVRouterEntryResponse from the context and returns the same
 * instance. The status fields RequestId, Success, HttpStatusCode and Message come first. A single
 * VRouterEntry is then built from scalar keys and given a list of next-hop strings. That entry is
 * attached to the response last, and all keys are dotted paths rooted at the response name.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcCreateVRouterEntryResponse;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcCreateVRouterEntryResponse.VRouterEntry;

import java.util.ArrayList;
import java.util.List;

public class InnerVpcCreateVRouterEntryResponseUnmarshaller {

	public static InnerVpcCreateVRouterEntryResponse unmarshall(InnerVpcCreateVRouterEntryResponse innerVpcCreateVRouterEntryResponse, UnmarshallerContext context) {
		innerVpcCreateVRouterEntryResponse.setRequestId(context.stringValue("InnerVpcCreateVRouterEntryResponse.RequestId"));
		innerVpcCreateVRouterEntryResponse.setSuccess(context.booleanValue("InnerVpcCreateVRouterEntryResponse.Success"));
		innerVpcCreateVRouterEntryResponse.setHttpStatusCode(context.stringValue("InnerVpcCreateVRouterEntryResponse.HttpStatusCode"));
		innerVpcCreateVRouterEntryResponse.setMessage(context.stringValue("InnerVpcCreateVRouterEntryResponse.Message"));

		// One nested object rather than an array, so its keys carry no index.
		VRouterEntry vRouterEntry = new VRouterEntry();
		// Id is the only field of the entry read as a long; every other field of the entry is read
		// as a string.
		vRouterEntry.setId(context.longValue("InnerVpcCreateVRouterEntryResponse.VRouterEntry.Id"));
		vRouterEntry.setGmtCreate(context.stringValue("InnerVpcCreateVRouterEntryResponse.VRouterEntry.GmtCreate"));
		vRouterEntry.setGmtModify(context.stringValue("InnerVpcCreateVRouterEntryResponse.VRouterEntry.GmtModify"));
		vRouterEntry.setDestinationCidrBlock(context.stringValue("InnerVpcCreateVRouterEntryResponse.VRouterEntry.DestinationCidrBlock"));
		vRouterEntry.setTableInstanceId(context.stringValue("InnerVpcCreateVRouterEntryResponse.VRouterEntry.TableInstanceId"));
		vRouterEntry.setNextRouterInstanceId(context.stringValue("InnerVpcCreateVRouterEntryResponse.VRouterEntry.NextRouterInstanceId"));
		vRouterEntry.setStatus(context.stringValue("InnerVpcCreateVRouterEntryResponse.VRouterEntry.Status"));
		vRouterEntry.setType(context.stringValue("InnerVpcCreateVRouterEntryResponse.VRouterEntry.Type"));
		vRouterEntry.setNexthopType(context.stringValue("InnerVpcCreateVRouterEntryResponse.VRouterEntry.NexthopType"));

		// Begins empty, so a NextHopLists.Length of 0 leaves an empty list set on the entry.
		List<String> nextHopLists = new ArrayList<String>();
		for (int i = 0; i < context.lengthValue("InnerVpcCreateVRouterEntryResponse.VRouterEntry.NextHopLists.Length"); i++) {
			// Each element is a plain string addressed by index alone, for example
			// NextHopLists[0], with no field suffix after the bracket.
			nextHopLists.add(context.stringValue("InnerVpcCreateVRouterEntryResponse.VRouterEntry.NextHopLists["+ i +"]"));
		}
		vRouterEntry.setNextHopLists(nextHopLists);

		// Done after the list is set, so the response never holds an entry whose next-hop list is
		// missing.
		innerVpcCreateVRouterEntryResponse.setVRouterEntry(vRouterEntry);

	 	return innerVpcCreateVRouterEntryResponse;
	}
}
