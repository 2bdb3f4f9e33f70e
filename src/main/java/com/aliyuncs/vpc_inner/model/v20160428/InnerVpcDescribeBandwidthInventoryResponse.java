/*
 * Holds the parsed result of a bandwidth-inventory query: a request identifier, code, message and
 * desc strings, and a list of BandwidthInventorySetType rows, with no paging fields. getInstance
 * hands this object and the UnmarshallerContext to the matching unmarshaller and returns its
 * result. Each field is set on its own and is null until then.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import java.util.List;
import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerVpcDescribeBandwidthInventoryResponseUnmarshaller;

public class InnerVpcDescribeBandwidthInventoryResponse extends AcsResponse {

	private String requestId;
	/**
	 * code, message and desc are independent Strings. Nothing here links them or reads them to
	 * decide success, so callers must inspect them themselves.
	 */
	private String code;
	private String message;
	private String desc;
	/**
	 * The list is held by reference and returned as the same object, so mutations are shared with
	 * whoever supplied it.
	 */
	private List<BandwidthInventorySetType> bandwidthInventory;


	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public List<BandwidthInventorySetType> getBandwidthInventory() {
		return bandwidthInventory;
	}

	public void setBandwidthInventory(List<BandwidthInventorySetType> bandwidthInventory) {
		this.bandwidthInventory = bandwidthInventory;
	}

	/**
	 * One inventory row. Unlike the global model it has no ID field but adds a used-bandwidth
	 * figure, and its saleRatio is a String.
	 */
	public static class BandwidthInventorySetType {

		private String regionNo;
		private String remoteRegionNo;
		/**
		 * Kept as text, so a ratio needs parsing before any arithmetic. The parse throws
		 * NumberFormatException on non-numeric text and NullPointerException on null.
		 */
		private String saleRatio;
		private Integer phyTotalBandwidthInMbps;
		private Integer logicalTotalBandwidthInMbps;
		/**
		 * Logical total, used and free are each set on their own. The class never computes free as
		 * logical minus used, so logical 1000 with used 300 does not make the free value 700
		 * unless 700 is set directly.
		 */
		private Integer usedLogicalBandwidthInMbps;
		/**
		 * The name freeLogicalBandwidthInMpbs is used as is by the field and both accessors, so
		 * references must match it exactly.
		 */
		private Integer freeLogicalBandwidthInMpbs;
		private String status;
		private String note;
		/**
		 * Both timestamps are raw Strings with no parsing or ordering check between create and
		 * modify.
		 */
		private String gmtModifyTime;
		private String gmtCreateTime;
		/**
		 * A Boolean that may be true, false or null. Unboxing null in a condition throws, so
		 * compare with Boolean.TRUE.equals when null should count as false.
		 */
		private Boolean crossBorder;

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

		public String getSaleRatio() {
			return this.saleRatio;
		}

		public void setSaleRatio(String saleRatio) {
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

		public Integer getUsedLogicalBandwidthInMbps() {
			return this.usedLogicalBandwidthInMbps;
		}

		public void setUsedLogicalBandwidthInMbps(Integer usedLogicalBandwidthInMbps) {
			this.usedLogicalBandwidthInMbps = usedLogicalBandwidthInMbps;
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

		public String getNote() {
			return this.note;
		}

		public void setNote(String note) {
			this.note = note;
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

		public Boolean getCrossBorder() {
			return this.crossBorder;
		}

		public void setCrossBorder(Boolean crossBorder) {
			this.crossBorder = crossBorder;
		}
	}

	/**
	 * Hands this instance and the context to the static unmarshaller and returns its result
	 * without checks.
	 */
	@Override
	public InnerVpcDescribeBandwidthInventoryResponse getInstance(UnmarshallerContext context) {
		return InnerVpcDescribeBandwidthInventoryResponseUnmarshaller.unmarshall(this, context);
	}

}
