/*
 * Carries the paged result of listing SSL-VPN client certificates: a request id, paging counters
 * and a list of certificate entries. The fields only hold what their setters receive. getInstance
 * passes this object and an UnmarshallerContext to InnerListSslVpnClientCertsResponseUnmarshaller
 * and returns the result.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import java.util.List;
import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerListSslVpnClientCertsResponseUnmarshaller;

public class InnerListSslVpnClientCertsResponse extends AcsResponse {

	private String requestId;
	/**
	 * totalCount, pageNumber and pageSize are boxed and null until set. No relation among them, or
	 * to the list size, is checked here.
	 */
	private Integer totalCount;
	private Integer pageNumber;
	private Integer pageSize;
	/**
	 * Kept by reference and null until set, so callers iterating it must guard against null.
	 */
	private List<SslVpnClientCertKey> sslVpnClientCertKeys;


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

	public List<SslVpnClientCertKey> getSslVpnClientCertKeys() {
		return sslVpnClientCertKeys;
	}

	public void setSslVpnClientCertKeys(List<SslVpnClientCertKey> sslVpnClientCertKeys) {
		this.sslVpnClientCertKeys = sslVpnClientCertKeys;
	}

	/**
	 * A static nested type with seven flat fields and no nested list.
	 */
	public static class SslVpnClientCertKey {

		private String regionId;
		private String sslVpnClientCertId;
		private String name;
		private String sslVpnServerId;
		/**
		 * createTime and endTime are Longs that can be null. Nothing here checks that endTime is
		 * not before createTime.
		 */
		private Long createTime;
		private Long endTime;
		private String status;

		public String getRegionId() {
			return this.regionId;
		}

		public void setRegionId(String regionId) {
			this.regionId = regionId;
		}

		public String getSslVpnClientCertId() {
			return this.sslVpnClientCertId;
		}

		public void setSslVpnClientCertId(String sslVpnClientCertId) {
			this.sslVpnClientCertId = sslVpnClientCertId;
		}

		public String getName() {
			return this.name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getSslVpnServerId() {
			return this.sslVpnServerId;
		}

		public void setSslVpnServerId(String sslVpnServerId) {
			this.sslVpnServerId = sslVpnServerId;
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

		public String getStatus() {
			return this.status;
		}

		public void setStatus(String status) {
			this.status = status;
		}
	}

	/**
	 * The covariant return type spares callers a cast. This instance is what the unmarshaller
	 * receives.
	 */
	@Override
	public InnerListSslVpnClientCertsResponse getInstance(UnmarshallerContext context) {
		return InnerListSslVpnClientCertsResponseUnmarshaller.unmarshall(this, context);
	}

}
