/*
 * Sends the InnerVpcInsertLabelConfig action of "Vpc-inner", version "2016-04-28". The constructor
 * fixes those values, and setLabelDatas supplies the only query parameter.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import com.aliyuncs.RpcAcsRequest;

public class InnerVpcInsertLabelConfigRequest extends RpcAcsRequest<InnerVpcInsertLabelConfigResponse> {

	private String labelDatas;

	public InnerVpcInsertLabelConfigRequest() {
		super("Vpc-inner", "2016-04-28", "InnerVpcInsertLabelConfig", "vpc", "innerAPI");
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
	public Class<InnerVpcInsertLabelConfigResponse> getResponseClass() {
		return InnerVpcInsertLabelConfigResponse.class;
	}

}
