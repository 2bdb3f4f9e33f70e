/*
 * Fills a classic IP segment response from an UnmarshallerContext using flat dotted keys. It sets
 * the request id and TotalCount, then builds one IpSegmentItem per index under IpSegments. Each
 * item takes eighteen fields through a mix of long, integer and string lookups. The method returns
 * the same response it was given.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDescribeClassicIpSegmentsResponse;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDescribeClassicIpSegmentsResponse.IpSegmentItem;

import java.util.ArrayList;
import java.util.List;

public class InnerVpcDescribeClassicIpSegmentsResponseUnmarshaller {

	public static InnerVpcDescribeClassicIpSegmentsResponse unmarshall(InnerVpcDescribeClassicIpSegmentsResponse innerVpcDescribeClassicIpSegmentsResponse, UnmarshallerContext _ctx) {
		
		innerVpcDescribeClassicIpSegmentsResponse.setRequestId(_ctx.stringValue("InnerVpcDescribeClassicIpSegmentsResponse.RequestId"));
		// TotalCount is read from its own key and is not derived from the number of segments built
		// below, which comes from IpSegments.Length.
		innerVpcDescribeClassicIpSegmentsResponse.setTotalCount(_ctx.integerValue("InnerVpcDescribeClassicIpSegmentsResponse.TotalCount"));

		List<IpSegmentItem> ipSegments = new ArrayList<IpSegmentItem>();
		// Entry i is addressed by splicing i into each key, so i = 3 reads
		// "InnerVpcDescribeClassicIpSegmentsResponse.IpSegments[3].BeginIp". A length of 0 leaves
		// an empty list that is still set on the response.
		for (int i = 0; i < _ctx.lengthValue("InnerVpcDescribeClassicIpSegmentsResponse.IpSegments.Length"); i++) {
			IpSegmentItem ipSegmentItem = new IpSegmentItem();
			ipSegmentItem.setBandwidthPackageId(_ctx.longValue("InnerVpcDescribeClassicIpSegmentsResponse.IpSegments["+ i +"].BandwidthPackageId"));
			// BeginIp and EndIp are read as long values, whereas IpSegment and Gateway below are
			// strings. Changing the lookup method for a key means changing the type the matching
			// setter accepts as well.
			ipSegmentItem.setBeginIp(_ctx.longValue("InnerVpcDescribeClassicIpSegmentsResponse.IpSegments["+ i +"].BeginIp"));
			ipSegmentItem.setEndIp(_ctx.longValue("InnerVpcDescribeClassicIpSegmentsResponse.IpSegments["+ i +"].EndIp"));
			ipSegmentItem.setGateway(_ctx.stringValue("InnerVpcDescribeClassicIpSegmentsResponse.IpSegments["+ i +"].Gateway"));
			ipSegmentItem.setGmtCreate(_ctx.stringValue("InnerVpcDescribeClassicIpSegmentsResponse.IpSegments["+ i +"].GmtCreate"));
			ipSegmentItem.setGmtModify(_ctx.stringValue("InnerVpcDescribeClassicIpSegmentsResponse.IpSegments["+ i +"].GmtModify"));
			ipSegmentItem.setIpSegment(_ctx.stringValue("InnerVpcDescribeClassicIpSegmentsResponse.IpSegments["+ i +"].IpSegment"));
			ipSegmentItem.setIpType(_ctx.stringValue("InnerVpcDescribeClassicIpSegmentsResponse.IpSegments["+ i +"].IpType"));
			ipSegmentItem.setOwnerId(_ctx.stringValue("InnerVpcDescribeClassicIpSegmentsResponse.IpSegments["+ i +"].OwnerId"));
			// RealMask is the one integer field, while RelationType and Status below are read as
			// longs rather than strings.
			ipSegmentItem.setRealMask(_ctx.integerValue("InnerVpcDescribeClassicIpSegmentsResponse.IpSegments["+ i +"].RealMask"));
			ipSegmentItem.setRelationKey(_ctx.stringValue("InnerVpcDescribeClassicIpSegmentsResponse.IpSegments["+ i +"].RelationKey"));
			ipSegmentItem.setRelationType(_ctx.longValue("InnerVpcDescribeClassicIpSegmentsResponse.IpSegments["+ i +"].RelationType"));
			ipSegmentItem.setServiceProvider(_ctx.stringValue("InnerVpcDescribeClassicIpSegmentsResponse.IpSegments["+ i +"].ServiceProvider"));
			ipSegmentItem.setStatus(_ctx.longValue("InnerVpcDescribeClassicIpSegmentsResponse.IpSegments["+ i +"].Status"));
			ipSegmentItem.setVlanId(_ctx.stringValue("InnerVpcDescribeClassicIpSegmentsResponse.IpSegments["+ i +"].VlanId"));
			ipSegmentItem.setVportType(_ctx.stringValue("InnerVpcDescribeClassicIpSegmentsResponse.IpSegments["+ i +"].VportType"));
			ipSegmentItem.setXgwReceive(_ctx.stringValue("InnerVpcDescribeClassicIpSegmentsResponse.IpSegments["+ i +"].XgwReceive"));
			ipSegmentItem.setXgwSend(_ctx.stringValue("InnerVpcDescribeClassicIpSegmentsResponse.IpSegments["+ i +"].XgwSend"));

			ipSegments.add(ipSegmentItem);
		}
		innerVpcDescribeClassicIpSegmentsResponse.setIpSegments(ipSegments);
	 
	 	return innerVpcDescribeClassicIpSegmentsResponse;
	}
}
