/*
 * Copies an InnerVpcDescribeRegions reply out of the UnmarshallerContext into the given response.
 * It reads the request id, code, message and description fields first, then builds one
 * RegionListsItem per indexed RegionLists entry. Every value is read as a string. The list is set
 * on the response once the loop finishes, and the same instance is returned.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDescribeRegionsResponse;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDescribeRegionsResponse.RegionListsItem;

import java.util.ArrayList;
import java.util.List;

public class InnerVpcDescribeRegionsResponseUnmarshaller {

	public static InnerVpcDescribeRegionsResponse unmarshall(InnerVpcDescribeRegionsResponse innerVpcDescribeRegionsResponse, UnmarshallerContext context) {
		
		innerVpcDescribeRegionsResponse.setRequestId(context.stringValue("InnerVpcDescribeRegionsResponse.RequestId"));
		innerVpcDescribeRegionsResponse.setCode(context.stringValue("InnerVpcDescribeRegionsResponse.Code"));
		innerVpcDescribeRegionsResponse.setMessage(context.stringValue("InnerVpcDescribeRegionsResponse.Message"));
		// The key uses the lowercase desc, unlike the other keys, so this exact spelling must
		// match the reply for the value to be read.
		innerVpcDescribeRegionsResponse.setDesc(context.stringValue("InnerVpcDescribeRegionsResponse.desc"));

		List<RegionListsItem> regionLists = new ArrayList<RegionListsItem>();
		// Keys are built per index, for example
		// InnerVpcDescribeRegionsResponse.RegionLists[0].Name for i = 0. The bound is re-read from
		// RegionLists.Length on each pass, and a length of 0 gives an empty list.
		for (int i = 0; i < context.lengthValue("InnerVpcDescribeRegionsResponse.RegionLists.Length"); i++) {
			RegionListsItem regionListsItem = new RegionListsItem();
			regionListsItem.setName(context.stringValue("InnerVpcDescribeRegionsResponse.RegionLists["+ i +"].Name"));
			regionListsItem.setEnName(context.stringValue("InnerVpcDescribeRegionsResponse.RegionLists["+ i +"].EnName"));
			regionListsItem.setNo(context.stringValue("InnerVpcDescribeRegionsResponse.RegionLists["+ i +"].No"));
			regionListsItem.setDescription(context.stringValue("InnerVpcDescribeRegionsResponse.RegionLists["+ i +"].Description"));
			regionListsItem.setAlias(context.stringValue("InnerVpcDescribeRegionsResponse.RegionLists["+ i +"].Alias"));
			regionListsItem.setStatus(context.stringValue("InnerVpcDescribeRegionsResponse.RegionLists["+ i +"].Status"));
			// AttachRegionNo and InternalUse are kept as strings like the other fields, so no
			// conversion to numbers or booleans happens here.
			regionListsItem.setAttachRegionNo(context.stringValue("InnerVpcDescribeRegionsResponse.RegionLists["+ i +"].AttachRegionNo"));
			regionListsItem.setInternalUse(context.stringValue("InnerVpcDescribeRegionsResponse.RegionLists["+ i +"].InternalUse"));
			regionListsItem.setSupportProduct(context.stringValue("InnerVpcDescribeRegionsResponse.RegionLists["+ i +"].SupportProduct"));
			regionListsItem.setCommonApiAk(context.stringValue("InnerVpcDescribeRegionsResponse.RegionLists["+ i +"].CommonApiAk"));
			regionLists.add(regionListsItem);
		}
		innerVpcDescribeRegionsResponse.setRegionLists(regionLists);
	 
	 	return innerVpcDescribeRegionsResponse;
	}
}
