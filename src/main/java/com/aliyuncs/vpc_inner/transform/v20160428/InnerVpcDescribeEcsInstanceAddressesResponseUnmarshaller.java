/*
 * Fills an ECS instance address response from flattened context keys. It sets the top-level
 * network ids, then one nested Eip object, then a list of HaVip entries addressed by index. The
 * nested and list values are built fully before being attached to the response.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDescribeEcsInstanceAddressesResponse;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDescribeEcsInstanceAddressesResponse.Eip;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDescribeEcsInstanceAddressesResponse.HaVip;

import java.util.ArrayList;
import java.util.List;

public class InnerVpcDescribeEcsInstanceAddressesResponseUnmarshaller {

	public static InnerVpcDescribeEcsInstanceAddressesResponse unmarshall(InnerVpcDescribeEcsInstanceAddressesResponse innerVpcDescribeEcsInstanceAddressesResponse, UnmarshallerContext _ctx) {
		
		innerVpcDescribeEcsInstanceAddressesResponse.setRequestId(_ctx.stringValue("InnerVpcDescribeEcsInstanceAddressesResponse.RequestId"));
		innerVpcDescribeEcsInstanceAddressesResponse.setVpcId(_ctx.stringValue("InnerVpcDescribeEcsInstanceAddressesResponse.VpcId"));
		innerVpcDescribeEcsInstanceAddressesResponse.setVSwitchId(_ctx.stringValue("InnerVpcDescribeEcsInstanceAddressesResponse.VSwitchId"));
		innerVpcDescribeEcsInstanceAddressesResponse.setPrivateIp(_ctx.stringValue("InnerVpcDescribeEcsInstanceAddressesResponse.PrivateIp"));

		// A single Eip object is always created and attached here, whatever the context holds for
		// these keys, so the response's Eip is never left unset by this method.
		Eip eip = new Eip();
		eip.setIp(_ctx.stringValue("InnerVpcDescribeEcsInstanceAddressesResponse.Eip.Ip"));
		// InternetTx is read as a long, unlike the string fields around it.
		eip.setInternetTx(_ctx.longValue("InnerVpcDescribeEcsInstanceAddressesResponse.Eip.InternetTx"));
		innerVpcDescribeEcsInstanceAddressesResponse.setEip(eip);

		List<HaVip> haVips = new ArrayList<HaVip>();
		// The HaVip count comes from the ".Length" key, and the loop builds paths such as
		// "InnerVpcDescribeEcsInstanceAddressesResponse.HaVips[0].Ip" for i = 0.
		for (int i = 0; i < _ctx.lengthValue("InnerVpcDescribeEcsInstanceAddressesResponse.HaVips.Length"); i++) {
			HaVip haVip = new HaVip();
			haVip.setHaVipId(_ctx.stringValue("InnerVpcDescribeEcsInstanceAddressesResponse.HaVips["+ i +"].HaVipId"));
			haVip.setIp(_ctx.stringValue("InnerVpcDescribeEcsInstanceAddressesResponse.HaVips["+ i +"].Ip"));
			// IsMaster is converted through booleanValue, the only boolean read in this group.
			haVip.setIsMaster(_ctx.booleanValue("InnerVpcDescribeEcsInstanceAddressesResponse.HaVips["+ i +"].IsMaster"));
			haVips.add(haVip);
		}
		innerVpcDescribeEcsInstanceAddressesResponse.setHaVips(haVips);
	 
	 	return innerVpcDescribeEcsInstanceAddressesResponse;
	}
}
