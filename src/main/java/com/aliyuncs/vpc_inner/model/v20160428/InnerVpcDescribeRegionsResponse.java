/*
 * Holds a region listing: a request id, code, message and desc strings, and a list of
 * RegionListsItem beans with ten string fields each. Accessors store and return values unchanged
 * with no validation, so every field stays null until set. getInstance passes this object and a
 * parsing context to the matching unmarshaller and returns its result.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import java.util.List;
import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerVpcDescribeRegionsResponseUnmarshaller;

public class InnerVpcDescribeRegionsResponse extends AcsResponse {

	private String requestId;
	/**
	 * code, message and desc are independent strings; nothing here checks them against each other
	 * or against whether regionLists is empty or null.
	 */
	private String code;
	private String message;
	private String desc;
	private List<RegionListsItem> regionLists;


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

	public List<RegionListsItem> getRegionLists() {
		return regionLists;
	}

	public void setRegionLists(List<RegionListsItem> regionLists) {
		this.regionLists = regionLists;
	}

	public static class RegionListsItem {

		private String name;
		private String enName;
		private String no;
		private String description;
		private String alias;
		private String status;
		/**
		 * Held as its own string; nothing here links it to another item's field, so any matching
		 * between items is left to the caller.
		 */
		private String attachRegionNo;
		/**
		 * Kept as text rather than a Boolean, so any true or false reading of it depends on the
		 * caller's own parsing.
		 */
		private String internalUse;
		/**
		 * A single string; nothing here splits it into parts.
		 */
		private String supportProduct;
		private String commonApiAk;

		public String getName() {
			return this.name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getEnName() {
			return this.enName;
		}

		public void setEnName(String enName) {
			this.enName = enName;
		}

		public String getNo() {
			return this.no;
		}

		public void setNo(String no) {
			this.no = no;
		}

		public String getDescription() {
			return this.description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public String getAlias() {
			return this.alias;
		}

		public void setAlias(String alias) {
			this.alias = alias;
		}

		public String getStatus() {
			return this.status;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public String getAttachRegionNo() {
			return this.attachRegionNo;
		}

		public void setAttachRegionNo(String attachRegionNo) {
			this.attachRegionNo = attachRegionNo;
		}

		public String getInternalUse() {
			return this.internalUse;
		}

		public void setInternalUse(String internalUse) {
			this.internalUse = internalUse;
		}

		public String getSupportProduct() {
			return this.supportProduct;
		}

		public void setSupportProduct(String supportProduct) {
			this.supportProduct = supportProduct;
		}

		public String getCommonApiAk() {
			return this.commonApiAk;
		}

		public void setCommonApiAk(String commonApiAk) {
			this.commonApiAk = commonApiAk;
		}
	}

	@Override
	public InnerVpcDescribeRegionsResponse getInstance(UnmarshallerContext context) {
		return InnerVpcDescribeRegionsResponseUnmarshaller.unmarshall(this, context);
	}

}
