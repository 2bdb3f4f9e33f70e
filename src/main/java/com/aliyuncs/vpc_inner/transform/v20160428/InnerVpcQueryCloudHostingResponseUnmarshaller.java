/*
 * Turns an UnmarshallerContext into an InnerVpcQueryCloudHostingResponse that holds a RequestId
 * and a list of CloudHostingOrder objects. The list size comes from the context's length entry for
 * CloudHostingOrders. For each index the method builds a fresh CloudHostingOrder, fills it from
 * keys that carry the index in brackets, and appends it, so list order follows index order. The
 * finished list is set on the response only after the loop, and the same response object is
 * returned.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcQueryCloudHostingResponse;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcQueryCloudHostingResponse.CloudHostingOrder;

import java.util.ArrayList;
import java.util.List;

public class InnerVpcQueryCloudHostingResponseUnmarshaller {

	public static InnerVpcQueryCloudHostingResponse unmarshall(InnerVpcQueryCloudHostingResponse innerVpcQueryCloudHostingResponse, UnmarshallerContext _ctx) {
		
		innerVpcQueryCloudHostingResponse.setRequestId(_ctx.stringValue("InnerVpcQueryCloudHostingResponse.RequestId"));

		// A new list is made on each call, so two calls never start from a shared list. If the
		// length is zero, the loop body never runs and the response still receives an empty list
		// rather than none.
		List<CloudHostingOrder> cloudHostingOrders = new ArrayList<CloudHostingOrder>();
		
		// lengthValue sits in the loop condition, so it is looked up again before every pass. With
		// a length of 3, indices 0, 1 and 2 are read.
		for (int i = 0; i < _ctx.lengthValue("InnerVpcQueryCloudHostingResponse.CloudHostingOrders.Length"); i++) {
			CloudHostingOrder cloudHostingOrder = new CloudHostingOrder();
			// Keys are built by inserting the index; for example, i = 2 gives
			// "InnerVpcQueryCloudHostingResponse.CloudHostingOrders[2].GmtCreate". All nineteen
			// fields are read as strings, dates and counts included.
			cloudHostingOrder.setGmtCreate(_ctx.stringValue("InnerVpcQueryCloudHostingResponse.CloudHostingOrders["+ i +"].GmtCreate"));
			cloudHostingOrder.setGmtModified(_ctx.stringValue("InnerVpcQueryCloudHostingResponse.CloudHostingOrders["+ i +"].GmtModified"));
			cloudHostingOrder.setAliUid(_ctx.stringValue("InnerVpcQueryCloudHostingResponse.CloudHostingOrders["+ i +"].AliUid"));
			cloudHostingOrder.setBid(_ctx.stringValue("InnerVpcQueryCloudHostingResponse.CloudHostingOrders["+ i +"].Bid"));
			cloudHostingOrder.setInstanceId(_ctx.stringValue("InnerVpcQueryCloudHostingResponse.CloudHostingOrders["+ i +"].InstanceId"));
			cloudHostingOrder.setStatus(_ctx.stringValue("InnerVpcQueryCloudHostingResponse.CloudHostingOrders["+ i +"].Status"));
			cloudHostingOrder.setRegionNo(_ctx.stringValue("InnerVpcQueryCloudHostingResponse.CloudHostingOrders["+ i +"].RegionNo"));
			cloudHostingOrder.setSupplier(_ctx.stringValue("InnerVpcQueryCloudHostingResponse.CloudHostingOrders["+ i +"].Supplier"));
			cloudHostingOrder.setPowerSpec(_ctx.stringValue("InnerVpcQueryCloudHostingResponse.CloudHostingOrders["+ i +"].PowerSpec"));
			cloudHostingOrder.setExceedElectricity(_ctx.stringValue("InnerVpcQueryCloudHostingResponse.CloudHostingOrders["+ i +"].ExceedElectricity"));
			cloudHostingOrder.setCabinetNum(_ctx.stringValue("InnerVpcQueryCloudHostingResponse.CloudHostingOrders["+ i +"].CabinetNum"));
			cloudHostingOrder.setBandwidth(_ctx.stringValue("InnerVpcQueryCloudHostingResponse.CloudHostingOrders["+ i +"].Bandwidth"));
			cloudHostingOrder.setDedicatedLineNum(_ctx.stringValue("InnerVpcQueryCloudHostingResponse.CloudHostingOrders["+ i +"].DedicatedLineNum"));
			cloudHostingOrder.setContractConfigure(_ctx.stringValue("InnerVpcQueryCloudHostingResponse.CloudHostingOrders["+ i +"].ContractConfigure"));
			cloudHostingOrder.setContractNum(_ctx.stringValue("InnerVpcQueryCloudHostingResponse.CloudHostingOrders["+ i +"].ContractNum"));
			cloudHostingOrder.setName(_ctx.stringValue("InnerVpcQueryCloudHostingResponse.CloudHostingOrders["+ i +"].Name"));
			cloudHostingOrder.setBizStatus(_ctx.stringValue("InnerVpcQueryCloudHostingResponse.CloudHostingOrders["+ i +"].BizStatus"));
			cloudHostingOrder.setDedicatedLineNum1(_ctx.stringValue("InnerVpcQueryCloudHostingResponse.CloudHostingOrders["+ i +"].DedicatedLineNum"));
			cloudHostingOrder.setDescription(_ctx.stringValue("InnerVpcQueryCloudHostingResponse.CloudHostingOrders["+ i +"].Description"));

			// The order is appended only after all its setters have run, so each list element is
			// complete when it is added.
			cloudHostingOrders.add(cloudHostingOrder);
		}
		innerVpcQueryCloudHostingResponse.setCloudHostingOrders(cloudHostingOrders);
	 
	 	return innerVpcQueryCloudHostingResponse;
	}
}
