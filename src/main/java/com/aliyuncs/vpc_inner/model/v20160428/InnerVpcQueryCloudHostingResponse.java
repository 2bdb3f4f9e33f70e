/*
 * Models a query response made of a request id and a list of order records, each record being a
 * CloudHostingOrder with nineteen string fields. The list and every record field read null until
 * their setters run, and nothing here converts, validates or links the values. getInstance hands
 * this object and the context to the matching unmarshaller and returns its result, so callers walk
 * getCloudHostingOrders and read each record through its getters.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import java.util.List;
import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerVpcQueryCloudHostingResponseUnmarshaller;

public class InnerVpcQueryCloudHostingResponse extends AcsResponse {

	private String requestId;
	/**
	 * Holds whatever List reference was last passed to the setter, null if none; the class neither
	 * creates nor copies it.
	 */
	private List<CloudHostingOrder> cloudHostingOrders;


	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	/**
	 * Returns the stored list itself, so adding or removing elements through it changes this
	 * response's contents; a null result means the list was never set, so check before iterating.
	 */
	public List<CloudHostingOrder> getCloudHostingOrders() {
		return cloudHostingOrders;
	}

	/**
	 * Stores the caller's list reference as is, so later changes the caller makes to that list
	 * show through getCloudHostingOrders; passing null clears it.
	 */
	public void setCloudHostingOrders(List<CloudHostingOrder> cloudHostingOrders) {
		this.cloudHostingOrders = cloudHostingOrders;
	}

	/**
	 * Static nested record type, so it can be built without an enclosing response. Every one of
	 * its nineteen fields is a String, including the timestamps and count-like values such as
	 * cabinetNum, bandwidth and contractNum, so nothing here parses them; callers converting to
	 * numbers or dates must handle null and badly formed text themselves.
	 */
	public static class CloudHostingOrder {

		/**
		 * Both timestamps are raw strings; sorting orders by them needs parsing first, because
		 * string order matches time order only when every value has the same fixed-width format.
		 */
		private String gmtCreate;
		private String gmtModified;
		/**
		 * Kept as a String, so an identifier that looks numeric is compared with equals on the
		 * text, not as a number.
		 */
		private String aliUid;
		private String bid;
		private String instanceId;
		private String status;
		private String regionNo;
		private String supplier;
		/**
		 * Free text as stored; no unit or range is enforced here.
		 */
		private String powerSpec;
		private String exceedElectricity;
		private String cabinetNum;
		/**
		 * Stored as text, so a value such as 100 must go through Integer.parseInt before any
		 * arithmetic, and that call throws NumberFormatException on null or non-numeric input.
		 */
		private String bandwidth;
		private String dedicatedLineNum;
		private String contractConfigure;
		private String contractNum;
		private String name;
		private String bizStatus;
		/**
		 * A separate field from dedicatedLineNum with its own getter and setter; setting one
		 * leaves the other unchanged.
		 */
		private String dedicatedLineNum1;
		private String description;

		public String getGmtCreate() {
			return this.gmtCreate;
		}

		public void setGmtCreate(String gmtCreate) {
			this.gmtCreate = gmtCreate;
		}

		public String getGmtModified() {
			return this.gmtModified;
		}

		public void setGmtModified(String gmtModified) {
			this.gmtModified = gmtModified;
		}

		public String getAliUid() {
			return this.aliUid;
		}

		public void setAliUid(String aliUid) {
			this.aliUid = aliUid;
		}

		public String getBid() {
			return this.bid;
		}

		public void setBid(String bid) {
			this.bid = bid;
		}

		public String getInstanceId() {
			return this.instanceId;
		}

		public void setInstanceId(String instanceId) {
			this.instanceId = instanceId;
		}

		public String getStatus() {
			return this.status;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public String getRegionNo() {
			return this.regionNo;
		}

		public void setRegionNo(String regionNo) {
			this.regionNo = regionNo;
		}

		public String getSupplier() {
			return this.supplier;
		}

		public void setSupplier(String supplier) {
			this.supplier = supplier;
		}

		public String getPowerSpec() {
			return this.powerSpec;
		}

		public void setPowerSpec(String powerSpec) {
			this.powerSpec = powerSpec;
		}

		public String getExceedElectricity() {
			return this.exceedElectricity;
		}

		public void setExceedElectricity(String exceedElectricity) {
			this.exceedElectricity = exceedElectricity;
		}

		public String getCabinetNum() {
			return this.cabinetNum;
		}

		public void setCabinetNum(String cabinetNum) {
			this.cabinetNum = cabinetNum;
		}

		public String getBandwidth() {
			return this.bandwidth;
		}

		public void setBandwidth(String bandwidth) {
			this.bandwidth = bandwidth;
		}

		public String getDedicatedLineNum() {
			return this.dedicatedLineNum;
		}

		public void setDedicatedLineNum(String dedicatedLineNum) {
			this.dedicatedLineNum = dedicatedLineNum;
		}

		public String getContractConfigure() {
			return this.contractConfigure;
		}

		public void setContractConfigure(String contractConfigure) {
			this.contractConfigure = contractConfigure;
		}

		public String getContractNum() {
			return this.contractNum;
		}

		public void setContractNum(String contractNum) {
			this.contractNum = contractNum;
		}

		public String getName() {
			return this.name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getBizStatus() {
			return this.bizStatus;
		}

		public void setBizStatus(String bizStatus) {
			this.bizStatus = bizStatus;
		}

		public String getDedicatedLineNum1() {
			return this.dedicatedLineNum1;
		}

		public void setDedicatedLineNum1(String dedicatedLineNum1) {
			this.dedicatedLineNum1 = dedicatedLineNum1;
		}

		public String getDescription() {
			return this.description;
		}

		public void setDescription(String description) {
			this.description = description;
		}
	}

	@Override
	public InnerVpcQueryCloudHostingResponse getInstance(UnmarshallerContext context) {
		// This object is handed to the unmarshaller, and the narrowed return type lets callers
		// reach the order list without casting.
		return InnerVpcQueryCloudHostingResponseUnmarshaller.unmarshall(this, context);
	}

}
