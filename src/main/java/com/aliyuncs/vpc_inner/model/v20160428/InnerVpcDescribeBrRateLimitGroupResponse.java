/*
 * Holds the parsed result of a rate-limit query: a request identifier and a list of RateLimit
 * records, with no count or paging fields. getInstance passes this object and the
 * UnmarshallerContext to the matching unmarshaller and returns its result. Fields are null until
 * set.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import java.util.List;
import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerVpcDescribeBrRateLimitGroupResponseUnmarshaller;

public class InnerVpcDescribeBrRateLimitGroupResponse extends AcsResponse {

	private String requestId;
	/**
	 * The list reference is kept as given and returned as is, so it is shared.
	 */
	private List<RateLimit> rateLimits;


	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public List<RateLimit> getRateLimits() {
		return rateLimits;
	}

	public void setRateLimits(List<RateLimit> rateLimits) {
		this.rateLimits = rateLimits;
	}

	/**
	 * One rate-limit entry mixing String identifiers with boxed Long numbers.
	 */
	public static class RateLimit {

		private String rateLimitId;
		private String brId;
		private String status;
		/**
		 * tunnelId, rx and tx are boxed Long values that stay null until set. Unboxing a null one
		 * throws NullPointerException.
		 */
		private Long tunnelId;
		/**
		 * rx and tx are set independently, and the class applies no rule or range linking them.
		 */
		private Long rx;
		private Long tx;

		public String getRateLimitId() {
			return this.rateLimitId;
		}

		public void setRateLimitId(String rateLimitId) {
			this.rateLimitId = rateLimitId;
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

		public Long getTunnelId() {
			return this.tunnelId;
		}

		public void setTunnelId(Long tunnelId) {
			this.tunnelId = tunnelId;
		}

		public Long getRx() {
			return this.rx;
		}

		public void setRx(Long rx) {
			this.rx = rx;
		}

		public Long getTx() {
			return this.tx;
		}

		public void setTx(Long tx) {
			this.tx = tx;
		}
	}

	/**
	 * Delegates to the static unmarshaller with this instance and the context.
	 */
	@Override
	public InnerVpcDescribeBrRateLimitGroupResponse getInstance(UnmarshallerContext context) {
		return InnerVpcDescribeBrRateLimitGroupResponseUnmarshaller.unmarshall(this, context);
	}

}
