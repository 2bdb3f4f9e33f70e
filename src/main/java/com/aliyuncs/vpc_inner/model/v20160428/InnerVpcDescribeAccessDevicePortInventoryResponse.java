/*
 * Holds the response to an access device port inventory query: top-level status fields plus one
 * nested Data object. Data has a region, an acceessDeviceId and a status, together with two port
 * lists. PortSummaryInfo rows hold Integer count fields alongside tansMedia and interfaceType
 * strings. PortDetailInfo rows hold those same two strings plus a name and a state. Every field
 * starts null, and each getter returns exactly what its setter stored.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import java.util.List;
import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerVpcDescribeAccessDevicePortInventoryResponseUnmarshaller;

public class InnerVpcDescribeAccessDevicePortInventoryResponse extends AcsResponse {

	private String requestId;
	/**
	 * A Boolean wrapper, so it can be null. Unboxing it into a boolean then throws
	 * NullPointerException.
	 */
	private Boolean success;
	/**
	 * Stored as a String, so parse it before any numeric comparison.
	 */
	private String httpStatusCode;
	private String message;
	/**
	 * Stays null until setData runs, so check it before reaching into the nested port lists.
	 */
	private Data data;


	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public Boolean getSuccess() {
		return success;
	}

	public void setSuccess(Boolean success) {
		this.success = success;
	}

	public String getHttpStatusCode() {
		return httpStatusCode;
	}

	public void setHttpStatusCode(String httpStatusCode) {
		this.httpStatusCode = httpStatusCode;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	/**
	 * Static nested class, so it needs no enclosing response instance and can be built and filled
	 * on its own.
	 */
	public static class Data {

		private String regionId;
		private String acceessDeviceId;
		private String status;
		/**
		 * Both list getters return the stored reference itself, and both setters keep the caller's
		 * list without copying. Changes made through either reference therefore show up in this
		 * object, and either list may be null.
		 */
		private List<PortSummaryInfo> portSummary;
		private List<PortDetailInfo> portDetail;

		public String getRegionId() {
			return this.regionId;
		}

		public void setRegionId(String regionId) {
			this.regionId = regionId;
		}

		public String getAcceessDeviceId() {
			return this.acceessDeviceId;
		}

		public void setAcceessDeviceId(String acceessDeviceId) {
			this.acceessDeviceId = acceessDeviceId;
		}

		public String getStatus() {
			return this.status;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public List<PortSummaryInfo> getPortSummary() {
			return this.portSummary;
		}

		public void setPortSummary(List<PortSummaryInfo> portSummary) {
			this.portSummary = portSummary;
		}

		public List<PortDetailInfo> getPortDetail() {
			return this.portDetail;
		}

		public void setPortDetail(List<PortDetailInfo> portDetail) {
			this.portDetail = portDetail;
		}

		/**
		 * Every count here is an Integer wrapper, so a missing value reads as null, not 0.
		 * Arithmetic on these counts must first guard against null, because unboxing null throws
		 * NullPointerException.
		 */
		public static class PortSummaryInfo {

			private Integer availableCount;
			private Integer alloc;
			private Integer total;
			private Integer unknow;
			private Integer unuse;
			private Integer using;
			/**
			 * tansMedia and interfaceType also appear in PortDetailInfo under the same names.
			 * Nothing in this code links rows across the two lists.
			 */
			private String tansMedia;
			private String interfaceType;

			public Integer getAvailableCount() {
				return this.availableCount;
			}

			public void setAvailableCount(Integer availableCount) {
				this.availableCount = availableCount;
			}

			public Integer getAlloc() {
				return this.alloc;
			}

			public void setAlloc(Integer alloc) {
				this.alloc = alloc;
			}

			public Integer getTotal() {
				return this.total;
			}

			public void setTotal(Integer total) {
				this.total = total;
			}

			public Integer getUnknow() {
				return this.unknow;
			}

			public void setUnknow(Integer unknow) {
				this.unknow = unknow;
			}

			public Integer getUnuse() {
				return this.unuse;
			}

			public void setUnuse(Integer unuse) {
				this.unuse = unuse;
			}

			public Integer getUsing() {
				return this.using;
			}

			public void setUsing(Integer using) {
				this.using = using;
			}

			public String getTansMedia() {
				return this.tansMedia;
			}

			public void setTansMedia(String tansMedia) {
				this.tansMedia = tansMedia;
			}

			public String getInterfaceType() {
				return this.interfaceType;
			}

			public void setInterfaceType(String interfaceType) {
				this.interfaceType = interfaceType;
			}
		}

		/**
		 * Holds only strings, so reading it carries no unboxing risk. A null field just means its
		 * setter never ran.
		 */
		public static class PortDetailInfo {

			private String tansMedia;
			private String interfaceType;
			private String name;
			private String state;

			public String getTansMedia() {
				return this.tansMedia;
			}

			public void setTansMedia(String tansMedia) {
				this.tansMedia = tansMedia;
			}

			public String getInterfaceType() {
				return this.interfaceType;
			}

			public void setInterfaceType(String interfaceType) {
				this.interfaceType = interfaceType;
			}

			public String getName() {
				return this.name;
			}

			public void setName(String name) {
				this.name = name;
			}

			public String getState() {
				return this.state;
			}

			public void setState(String state) {
				this.state = state;
			}
		}
	}

	/**
	 * Delegates to the matching unmarshaller with this object and the context, and returns its
	 * result.
	 */
	@Override
	public InnerVpcDescribeAccessDevicePortInventoryResponse getInstance(UnmarshallerContext context) {
		return InnerVpcDescribeAccessDevicePortInventoryResponseUnmarshaller.unmarshall(this, context);
	}

}
