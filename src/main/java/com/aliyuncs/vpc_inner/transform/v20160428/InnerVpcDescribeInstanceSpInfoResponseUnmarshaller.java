/*
 * Fills an InnerVpcDescribeInstanceSpInfoResponse from an UnmarshallerContext. It reads status
 * fields at the top level, then builds one InstancesItem per index under the Instances list.
 * Values come through typed getters: strings for codes and text, booleans for the success and
 * renewal flags, and longs for the two account numbers and the two time fields. The given response
 * is populated in place and returned.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDescribeInstanceSpInfoResponse;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDescribeInstanceSpInfoResponse.InstancesItem;

import java.util.ArrayList;
import java.util.List;

public class InnerVpcDescribeInstanceSpInfoResponseUnmarshaller {

	public static InnerVpcDescribeInstanceSpInfoResponse unmarshall(InnerVpcDescribeInstanceSpInfoResponse innerVpcDescribeInstanceSpInfoResponse, UnmarshallerContext context) {
		innerVpcDescribeInstanceSpInfoResponse.setRequestId(context.stringValue("InnerVpcDescribeInstanceSpInfoResponse.RequestId"));
		innerVpcDescribeInstanceSpInfoResponse.setCode(context.stringValue("InnerVpcDescribeInstanceSpInfoResponse.Code"));
		innerVpcDescribeInstanceSpInfoResponse.setMessage(context.stringValue("InnerVpcDescribeInstanceSpInfoResponse.Message"));
		// The key ends in lowercase "desc", while the other top-level keys are capitalized. The
		// string must match the key exactly as written.
		innerVpcDescribeInstanceSpInfoResponse.setDesc(context.stringValue("InnerVpcDescribeInstanceSpInfoResponse.desc"));
		// Success is read through booleanValue, not as a string.
		innerVpcDescribeInstanceSpInfoResponse.setSuccess(context.booleanValue("InnerVpcDescribeInstanceSpInfoResponse.Success"));

		List<InstancesItem> instances = new ArrayList<InstancesItem>();
		// The loop bound comes from Instances.Length and is re-evaluated each pass. With a count
		// of zero, the list stays empty and is still set on the response.
		for (int i = 0; i < context.lengthValue("InnerVpcDescribeInstanceSpInfoResponse.Instances.Length"); i++) {
			InstancesItem instancesItem = new InstancesItem();
			instancesItem.setResourceStatus(context.stringValue("InnerVpcDescribeInstanceSpInfoResponse.Instances["+ i +"].ResourceStatus"));
			instancesItem.setChargeType(context.stringValue("InnerVpcDescribeInstanceSpInfoResponse.Instances["+ i +"].ChargeType"));
			instancesItem.setBid(context.stringValue("InnerVpcDescribeInstanceSpInfoResponse.Instances["+ i +"].Bid"));
			instancesItem.setMarketType(context.stringValue("InnerVpcDescribeInstanceSpInfoResponse.Instances["+ i +"].MarketType"));
			// AutoRenewal is the only per-item boolean; it goes through booleanValue like Success
			// above.
			instancesItem.setAutoRenewal(context.booleanValue("InnerVpcDescribeInstanceSpInfoResponse.Instances["+ i +"].AutoRenewal"));
			instancesItem.setInstanceId(context.stringValue("InnerVpcDescribeInstanceSpInfoResponse.Instances["+ i +"].InstanceId"));
			// AliUid and BuyerId are read as longs, as are CreatedTime and EndTime below, while
			// ChargeType, Bid, MarketType and BillingTag stay strings.
			instancesItem.setAliUid(context.longValue("InnerVpcDescribeInstanceSpInfoResponse.Instances["+ i +"].AliUid"));
			instancesItem.setBuyerId(context.longValue("InnerVpcDescribeInstanceSpInfoResponse.Instances["+ i +"].BuyerId"));
			instancesItem.setBillingTag(context.stringValue("InnerVpcDescribeInstanceSpInfoResponse.Instances["+ i +"].BillingTag"));
			instancesItem.setCreatedTime(context.longValue("InnerVpcDescribeInstanceSpInfoResponse.Instances["+ i +"].CreatedTime"));
			instancesItem.setEndTime(context.longValue("InnerVpcDescribeInstanceSpInfoResponse.Instances["+ i +"].EndTime"));
			instances.add(instancesItem);
		}
		// The freshly built list replaces any earlier value on the response, in index order from
		// Instances[0].
		innerVpcDescribeInstanceSpInfoResponse.setInstances(instances);
	 
		return innerVpcDescribeInstanceSpInfoResponse;
	}
}
