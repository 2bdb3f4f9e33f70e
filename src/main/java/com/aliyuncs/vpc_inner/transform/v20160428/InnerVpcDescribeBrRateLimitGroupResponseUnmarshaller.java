/*
 * Fills a rate-limit response from an UnmarshallerContext: it sets the request id, builds one
 * RateLimit per index under RateLimits, and returns the same response object it was given.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDescribeBrRateLimitGroupResponse;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDescribeBrRateLimitGroupResponse.RateLimit;

import java.util.ArrayList;
import java.util.List;

public class InnerVpcDescribeBrRateLimitGroupResponseUnmarshaller {

	public static InnerVpcDescribeBrRateLimitGroupResponse unmarshall(InnerVpcDescribeBrRateLimitGroupResponse innerVpcDescribeBrRateLimitGroupResponse, UnmarshallerContext _ctx) {
		
		innerVpcDescribeBrRateLimitGroupResponse.setRequestId(_ctx.stringValue("InnerVpcDescribeBrRateLimitGroupResponse.RequestId"));

		List<RateLimit> rateLimits = new ArrayList<RateLimit>();
		// Each index i selects keys such as
		// "InnerVpcDescribeBrRateLimitGroupResponse.RateLimits[0].Rx". A length of 0 leaves an
		// empty list that is still set on the response.
		for (int i = 0; i < _ctx.lengthValue("InnerVpcDescribeBrRateLimitGroupResponse.RateLimits.Length"); i++) {
			RateLimit rateLimit = new RateLimit();
			rateLimit.setRateLimitId(_ctx.stringValue("InnerVpcDescribeBrRateLimitGroupResponse.RateLimits["+ i +"].RateLimitId"));
			rateLimit.setBrId(_ctx.stringValue("InnerVpcDescribeBrRateLimitGroupResponse.RateLimits["+ i +"].BrId"));
			rateLimit.setStatus(_ctx.stringValue("InnerVpcDescribeBrRateLimitGroupResponse.RateLimits["+ i +"].Status"));
			// TunnelId, Rx and Tx are read as long values, while RateLimitId, BrId and Status are
			// strings.
			rateLimit.setTunnelId(_ctx.longValue("InnerVpcDescribeBrRateLimitGroupResponse.RateLimits["+ i +"].TunnelId"));
			rateLimit.setRx(_ctx.longValue("InnerVpcDescribeBrRateLimitGroupResponse.RateLimits["+ i +"].Rx"));
			rateLimit.setTx(_ctx.longValue("InnerVpcDescribeBrRateLimitGroupResponse.RateLimits["+ i +"].Tx"));

			rateLimits.add(rateLimit);
		}
		innerVpcDescribeBrRateLimitGroupResponse.setRateLimits(rateLimits);
	 
	 	return innerVpcDescribeBrRateLimitGroupResponse;
	}
}
