/*
 * Reads the IP stock counts and their scope from the unmarshaller context into the supplied
 * response and returns the same instance. There are no lists, only flat keys.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcQueryIpStockResponse;

public class InnerVpcQueryIpStockResponseUnmarshaller {

	public static InnerVpcQueryIpStockResponse unmarshall(InnerVpcQueryIpStockResponse innerVpcQueryIpStockResponse, UnmarshallerContext _ctx) {
		
		innerVpcQueryIpStockResponse.setRequestId(_ctx.stringValue("InnerVpcQueryIpStockResponse.RequestId"));
		// The three amount fields are read as longs, while NetworkScope and AZoneid are read as
		// strings.
		innerVpcQueryIpStockResponse.setTotalIpAmount(_ctx.longValue("InnerVpcQueryIpStockResponse.TotalIpAmount"));
		innerVpcQueryIpStockResponse.setAvailableIpAmount(_ctx.longValue("InnerVpcQueryIpStockResponse.AvailableIpAmount"));
		innerVpcQueryIpStockResponse.setUserdIpAmount(_ctx.longValue("InnerVpcQueryIpStockResponse.UserdIpAmount"));
		innerVpcQueryIpStockResponse.setNetworkScope(_ctx.stringValue("InnerVpcQueryIpStockResponse.NetworkScope"));
		innerVpcQueryIpStockResponse.setAZoneid(_ctx.stringValue("InnerVpcQueryIpStockResponse.AZoneid"));
	 
		return innerVpcQueryIpStockResponse;
	}
}
