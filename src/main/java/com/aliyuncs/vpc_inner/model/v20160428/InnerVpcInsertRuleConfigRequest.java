/*
 * Sends the InnerVpcInsertRuleConfig action of "Vpc-inner", version "2016-04-28". Each setter
 * stores its value and, when the value is non-null, also writes it as its own query parameter; the
 * two setters use different keys, so the order in which they are called does not matter.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import com.aliyuncs.RpcAcsRequest;

public class InnerVpcInsertRuleConfigRequest extends RpcAcsRequest<InnerVpcInsertRuleConfigResponse> {

	private String configDatas;
	private String requestInfos;

	public InnerVpcInsertRuleConfigRequest() {
		super("Vpc-inner", "2016-04-28", "InnerVpcInsertRuleConfig", "vpc", "innerAPI");
	}

	public String getConfigDatas() {
		return configDatas;
	}

	public void setConfigDatas(String configDatas) {
		this.configDatas = configDatas;
		// Null skips putQueryParameter, so this call changes the field but not the request's
		// parameters.
		if(configDatas != null){
			putQueryParameter("ConfigDatas", configDatas);
		}
	}

	public String getRequestInfos() {
		return requestInfos;
	}

	public void setRequestInfos(String requestInfos) {
		this.requestInfos = requestInfos;
		if(requestInfos != null){
			putQueryParameter("RequestInfos", requestInfos);
		}
	}

	@Override
	public Class<InnerVpcInsertRuleConfigResponse> getResponseClass() {
		return InnerVpcInsertRuleConfigResponse.class;
	}

}
