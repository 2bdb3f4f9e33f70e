/*
 * Models one page of virtual router query results: a request ID, totalCount, pageNumber, pageSize
 * and a list of VRouter records. Each VRouter holds a region, VPC ID, name, description, router ID
 * and creation time as text, plus a list of route table IDs. Every member is a plain get and set
 * pair with no checks. getInstance passes this object and the context to the matching unmarshaller
 * and returns its result.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import java.util.List;
import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerVpcQueryVRouterResponseUnmarshaller;

public class InnerVpcQueryVRouterResponse extends AcsResponse {

	private String requestId;
	private Integer totalCount;
	private Integer pageNumber;
	private Integer pageSize;
	/**
	 * The field starts with a lowercase v, but its accessors are getVRouters and setVRouters, so
	 * java.beans introspection reports the property as "VRouters" because its first two letters
	 * are uppercase.
	 */
	private List<VRouter> vRouters;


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

	public List<VRouter> getVRouters() {
		return vRouters;
	}

	public void setVRouters(List<VRouter> vRouters) {
		this.vRouters = vRouters;
	}

	/**
	 * Static nested, so a router record can be created on its own.
	 */
	public static class VRouter {

		private String regionId;
		private String vpcId;
		private String vRouterName;
		private String description;
		private String vRouterId;
		/**
		 * creationTime is kept as a string, and no date parsing happens in this class.
		 */
		private String creationTime;
		/**
		 * routeTableIds is stored by reference and stays null when never set, so check it for null
		 * before iterating.
		 */
		private List<String> routeTableIds;

		public String getRegionId() {
			return this.regionId;
		}

		public void setRegionId(String regionId) {
			this.regionId = regionId;
		}

		public String getVpcId() {
			return this.vpcId;
		}

		public void setVpcId(String vpcId) {
			this.vpcId = vpcId;
		}

		public String getVRouterName() {
			return this.vRouterName;
		}

		public void setVRouterName(String vRouterName) {
			this.vRouterName = vRouterName;
		}

		public String getDescription() {
			return this.description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public String getVRouterId() {
			return this.vRouterId;
		}

		public void setVRouterId(String vRouterId) {
			this.vRouterId = vRouterId;
		}

		public String getCreationTime() {
			return this.creationTime;
		}

		public void setCreationTime(String creationTime) {
			this.creationTime = creationTime;
		}

		public List<String> getRouteTableIds() {
			return this.routeTableIds;
		}

		public void setRouteTableIds(List<String> routeTableIds) {
			this.routeTableIds = routeTableIds;
		}
	}

	/**
	 * Returns whatever InnerVpcQueryVRouterResponseUnmarshaller.unmarshall gives back for this
	 * instance and the context.
	 */
	@Override
	public InnerVpcQueryVRouterResponse getInstance(UnmarshallerContext context) {
		return InnerVpcQueryVRouterResponseUnmarshaller.unmarshall(this, context);
	}

}
