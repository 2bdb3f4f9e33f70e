/*
 * Fills the given response with the request id and a list of Eip entries read from the
 * unmarshaller context, then returns the same object. Each entry's five string fields come from
 * keys indexed by position, such as InnerVpcQueryEniBindEipResponse.Eips[0].Ip for the first
 * entry.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcQueryEniBindEipResponse;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcQueryEniBindEipResponse.Eip;

import java.util.ArrayList;
import java.util.List;

public class InnerVpcQueryEniBindEipResponseUnmarshaller {

	public static InnerVpcQueryEniBindEipResponse unmarshall(InnerVpcQueryEniBindEipResponse innerVpcQueryEniBindEipResponse, UnmarshallerContext _ctx) {
		
		innerVpcQueryEniBindEipResponse.setRequestId(_ctx.stringValue("InnerVpcQueryEniBindEipResponse.RequestId"));

		// The setter below runs whether or not the loop does, so a zero Length yields an empty
		// list rather than none.
		List<Eip> eips = new ArrayList<Eip>();
		for (int i = 0; i < _ctx.lengthValue("InnerVpcQueryEniBindEipResponse.Eips.Length"); i++) {
			Eip eip = new Eip();

			eip.setInstanceId(_ctx.stringValue("InnerVpcQueryEniBindEipResponse.Eips["+ i +"].InstanceId"));
			eip.setIp(_ctx.stringValue("InnerVpcQueryEniBindEipResponse.Eips["+ i +"].Ip"));
			eip.setBindInstanceId(_ctx.stringValue("InnerVpcQueryEniBindEipResponse.Eips["+ i +"].BindInstanceId"));
			eip.setPrivateIpAddress(_ctx.stringValue("InnerVpcQueryEniBindEipResponse.Eips["+ i +"].PrivateIpAddress"));
			eip.setMode(_ctx.stringValue("InnerVpcQueryEniBindEipResponse.Eips["+ i +"].Mode"));
			
			eips.add(eip);
		}
		innerVpcQueryEniBindEipResponse.setEips(eips);
	 
		return innerVpcQueryEniBindEipResponse;
	}
}
