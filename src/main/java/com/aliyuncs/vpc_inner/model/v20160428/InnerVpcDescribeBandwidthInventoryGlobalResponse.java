/*
 * Holds the parsed result of a global bandwidth-inventory query: a request identifier, a total
 * count and a list of BandwidthInventoryModel records. getInstance passes this object and the
 * UnmarshallerContext to the matching unmarshaller and returns its result. Every field, including
 * the nested boxed numbers, is null until set, so callers must check before unboxing.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import java.util.List;
import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerVpcDescribeBandwidthInventoryGlobalResponseUnmarshaller;

public class InnerVpcDescribeBandwidthInventoryGlobalResponse extends AcsResponse {

	private String requestId;
	private Integer totalCount;
	/**
	 * The setter keeps the caller's list reference and the getter returns it, with no copying.
	 */
	private List<BandwidthInventoryModel> bandwidthInventory;


	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public Integer getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(Integer totalCount) {
		this.totalCount = totalCount;
	}

	public List<BandwidthInventoryModel> getBandwidthInventory() {
		return bandwidthInventory;
	}

	public void setBandwidthInventory(List<BandwidthInventoryModel> bandwidthInventory) {
		this.bandwidthInventory = bandwidthInventory;
	}

	/**
	 * One inventory row pairing a region with a remote region. It mixes Long, Float, Integer,
	 * String and Boolean fields, and none of them is checked.
	 */
	public static class BandwidthInventoryModel {

		/**
		 * The field is named iD and its accessors getID and setID, so field-name and accessor-name
		 * lookups use different spellings.
		 */
		private Long iD;
		private String regionNo;
		private String remoteRegionNo;
		/**
		 * A boxed Float here, whereas the non-global inventory response holds saleRatio as a
		 * String. Float keeps about seven significant decimal digits, and unboxing a null value
		 * throws NullPointerException.
		 */
		private Float saleRatio;
		/**
		 * The three bandwidth figures are independent boxed Integers, capped at 2147483647. The
		 * class never checks that the free figure is at most the logical total, nor derives one
		 * from another.
		 */
		private Integer phyTotalBandwidthInMbps;
		private Integer logicalTotalBandwidthInMbps;
		/**
		 * The name freeLogicalBandwidthInMpbs is used as is by the field and both accessors, so
		 * any reference must match it exactly.
		 */
		private Integer freeLogicalBandwidthInMpbs;
		private String status;
		/**
		 * The modify and create times are kept as unparsed Strings, so comparing them compares
		 * text.
		 */
		private String gmtModifyTime;
		private String gmtCreateTime;
		private String note;
		/**
		 * A Boolean with three states: true, false and null. A bare if (getCrossBorder()) throws
		 * NullPointerException when it is null, so use Boolean.TRUE.equals(...) to treat null as
		 * false.
		 */
		private Boolean crossBorder;

		public Long getID() {
			return this.iD;
		}

		public void setID(Long iD) {
			this.iD = iD;
		}

		public String getRegionNo() {
			return this.regionNo;
		}

		public void setRegionNo(String regionNo) {
			this.regionNo = regionNo;
		}

		public String getRemoteRegionNo() {
			return this.remoteRegionNo;
		}

		public void setRemoteRegionNo(String remoteRegionNo) {
			this.remoteRegionNo = remoteRegionNo;
		}

		public Float getSaleRatio() {
			return this.saleRatio;
		}

		public void setSaleRatio(Float saleRatio) {
			this.saleRatio = saleRatio;
		}

		public Integer getPhyTotalBandwidthInMbps() {
			return this.phyTotalBandwidthInMbps;
		}

		public void setPhyTotalBandwidthInMbps(Integer phyTotalBandwidthInMbps) {
			this.phyTotalBandwidthInMbps = phyTotalBandwidthInMbps;
		}

		public Integer getLogicalTotalBandwidthInMbps() {
			return this.logicalTotalBandwidthInMbps;
		}

		public void setLogicalTotalBandwidthInMbps(Integer logicalTotalBandwidthInMbps) {
			this.logicalTotalBandwidthInMbps = logicalTotalBandwidthInMbps;
		}

		public Integer getFreeLogicalBandwidthInMpbs() {
			return this.freeLogicalBandwidthInMpbs;
		}

		public void setFreeLogicalBandwidthInMpbs(Integer freeLogicalBandwidthInMpbs) {
			this.freeLogicalBandwidthInMpbs = freeLogicalBandwidthInMpbs;
		}

		public String getStatus() {
			return this.status;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public String getGmtModifyTime() {
			return this.gmtModifyTime;
		}

		public void setGmtModifyTime(String gmtModifyTime) {
			this.gmtModifyTime = gmtModifyTime;
		}

		public String getGmtCreateTime() {
			return this.gmtCreateTime;
		}

		public void setGmtCreateTime(String gmtCreateTime) {
			this.gmtCreateTime = gmtCreateTime;
		}

		public String getNote() {
			return this.note;
		}

		public void setNote(String note) {
			this.note = note;
		}

		public Boolean getCrossBorder() {
			return this.crossBorder;
		}

		public void setCrossBorder(Boolean crossBorder) {
			this.crossBorder = crossBorder;
		}
	}

	/**
	 * Passes this instance and the context to the unmarshaller and returns its result unchanged.
	 */
	@Override
	public InnerVpcDescribeBandwidthInventoryGlobalResponse getInstance(UnmarshallerContext context) {
		return InnerVpcDescribeBandwidthInventoryGlobalResponseUnmarshaller.unmarshall(this, context);
	}

}
