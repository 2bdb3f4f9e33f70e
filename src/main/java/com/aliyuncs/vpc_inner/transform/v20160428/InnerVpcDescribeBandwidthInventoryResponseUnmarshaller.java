/*
 * Fills a bandwidth-inventory response object from an UnmarshallerContext by reading values under
 * flat, dot-separated keys rooted at "InnerVpcDescribeBandwidthInventoryResponse". The single
 * static method sets four top-level strings, then builds one BandwidthInventorySetType per indexed
 * entry and attaches that list. The same response instance passed in is filled and returned, so a
 * caller gets back the object it supplied.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDescribeBandwidthInventoryResponse;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDescribeBandwidthInventoryResponse.BandwidthInventorySetType;

import java.util.ArrayList;
import java.util.List;

public class InnerVpcDescribeBandwidthInventoryResponseUnmarshaller {

	/**
	 * Mutates its first argument rather than creating a new response, so a null response fails
	 * with a NullPointerException at the first setter call.
	 */
	public static InnerVpcDescribeBandwidthInventoryResponse unmarshall(InnerVpcDescribeBandwidthInventoryResponse innerVpcDescribeBandwidthInventoryResponse, UnmarshallerContext _ctx) {
		
		innerVpcDescribeBandwidthInventoryResponse.setRequestId(_ctx.stringValue("InnerVpcDescribeBandwidthInventoryResponse.RequestId"));
		innerVpcDescribeBandwidthInventoryResponse.setCode(_ctx.stringValue("InnerVpcDescribeBandwidthInventoryResponse.Code"));
		innerVpcDescribeBandwidthInventoryResponse.setMessage(_ctx.stringValue("InnerVpcDescribeBandwidthInventoryResponse.Message"));
		// The key segment here is the lowercase "desc", unlike the capitalised RequestId, Code and
		// Message keys above; changing its case changes which entry is read.
		innerVpcDescribeBandwidthInventoryResponse.setDesc(_ctx.stringValue("InnerVpcDescribeBandwidthInventoryResponse.desc"));

		List<BandwidthInventorySetType> bandwidthInventory = new ArrayList<BandwidthInventorySetType>();
		// The condition is re-evaluated on every pass, so lengthValue is called once per
		// iteration. Entry i is addressed by splicing i into each key, so i = 2 reads
		// "InnerVpcDescribeBandwidthInventoryResponse.BandwidthInventory[2].RegionNo". If the
		// length is 0, the loop body never runs and an empty list is still set, not null.
		for (int i = 0; i < _ctx.lengthValue("InnerVpcDescribeBandwidthInventoryResponse.BandwidthInventory.Length"); i++) {
			BandwidthInventorySetType bandwidthInventorySetType = new BandwidthInventorySetType();
			bandwidthInventorySetType.setRegionNo(_ctx.stringValue("InnerVpcDescribeBandwidthInventoryResponse.BandwidthInventory["+ i +"].RegionNo"));
			bandwidthInventorySetType.setRemoteRegionNo(_ctx.stringValue("InnerVpcDescribeBandwidthInventoryResponse.BandwidthInventory["+ i +"].RemoteRegionNo"));
			bandwidthInventorySetType.setSaleRatio(_ctx.stringValue("InnerVpcDescribeBandwidthInventoryResponse.BandwidthInventory["+ i +"].SaleRatio"));
			// The four bandwidth figures are read as integers, while SaleRatio above is kept as
			// the string read from the context.
			bandwidthInventorySetType.setPhyTotalBandwidthInMbps(_ctx.integerValue("InnerVpcDescribeBandwidthInventoryResponse.BandwidthInventory["+ i +"].PhyTotalBandwidthInMbps"));
			bandwidthInventorySetType.setLogicalTotalBandwidthInMbps(_ctx.integerValue("InnerVpcDescribeBandwidthInventoryResponse.BandwidthInventory["+ i +"].LogicalTotalBandwidthInMbps"));
			bandwidthInventorySetType.setUsedLogicalBandwidthInMbps(_ctx.integerValue("InnerVpcDescribeBandwidthInventoryResponse.BandwidthInventory["+ i +"].UsedLogicalBandwidthInMbps"));
			bandwidthInventorySetType.setFreeLogicalBandwidthInMpbs(_ctx.integerValue("InnerVpcDescribeBandwidthInventoryResponse.BandwidthInventory["+ i +"].FreeLogicalBandwidthInMpbs"));
			bandwidthInventorySetType.setStatus(_ctx.stringValue("InnerVpcDescribeBandwidthInventoryResponse.BandwidthInventory["+ i +"].Status"));
			bandwidthInventorySetType.setNote(_ctx.stringValue("InnerVpcDescribeBandwidthInventoryResponse.BandwidthInventory["+ i +"].Note"));
			bandwidthInventorySetType.setGmtModifyTime(_ctx.stringValue("InnerVpcDescribeBandwidthInventoryResponse.BandwidthInventory["+ i +"].GmtModifyTime"));
			bandwidthInventorySetType.setGmtCreateTime(_ctx.stringValue("InnerVpcDescribeBandwidthInventoryResponse.BandwidthInventory["+ i +"].GmtCreateTime"));
			// CrossBorder is the only field of an entry read as a boolean.
			bandwidthInventorySetType.setCrossBorder(_ctx.booleanValue("InnerVpcDescribeBandwidthInventoryResponse.BandwidthInventory["+ i +"].CrossBorder"));

			bandwidthInventory.add(bandwidthInventorySetType);
		}
		// The list is attached only after the loop ends, holding entries in index order from 0 to
		// length minus one.
		innerVpcDescribeBandwidthInventoryResponse.setBandwidthInventory(bandwidthInventory);
	 
	 	return innerVpcDescribeBandwidthInventoryResponse;
	}
}
