/*
 * Holds the result of a network quota lookup: a request id plus a list of Quotas entries, each
 * three strings. Accessors store and return values unchanged, and getInstance hands this object
 * and a parsing context to its unmarshaller and returns the result.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import java.util.List;
import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerVpcDescribeNetworkQuotasResponseUnmarshaller;

public class InnerVpcDescribeNetworkQuotasResponse extends AcsResponse {

	private String requestId;
	private List<Quotas> data;


	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public List<Quotas> getData() {
		return data;
	}

	public void setData(List<Quotas> data) {
		this.data = data;
	}

	public static class Quotas {

		private String product;
		/**
		 * Kept as a String, not a number, so any numeric comparison needs parsing first, and a
		 * non-numeric value only fails at that point.
		 */
		private String quota;
		private String productAction;

		public String getProduct() {
			return this.product;
		}

		public void setProduct(String product) {
			this.product = product;
		}

		public String getQuota() {
			return this.quota;
		}

		public void setQuota(String quota) {
			this.quota = quota;
		}

		public String getProductAction() {
			return this.productAction;
		}

		public void setProductAction(String productAction) {
			this.productAction = productAction;
		}
	}

	@Override
	public InnerVpcDescribeNetworkQuotasResponse getInstance(UnmarshallerContext context) {
		return InnerVpcDescribeNetworkQuotasResponseUnmarshaller.unmarshall(this, context);
	}

}
