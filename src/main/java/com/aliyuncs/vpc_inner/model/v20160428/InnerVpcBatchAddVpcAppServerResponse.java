/*
 * Carries the outcome of a batch add with the same fields as
 * InnerVpcBatchAddNotVpcAppServerResponse: a request id, total count, page number, page size and a
 * list of FailServer entries, each a server info string and a reason. getInstance passes this
 * object and the UnmarshallerContext to its unmarshaller and returns that result.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import java.util.List;
import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerVpcBatchAddVpcAppServerResponseUnmarshaller;

public class InnerVpcBatchAddVpcAppServerResponse extends AcsResponse {

	private String requestId;
	private Integer totalCount;
	private Integer pageNumber;
	private Integer pageSize;
	private List<FailServer> failServers;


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

	public List<FailServer> getFailServers() {
		return failServers;
	}

	/**
	 * Keeps the caller's list reference; null stays null.
	 */
	public void setFailServers(List<FailServer> failServers) {
		this.failServers = failServers;
	}

	/**
	 * Its own nested type, so it is not interchangeable with the FailServer of the other batch-add
	 * response despite having the same fields.
	 */
	public static class FailServer {

		private String serverInfo;
		private String reason;

		public String getServerInfo() {
			return this.serverInfo;
		}

		public void setServerInfo(String serverInfo) {
			this.serverInfo = serverInfo;
		}

		public String getReason() {
			return this.reason;
		}

		public void setReason(String reason) {
			this.reason = reason;
		}
	}

	@Override
	public InnerVpcBatchAddVpcAppServerResponse getInstance(UnmarshallerContext context) {
		return InnerVpcBatchAddVpcAppServerResponseUnmarshaller.unmarshall(this, context);
	}

}
