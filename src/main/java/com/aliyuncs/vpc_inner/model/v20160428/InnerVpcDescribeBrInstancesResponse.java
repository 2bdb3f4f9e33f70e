/*
 * Holds the parsed result of a paged query for Br entries: a request identifier, paging counters
 * and a list of Br records. Each Br in turn carries a list of RouteTable records, so the data
 * nests two levels deep. getInstance passes this object and the UnmarshallerContext to the
 * matching unmarshaller and returns its result. Every field and list is null until set, so each
 * level needs a null check before iteration.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import java.util.List;
import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerVpcDescribeBrInstancesResponseUnmarshaller;

public class InnerVpcDescribeBrInstancesResponse extends AcsResponse {

	private String requestId;
	private Integer totalCount;
	/**
	 * Boxed paging counters that are null until set. Unboxing them into int throws
	 * NullPointerException.
	 */
	private Integer pageNumber;
	private Integer pageSize;
	/**
	 * Stored and returned by reference with no copy, so the caller and this object share one list.
	 */
	private List<Br> brs;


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

	public Integer getPageNumber() {
		return pageNumber;
	}

	public void setPageNumber(Integer pageNumber) {
		this.pageNumber = pageNumber;
	}

	public Integer getPageSize() {
		return pageSize;
	}

	public void setPageSize(Integer pageSize) {
		this.pageSize = pageSize;
	}

	public List<Br> getBrs() {
		return brs;
	}

	public void setBrs(List<Br> brs) {
		this.brs = brs;
	}

	/**
	 * One Br entry whose members are Strings plus a nested list of route tables. No field is
	 * validated or parsed.
	 */
	public static class Br {

		private String regionId;
		private String name;
		private String description;
		private String brId;
		private String status;
		private String vgwVip;
		/**
		 * The creation and modified times are unparsed Strings, so ordering them compares text.
		 */
		private String creationTime;
		private String modifiedTime;
		/**
		 * Null until setRouteTables runs. Iterating getRouteTables() without a null check throws
		 * NullPointerException, even when the outer brs list is present.
		 */
		private List<RouteTable> routeTables;

		public String getRegionId() {
			return this.regionId;
		}

		public void setRegionId(String regionId) {
			this.regionId = regionId;
		}

		public String getName() {
			return this.name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getDescription() {
			return this.description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public String getBrId() {
			return this.brId;
		}

		public void setBrId(String brId) {
			this.brId = brId;
		}

		public String getStatus() {
			return this.status;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public String getVgwVip() {
			return this.vgwVip;
		}

		public void setVgwVip(String vgwVip) {
			this.vgwVip = vgwVip;
		}

		public String getCreationTime() {
			return this.creationTime;
		}

		public void setCreationTime(String creationTime) {
			this.creationTime = creationTime;
		}

		public String getModifiedTime() {
			return this.modifiedTime;
		}

		public void setModifiedTime(String modifiedTime) {
			this.modifiedTime = modifiedTime;
		}

		public List<RouteTable> getRouteTables() {
			return this.routeTables;
		}

		public void setRouteTables(List<RouteTable> routeTables) {
			this.routeTables = routeTables;
		}

		/**
		 * Nested inside Br but static, so a RouteTable holds no reference back to its owning Br.
		 * Code that needs the owner must keep the pairing itself.
		 */
		public static class RouteTable {

			private String routerInstanceId;
			private String routerType;

			public String getRouterInstanceId() {
				return this.routerInstanceId;
			}

			public void setRouterInstanceId(String routerInstanceId) {
				this.routerInstanceId = routerInstanceId;
			}

			public String getRouterType() {
				return this.routerType;
			}

			public void setRouterType(String routerType) {
				this.routerType = routerType;
			}
		}
	}

	/**
	 * Passes this instance and the context to the unmarshaller and returns its result.
	 */
	@Override
	public InnerVpcDescribeBrInstancesResponse getInstance(UnmarshallerContext context) {
		return InnerVpcDescribeBrInstancesResponseUnmarshaller.unmarshall(this, context);
	}

}
