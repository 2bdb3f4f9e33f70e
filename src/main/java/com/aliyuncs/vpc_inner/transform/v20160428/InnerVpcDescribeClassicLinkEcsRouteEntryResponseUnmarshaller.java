/*
 * Fills a paged ClassicLink route entry response from an UnmarshallerContext. It sets the request
 * id and the TotalCount, PageNumber and PageSize integers. It then builds one
 * ClassicLinkRouteEntry per index under ClassicLinkRouteEntrys and attaches that list. The method
 * returns the same response object it received.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDescribeClassicLinkEcsRouteEntryResponse;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDescribeClassicLinkEcsRouteEntryResponse.ClassicLinkRouteEntry;

import java.util.ArrayList;
import java.util.List;

public class InnerVpcDescribeClassicLinkEcsRouteEntryResponseUnmarshaller {

	public static InnerVpcDescribeClassicLinkEcsRouteEntryResponse unmarshall(InnerVpcDescribeClassicLinkEcsRouteEntryResponse innerVpcDescribeClassicLinkEcsRouteEntryResponse, UnmarshallerContext _ctx) {
		
		innerVpcDescribeClassicLinkEcsRouteEntryResponse.setRequestId(_ctx.stringValue("InnerVpcDescribeClassicLinkEcsRouteEntryResponse.RequestId"));
		// Paging values come from their own keys. The number of entries actually built depends
		// only on ClassicLinkRouteEntrys.Length.
		innerVpcDescribeClassicLinkEcsRouteEntryResponse.setTotalCount(_ctx.integerValue("InnerVpcDescribeClassicLinkEcsRouteEntryResponse.TotalCount"));
		innerVpcDescribeClassicLinkEcsRouteEntryResponse.setPageNumber(_ctx.integerValue("InnerVpcDescribeClassicLinkEcsRouteEntryResponse.PageNumber"));
		innerVpcDescribeClassicLinkEcsRouteEntryResponse.setPageSize(_ctx.integerValue("InnerVpcDescribeClassicLinkEcsRouteEntryResponse.PageSize"));

		List<ClassicLinkRouteEntry> classicLinkRouteEntrys = new ArrayList<ClassicLinkRouteEntry>();
		// The key segment is "ClassicLinkRouteEntrys" as it stands, and entry i is read by
		// splicing i into it, so i = 0 reads
		// "InnerVpcDescribeClassicLinkEcsRouteEntryResponse.ClassicLinkRouteEntrys[0].EcsId". A
		// length of 0 still sets an empty list.
		for (int i = 0; i < _ctx.lengthValue("InnerVpcDescribeClassicLinkEcsRouteEntryResponse.ClassicLinkRouteEntrys.Length"); i++) {
			ClassicLinkRouteEntry classicLinkRouteEntry = new ClassicLinkRouteEntry();
			// AliUid is the only entry field read as a long. All other entry fields, including
			// CreationTime, ModifyTime and Status, are kept as the strings read from the context.
			classicLinkRouteEntry.setAliUid(_ctx.longValue("InnerVpcDescribeClassicLinkEcsRouteEntryResponse.ClassicLinkRouteEntrys["+ i +"].AliUid"));
			classicLinkRouteEntry.setClassicLinkVpcId(_ctx.stringValue("InnerVpcDescribeClassicLinkEcsRouteEntryResponse.ClassicLinkRouteEntrys["+ i +"].ClassicLinkVpcId"));
			classicLinkRouteEntry.setTableInstanceId(_ctx.stringValue("InnerVpcDescribeClassicLinkEcsRouteEntryResponse.ClassicLinkRouteEntrys["+ i +"].TableInstanceId"));
			classicLinkRouteEntry.setEcsId(_ctx.stringValue("InnerVpcDescribeClassicLinkEcsRouteEntryResponse.ClassicLinkRouteEntrys["+ i +"].EcsId"));
			classicLinkRouteEntry.setDestinationCidrBlock(_ctx.stringValue("InnerVpcDescribeClassicLinkEcsRouteEntryResponse.ClassicLinkRouteEntrys["+ i +"].DestinationCidrBlock"));
			classicLinkRouteEntry.setNextHopId(_ctx.stringValue("InnerVpcDescribeClassicLinkEcsRouteEntryResponse.ClassicLinkRouteEntrys["+ i +"].NextHopId"));
			classicLinkRouteEntry.setCreationTime(_ctx.stringValue("InnerVpcDescribeClassicLinkEcsRouteEntryResponse.ClassicLinkRouteEntrys["+ i +"].CreationTime"));
			classicLinkRouteEntry.setModifyTime(_ctx.stringValue("InnerVpcDescribeClassicLinkEcsRouteEntryResponse.ClassicLinkRouteEntrys["+ i +"].ModifyTime"));
			classicLinkRouteEntry.setStatus(_ctx.stringValue("InnerVpcDescribeClassicLinkEcsRouteEntryResponse.ClassicLinkRouteEntrys["+ i +"].Status"));

			classicLinkRouteEntrys.add(classicLinkRouteEntry);
		}
		innerVpcDescribeClassicLinkEcsRouteEntryResponse.setClassicLinkRouteEntrys(classicLinkRouteEntrys);
	 
	 	return innerVpcDescribeClassicLinkEcsRouteEntryResponse;
	}
}
