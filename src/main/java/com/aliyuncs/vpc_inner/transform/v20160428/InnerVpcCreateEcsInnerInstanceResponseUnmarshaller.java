/*
 * Fills an inner instance creation response from an UnmarshallerContext with eight fields, each
 * read by a dotted key under the response's root name. The code also covers the instance's network
 * details, such as its IP, vSwitch, gateway and mask. It returns the same object it was given.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcCreateEcsInnerInstanceResponse;

public class InnerVpcCreateEcsInnerInstanceResponseUnmarshaller {

	public static InnerVpcCreateEcsInnerInstanceResponse unmarshall(InnerVpcCreateEcsInnerInstanceResponse innerVpcCreateEcsInnerInstanceResponse, UnmarshallerContext _ctx) {
		
		innerVpcCreateEcsInnerInstanceResponse.setRequestId(_ctx.stringValue("InnerVpcCreateEcsInnerInstanceResponse.RequestId"));
		innerVpcCreateEcsInnerInstanceResponse.setCode(_ctx.stringValue("InnerVpcCreateEcsInnerInstanceResponse.Code"));
		innerVpcCreateEcsInnerInstanceResponse.setMessage(_ctx.stringValue("InnerVpcCreateEcsInnerInstanceResponse.Message"));
		// Every field here, including addresses and the mask, is read with the string reader, so
		// values pass through as the context returns them and no numeric parsing happens in this
		// method.
		innerVpcCreateEcsInnerInstanceResponse.setIp(_ctx.stringValue("InnerVpcCreateEcsInnerInstanceResponse.Ip"));
		innerVpcCreateEcsInnerInstanceResponse.setAsynToken(_ctx.stringValue("InnerVpcCreateEcsInnerInstanceResponse.AsynToken"));
		innerVpcCreateEcsInnerInstanceResponse.setVSwitchId(_ctx.stringValue("InnerVpcCreateEcsInnerInstanceResponse.VSwitchId"));
		innerVpcCreateEcsInnerInstanceResponse.setGateway(_ctx.stringValue("InnerVpcCreateEcsInnerInstanceResponse.Gateway"));
		innerVpcCreateEcsInnerInstanceResponse.setMask(_ctx.stringValue("InnerVpcCreateEcsInnerInstanceResponse.Mask"));
	 
	 	return innerVpcCreateEcsInnerInstanceResponse;
	}
}
