/*
 * Reads an availability-zone IP segment listing into the given response: a request id and overall
 * TotalCount, then one IpSegment per indexed IpSegments entry. It returns the same response
 * object.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDescribeAzIpSegmentsResponse;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDescribeAzIpSegmentsResponse.IpSegment;

import java.util.ArrayList;
import java.util.List;

public class InnerVpcDescribeAzIpSegmentsResponseUnmarshaller {

	public static InnerVpcDescribeAzIpSegmentsResponse unmarshall(InnerVpcDescribeAzIpSegmentsResponse innerVpcDescribeAzIpSegmentsResponse, UnmarshallerContext context) {
		innerVpcDescribeAzIpSegmentsResponse.setRequestId(context.stringValue("InnerVpcDescribeAzIpSegmentsResponse.RequestId"));
		// This top-level TotalCount is separate from the per-segment TotalCount read inside the
		// loop; the two keys differ only by the IpSegments[i] part.
		innerVpcDescribeAzIpSegmentsResponse.setTotalCount(context.integerValue("InnerVpcDescribeAzIpSegmentsResponse.TotalCount"));

		List<IpSegment> ipSegments = new ArrayList<IpSegment>();
		for (int i = 0; i < context.lengthValue("InnerVpcDescribeAzIpSegmentsResponse.IpSegments.Length"); i++) {
			IpSegment ipSegment = new IpSegment();
			// AvailableCount is kept as a string, while InUseCount and TotalCount below are read
			// as integers, so the three counts do not share one type.
			ipSegment.setAvailableCount(context.stringValue("InnerVpcDescribeAzIpSegmentsResponse.IpSegments["+ i +"].AvailableCount"));
			ipSegment.setCidrBlock(context.stringValue("InnerVpcDescribeAzIpSegmentsResponse.IpSegments["+ i +"].CidrBlock"));
			ipSegment.setIpType(context.stringValue("InnerVpcDescribeAzIpSegmentsResponse.IpSegments["+ i +"].IpType"));
			ipSegment.setAvailableZoneId(context.stringValue("InnerVpcDescribeAzIpSegmentsResponse.IpSegments["+ i +"].AvailableZoneId"));
			ipSegment.setInUseCount(context.integerValue("InnerVpcDescribeAzIpSegmentsResponse.IpSegments["+ i +"].InUseCount"));
			ipSegment.setServiceProvider(context.stringValue("InnerVpcDescribeAzIpSegmentsResponse.IpSegments["+ i +"].ServiceProvider"));
			ipSegment.setTotalCount(context.integerValue("InnerVpcDescribeAzIpSegmentsResponse.IpSegments["+ i +"].TotalCount"));
			// Segments are appended in index order, so list position i corresponds to
			// IpSegments[i].
			ipSegments.add(ipSegment);
		}
		innerVpcDescribeAzIpSegmentsResponse.setIpSegments(ipSegments);
	 
	 	return innerVpcDescribeAzIpSegmentsResponse;
	}
}
