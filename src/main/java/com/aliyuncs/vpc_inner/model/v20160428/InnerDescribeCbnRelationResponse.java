/*
 * Paged response listing Cbn relations. totalCount, pageNumber and pageSize describe the page, and
 * cbnRelations holds the entries, each with an instance id, a numeric owner id and a creation
 * time. All fields start as null, and getInstance defers to the matching unmarshaller.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import java.util.List;
import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerDescribeCbnRelationResponseUnmarshaller;

public class InnerDescribeCbnRelationResponse extends AcsResponse {

	private String requestId;
	/**
	 * The paging counters are boxed Integers, null until set; the code does not check them against
	 * each other or against the list length.
	 */
	private Integer totalCount;
	private Integer pageNumber;
	private Integer pageSize;
	private List<CbnRelation> cbnRelations;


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

	/**
	 * The getter exposes the stored list directly, so a caller that modifies it modifies this
	 * response.
	 */
	public List<CbnRelation> getCbnRelations() {
		return cbnRelations;
	}

	public void setCbnRelations(List<CbnRelation> cbnRelations) {
		this.cbnRelations = cbnRelations;
	}

	public static class CbnRelation {

		private String cbnInstanceId;
		/**
		 * The owner id is a boxed Long, while the instance id is a String; unboxing an unset owner
		 * id throws NullPointerException.
		 */
		private Long cbnOwnerId;
		/**
		 * The creation time is plain text and is not parsed or checked here.
		 */
		private String creationTime;

		public String getCbnInstanceId() {
			return this.cbnInstanceId;
		}

		public void setCbnInstanceId(String cbnInstanceId) {
			this.cbnInstanceId = cbnInstanceId;
		}

		public Long getCbnOwnerId() {
			return this.cbnOwnerId;
		}

		public void setCbnOwnerId(Long cbnOwnerId) {
			this.cbnOwnerId = cbnOwnerId;
		}

		public String getCreationTime() {
			return this.creationTime;
		}

		public void setCreationTime(String creationTime) {
			this.creationTime = creationTime;
		}
	}

	/**
	 * Returns whatever the static unmarshaller produces from this object and the context.
	 */
	@Override
	public InnerDescribeCbnRelationResponse getInstance(UnmarshallerContext context) {
		return InnerDescribeCbnRelationResponseUnmarshaller.unmarshall(this, context);
	}

}
