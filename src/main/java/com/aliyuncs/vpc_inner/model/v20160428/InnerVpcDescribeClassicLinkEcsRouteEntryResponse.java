/*
 * Holds the parsed result of a paged route-entry query: a request identifier, paging counters and
 * a list of ClassicLinkRouteEntry records. getInstance passes this object and the
 * UnmarshallerContext to the matching unmarshaller and returns its result. Fields are null until
 * set, and the list is shared by reference.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import java.util.List;
import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerVpcDescribeClassicLinkEcsRouteEntryResponseUnmarshaller;

public class InnerVpcDescribeClassicLinkEcsRouteEntryResponse extends AcsResponse {

	private String requestId;
	private Integer totalCount;
	/**
	 * Boxed Integer paging counters that are null until set. Unboxing them into int throws
	 * NullPointerException.
	 */
	private Integer pageNumber;
	private Integer pageSize;
	/**
	 * The setter keeps the caller's list and the getter returns the same object, so edits on
	 * either side are visible to both.
	 */
	private List<ClassicLinkRouteEntry> classicLinkRouteEntrys;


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

	public List<ClassicLinkRouteEntry> getClassicLinkRouteEntrys() {
		return classicLinkRouteEntrys;
	}

	public void setClassicLinkRouteEntrys(List<ClassicLinkRouteEntry> classicLinkRouteEntrys) {
		this.classicLinkRouteEntrys = classicLinkRouteEntrys;
	}

	/**
	 * One route entry. aliUid is a Long and every other member is a String.
	 */
	public static class ClassicLinkRouteEntry {

		/**
		 * The only numeric field in the entry. Unboxing a null aliUid into a long throws
		 * NullPointerException.
		 */
		private Long aliUid;
		private String classicLinkVpcId;
		private String tableInstanceId;
		private String ecsId;
		/**
		 * Kept as raw text. The class does not parse it or check that it is a valid block.
		 */
		private String destinationCidrBlock;
		private String nextHopId;
		/**
		 * The creation and modify times are unparsed Strings, so ordering by them compares text,
		 * not instants.
		 */
		private String creationTime;
		private String modifyTime;
		/**
		 * Status is free text. Compare it with equals, and guard against null first.
		 */
		private String status;

		public Long getAliUid() {
			return this.aliUid;
		}

		public void setAliUid(Long aliUid) {
			this.aliUid = aliUid;
		}

		public String getClassicLinkVpcId() {
			return this.classicLinkVpcId;
		}

		public void setClassicLinkVpcId(String classicLinkVpcId) {
			this.classicLinkVpcId = classicLinkVpcId;
		}

		public String getTableInstanceId() {
			return this.tableInstanceId;
		}

		public void setTableInstanceId(String tableInstanceId) {
			this.tableInstanceId = tableInstanceId;
		}

		public String getEcsId() {
			return this.ecsId;
		}

		public void setEcsId(String ecsId) {
			this.ecsId = ecsId;
		}

		public String getDestinationCidrBlock() {
			return this.destinationCidrBlock;
		}

		public void setDestinationCidrBlock(String destinationCidrBlock) {
			this.destinationCidrBlock = destinationCidrBlock;
		}

		public String getNextHopId() {
			return this.nextHopId;
		}

		public void setNextHopId(String nextHopId) {
			this.nextHopId = nextHopId;
		}

		public String getCreationTime() {
			return this.creationTime;
		}

		public void setCreationTime(String creationTime) {
			this.creationTime = creationTime;
		}

		public String getModifyTime() {
			return this.modifyTime;
		}

		public void setModifyTime(String modifyTime) {
			this.modifyTime = modifyTime;
		}

		public String getStatus() {
			return this.status;
		}

		public void setStatus(String status) {
			this.status = status;
		}
	}

	/**
	 * Returns the unmarshaller's result for this instance and the context without further checks.
	 */
	@Override
	public InnerVpcDescribeClassicLinkEcsRouteEntryResponse getInstance(UnmarshallerContext context) {
		return InnerVpcDescribeClassicLinkEcsRouteEntryResponseUnmarshaller.unmarshall(this, context);
	}

}
