/*
 * Paged response listing IPv6 translators. The totalCount, pageNumber and pageSize fields describe
 * the page, and ipv6Translators holds IPv6Translator entries with an id, create and end times as
 * Longs, a name and an allocated address string. All fields are null until set, and getInstance
 * delegates to the unmarshaller.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import java.util.List;
import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerDescribeIPv6TranslatorsResponseUnmarshaller;

public class InnerDescribeIPv6TranslatorsResponse extends AcsResponse {

	private String requestId;
	/**
	 * The paging fields are boxed Integers stored without checks, so a caller cannot assume the
	 * list length equals pageSize.
	 */
	private Integer totalCount;
	private Integer pageNumber;
	private Integer pageSize;
	private List<IPv6Translator> ipv6Translators;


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
	 * Hands out the stored list reference, not a copy; edits through it change this response.
	 */
	public List<IPv6Translator> getIpv6Translators() {
		return ipv6Translators;
	}

	public void setIpv6Translators(List<IPv6Translator> ipv6Translators) {
		this.ipv6Translators = ipv6Translators;
	}

	public static class IPv6Translator {

		private String ipv6TranslatorId;
		/**
		 * createTime and endTime are separate boxed Longs; nothing here requires endTime to be at
		 * or after createTime, and unboxing either while it is null throws NullPointerException.
		 */
		private Long createTime;
		private Long endTime;
		private String name;
		/**
		 * The allocated address is kept as text and is not parsed.
		 */
		private String allocateIpv6Addr;

		public String getIpv6TranslatorId() {
			return this.ipv6TranslatorId;
		}

		public void setIpv6TranslatorId(String ipv6TranslatorId) {
			this.ipv6TranslatorId = ipv6TranslatorId;
		}

		public Long getCreateTime() {
			return this.createTime;
		}

		public void setCreateTime(Long createTime) {
			this.createTime = createTime;
		}

		public Long getEndTime() {
			return this.endTime;
		}

		public void setEndTime(Long endTime) {
			this.endTime = endTime;
		}

		public String getName() {
			return this.name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getAllocateIpv6Addr() {
			return this.allocateIpv6Addr;
		}

		public void setAllocateIpv6Addr(String allocateIpv6Addr) {
			this.allocateIpv6Addr = allocateIpv6Addr;
		}
	}

	/**
	 * Delegates to the static unmarshaller with this object and the context and returns its
	 * result.
	 */
	@Override
	public InnerDescribeIPv6TranslatorsResponse getInstance(UnmarshallerContext context) {
		return InnerDescribeIPv6TranslatorsResponseUnmarshaller.unmarshall(this, context);
	}

}
