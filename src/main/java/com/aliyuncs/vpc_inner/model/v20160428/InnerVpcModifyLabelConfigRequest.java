/*
 * Sends the InnerVpcModifyLabelConfig action of "Vpc-inner", version "2016-04-28". The constructor
 * fixes those values, and setLabelDatas supplies the only query parameter.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import com.aliyuncs.RpcAcsRequest;

public class InnerVpcModifyLabelConfigRequest extends RpcAcsRequest<InnerVpcModifyLabelConfigResponse> {

	private String labelDatas;

	public InnerVpcModifyLabelConfigRequest() {
		super("Vpc-inner", "2016-04-28", "InnerVpcModifyLabelConfig", "vpc", "innerAPI");
	}

	public String getLabelDatas() {
		return labelDatas;
	}

	public void setLabelDatas(String labelDatas) {
		this.labelDatas = labelDatas;
		// A null value updates only the field; no LabelDatas parameter is put.
		if(labelDatas != null){
			putQueryParameter("LabelDatas", labelDatas);
		}
	}

	@Override
	public Class<InnerVpcModifyLabelConfigResponse> getResponseClass() {
		return InnerVpcModifyLabelConfigResponse.class;
	}

}
