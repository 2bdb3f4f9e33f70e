/*
 * Fills an InnerVpcDetailHaVipResponse from flattened keys held in an UnmarshallerContext, all
 * under the "InnerVpcDetailHaVipResponse." prefix. Scalar fields are read first. Two lists are
 * then rebuilt element by element from indexed keys, and a matching ".Length" key gives each
 * count. The response object passed in is filled in place and returned.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDetailHaVipResponse;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDetailHaVipResponse.AssociatedInstance;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDetailHaVipResponse.Eip;

import java.util.ArrayList;
import java.util.List;

public class InnerVpcDetailHaVipResponseUnmarshaller {

	/**
	 * The method changes the given response in place and returns that same instance, so the caller
	 * can use either reference.
	 */
	public static InnerVpcDetailHaVipResponse unmarshall(InnerVpcDetailHaVipResponse innerVpcDetailHaVipResponse, UnmarshallerContext context) {
		innerVpcDetailHaVipResponse.setRequestId(context.stringValue("InnerVpcDetailHaVipResponse.RequestId"));
		innerVpcDetailHaVipResponse.setVpcId(context.stringValue("InnerVpcDetailHaVipResponse.VpcId"));
		innerVpcDetailHaVipResponse.setVSwitchId(context.stringValue("InnerVpcDetailHaVipResponse.VSwitchId"));
		innerVpcDetailHaVipResponse.setHaVipId(context.stringValue("InnerVpcDetailHaVipResponse.HaVipId"));
		innerVpcDetailHaVipResponse.setPrivateIp(context.stringValue("InnerVpcDetailHaVipResponse.PrivateIp"));
		innerVpcDetailHaVipResponse.setStatus(context.stringValue("InnerVpcDetailHaVipResponse.Status"));

		List<Eip> eips = new ArrayList<Eip>();
		// The length key is read again on every pass. With Length 2 the loop reads Eips[0].Ip and
		// Eips[0].InternetTx, then Eips[1].Ip and Eips[1].InternetTx. A length of 0 leaves an
		// empty list set on the response rather than none.
		for (int i = 0; i < context.lengthValue("InnerVpcDetailHaVipResponse.Eips.Length"); i++) {
			Eip eip = new Eip();
			eip.setIp(context.stringValue("InnerVpcDetailHaVipResponse.Eips["+ i +"].Ip"));
			eip.setInternetTx(context.longValue("InnerVpcDetailHaVipResponse.Eips["+ i +"].InternetTx"));
			eips.add(eip);
		}
		innerVpcDetailHaVipResponse.setEips(eips);

		// This loop follows the same indexed pattern as the Eips loop, with IsMaster read as a
		// boolean.
		List<AssociatedInstance> associatedInstances = new ArrayList<AssociatedInstance>();
		for (int i = 0; i < context.lengthValue("InnerVpcDetailHaVipResponse.AssociatedInstances.Length"); i++) {
			AssociatedInstance associatedInstance = new AssociatedInstance();
			associatedInstance.setInstanceId(context.stringValue("InnerVpcDetailHaVipResponse.AssociatedInstances["+ i +"].InstanceId"));
			associatedInstance.setInstanceType(context.stringValue("InnerVpcDetailHaVipResponse.AssociatedInstances["+ i +"].InstanceType"));
			associatedInstance.setIsMaster(context.booleanValue("InnerVpcDetailHaVipResponse.AssociatedInstances["+ i +"].IsMaster"));
			associatedInstances.add(associatedInstance);
		}
		innerVpcDetailHaVipResponse.setAssociatedInstances(associatedInstances);
	 

	
		return innerVpcDetailHaVipResponse;
	}
}
