/*
 * Holds the response to an access VPC app quota query: a request ID and four Integer values,
 * appRegisterCountQuota, addressPoolCountQuota, grantRulesCountQuotaPerApp and vpcMappingIpPerVpc.
 * Each stays null until its setter runs.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerVpcDescribeAccessVpcAppQuotasResponseUnmarshaller;

public class InnerVpcDescribeAccessVpcAppQuotasResponse extends AcsResponse {

	private String requestId;
	/**
	 * Each quota is an Integer wrapper that may be null, so check it before unboxing into an int.
	 * Nothing in this class compares these quotas with counts from any other response.
	 */
	private Integer appRegisterCountQuota;
	private Integer addressPoolCountQuota;
	private Integer grantRulesCountQuotaPerApp;
	private Integer vpcMappingIpPerVpc;


	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public Integer getAppRegisterCountQuota() {
		return appRegisterCountQuota;
	}

	public void setAppRegisterCountQuota(Integer appRegisterCountQuota) {
		this.appRegisterCountQuota = appRegisterCountQuota;
	}

	public Integer getAddressPoolCountQuota() {
		return addressPoolCountQuota;
	}

	public void setAddressPoolCountQuota(Integer addressPoolCountQuota) {
		this.addressPoolCountQuota = addressPoolCountQuota;
	}

	public Integer getGrantRulesCountQuotaPerApp() {
		return grantRulesCountQuotaPerApp;
	}

	public void setGrantRulesCountQuotaPerApp(Integer grantRulesCountQuotaPerApp) {
		this.grantRulesCountQuotaPerApp = grantRulesCountQuotaPerApp;
	}

	public Integer getVpcMappingIpPerVpc() {
		return vpcMappingIpPerVpc;
	}

	public void setVpcMappingIpPerVpc(Integer vpcMappingIpPerVpc) {
		this.vpcMappingIpPerVpc = vpcMappingIpPerVpc;
	}

	/**
	 * Hands this object and the context to the unmarshaller and returns the object it gives back.
	 */
	@Override
	public InnerVpcDescribeAccessVpcAppQuotasResponse getInstance(UnmarshallerContext context) {
		return InnerVpcDescribeAccessVpcAppQuotasResponseUnmarshaller.unmarshall(this, context);
	}

}
