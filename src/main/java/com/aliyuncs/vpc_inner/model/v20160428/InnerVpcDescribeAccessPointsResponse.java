/*
 * Holds one page of an access point listing. It carries a request ID, a success flag, an HTTP
 * status code and a message, the Integer values page, pageSize and totalCount, and a list of
 * AccessPoint records. Each AccessPoint is a flat string holder. All fields stay null until set,
 * and each getter returns its stored value unchanged.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import java.util.List;
import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerVpcDescribeAccessPointsResponseUnmarshaller;

public class InnerVpcDescribeAccessPointsResponse extends AcsResponse {

	private String requestId;
	/**
	 * A Boolean wrapper that may be null. Unboxing null into a boolean throws
	 * NullPointerException.
	 */
	private Boolean success;
	/**
	 * Kept as a String, so parse it before any numeric check.
	 */
	private String httpStatusCode;
	private String message;
	/**
	 * page, pageSize and totalCount are independent Integer wrappers. Nothing here ties them to
	 * the size of accessPoints, and each may be null.
	 */
	private Integer page;
	private Integer pageSize;
	private Integer totalCount;
	/**
	 * The getter returns the stored list itself, and the setter keeps the caller's list without
	 * copying. Edits through either reference change this object, and the list is null until set.
	 */
	private List<AccessPoint> accessPoints;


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

	public Integer getPage() {
		return page;
	}

	public void setPage(Integer page) {
		this.page = page;
	}

	public Integer getPageSize() {
		return pageSize;
	}

	public void setPageSize(Integer pageSize) {
		this.pageSize = pageSize;
	}

	public Integer getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(Integer totalCount) {
		this.totalCount = totalCount;
	}

	public List<AccessPoint> getAccessPoints() {
		return accessPoints;
	}

	public void setAccessPoints(List<AccessPoint> accessPoints) {
		this.accessPoints = accessPoints;
	}

	/**
	 * Static nested holder whose twelve fields are all Strings. Reading them never unboxes, and a
	 * null simply means the setter never ran.
	 */
	public static class AccessPoint {

		private String instanceId;
		private String accessPointId;
		private String status;
		private String location;
		private String regionNo;
		private String name;
		private String description;
		private String attachedRegionNo;
		private String hostOperator;
		private String type;
		/**
		 * gmtCreate and gmtModified are raw strings. Nothing here parses them into dates, so
		 * callers must do that.
		 */
		private String gmtCreate;
		private String gmtModified;

		public String getInstanceId() {
			return this.instanceId;
		}

		public void setInstanceId(String instanceId) {
			this.instanceId = instanceId;
		}

		public String getAccessPointId() {
			return this.accessPointId;
		}

		public void setAccessPointId(String accessPointId) {
			this.accessPointId = accessPointId;
		}

		public String getStatus() {
			return this.status;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public String getLocation() {
			return this.location;
		}

		public void setLocation(String location) {
			this.location = location;
		}

		public String getRegionNo() {
			return this.regionNo;
		}

		public void setRegionNo(String regionNo) {
			this.regionNo = regionNo;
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

		public String getAttachedRegionNo() {
			return this.attachedRegionNo;
		}

		public void setAttachedRegionNo(String attachedRegionNo) {
			this.attachedRegionNo = attachedRegionNo;
		}

		public String getHostOperator() {
			return this.hostOperator;
		}

		public void setHostOperator(String hostOperator) {
			this.hostOperator = hostOperator;
		}

		public String getType() {
			return this.type;
		}

		public void setType(String type) {
			this.type = type;
		}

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
	}

	/**
	 * Delegates to the matching unmarshaller with this instance and the context, and returns its
	 * result.
	 */
	@Override
	public InnerVpcDescribeAccessPointsResponse getInstance(UnmarshallerContext context) {
		return InnerVpcDescribeAccessPointsResponseUnmarshaller.unmarshall(this, context);
	}

}
