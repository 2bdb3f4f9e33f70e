/*
 * Fills a global bandwidth inventory response from the unmarshaller context with a request id and
 * TotalCount, then one BandwidthInventoryModel per indexed BandwidthInventory entry. Each model
 * mixes lookup types: a long ID, a float sale ratio, integer bandwidth figures in Mbps, string
 * status, note and time fields, and a boolean CrossBorder flag. The finished list is set on the
 * passed-in response, which is then returned.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDescribeBandwidthInventoryGlobalResponse;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDescribeBandwidthInventoryGlobalResponse.BandwidthInventoryModel;

import java.util.ArrayList;
import java.util.List;

public class InnerVpcDescribeBandwidthInventoryGlobalResponseUnmarshaller {

	public static InnerVpcDescribeBandwidthInventoryGlobalResponse unmarshall(InnerVpcDescribeBandwidthInventoryGlobalResponse innerVpcDescribeBandwidthInventoryGlobalResponse, UnmarshallerContext context) {
		innerVpcDescribeBandwidthInventoryGlobalResponse.setRequestId(context.stringValue("InnerVpcDescribeBandwidthInventoryGlobalResponse.RequestId"));
		innerVpcDescribeBandwidthInventoryGlobalResponse.setTotalCount(context.integerValue("InnerVpcDescribeBandwidthInventoryGlobalResponse.TotalCount"));

		// The list is created before the loop, so a zero length still yields an empty list on the
		// response.
		List<BandwidthInventoryModel> bandwidthInventory = new ArrayList<BandwidthInventoryModel>();
		for (int i = 0; i < context.lengthValue("InnerVpcDescribeBandwidthInventoryGlobalResponse.BandwidthInventory.Length"); i++) {
			BandwidthInventoryModel bandwidthInventoryModel = new BandwidthInventoryModel();
			// ID uses longValue rather than integerValue, so identifiers beyond the int range are
			// held without narrowing.
			bandwidthInventoryModel.setID(context.longValue("InnerVpcDescribeBandwidthInventoryGlobalResponse.BandwidthInventory["+ i +"].ID"));
			bandwidthInventoryModel.setRegionNo(context.stringValue("InnerVpcDescribeBandwidthInventoryGlobalResponse.BandwidthInventory["+ i +"].RegionNo"));
			bandwidthInventoryModel.setRemoteRegionNo(context.stringValue("InnerVpcDescribeBandwidthInventoryGlobalResponse.BandwidthInventory["+ i +"].RemoteRegionNo"));
			// SaleRatio is the only float read here; for i = 3 its key is
			// "InnerVpcDescribeBandwidthInventoryGlobalResponse.BandwidthInventory[3].SaleRatio".
			bandwidthInventoryModel.setSaleRatio(context.floatValue("InnerVpcDescribeBandwidthInventoryGlobalResponse.BandwidthInventory["+ i +"].SaleRatio"));
			// The three bandwidth figures, physical total, logical total and free logical, are
			// separate integer reads, each copied as read with nothing here relating one to
			// another.
			bandwidthInventoryModel.setPhyTotalBandwidthInMbps(context.integerValue("InnerVpcDescribeBandwidthInventoryGlobalResponse.BandwidthInventory["+ i +"].PhyTotalBandwidthInMbps"));
			bandwidthInventoryModel.setLogicalTotalBandwidthInMbps(context.integerValue("InnerVpcDescribeBandwidthInventoryGlobalResponse.BandwidthInventory["+ i +"].LogicalTotalBandwidthInMbps"));
			bandwidthInventoryModel.setFreeLogicalBandwidthInMpbs(context.integerValue("InnerVpcDescribeBandwidthInventoryGlobalResponse.BandwidthInventory["+ i +"].FreeLogicalBandwidthInMpbs"));
			bandwidthInventoryModel.setStatus(context.stringValue("InnerVpcDescribeBandwidthInventoryGlobalResponse.BandwidthInventory["+ i +"].Status"));
			bandwidthInventoryModel.setGmtModifyTime(context.stringValue("InnerVpcDescribeBandwidthInventoryGlobalResponse.BandwidthInventory["+ i +"].GmtModifyTime"));
			bandwidthInventoryModel.setGmtCreateTime(context.stringValue("InnerVpcDescribeBandwidthInventoryGlobalResponse.BandwidthInventory["+ i +"].GmtCreateTime"));
			bandwidthInventoryModel.setNote(context.stringValue("InnerVpcDescribeBandwidthInventoryGlobalResponse.BandwidthInventory["+ i +"].Note"));
			// CrossBorder is the only boolean per entry and is read last, after the note.
			bandwidthInventoryModel.setCrossBorder(context.booleanValue("InnerVpcDescribeBandwidthInventoryGlobalResponse.BandwidthInventory["+ i +"].CrossBorder"));
			bandwidthInventory.add(bandwidthInventoryModel);
		}
		innerVpcDescribeBandwidthInventoryGlobalResponse.setBandwidthInventory(bandwidthInventory);
	 
	 	return innerVpcDescribeBandwidthInventoryGlobalResponse;
	}
}
