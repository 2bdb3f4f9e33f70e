/*
 * Holds the reply to InnerVpcQueryAliuidByVpcId: a request id, a cidrBlock and an aliUid. All
 * three are Strings set by the unmarshaller during getInstance and returned exactly as given.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerVpcQueryAliuidByVpcIdResponseUnmarshaller;

public class InnerVpcQueryAliuidByVpcIdResponse extends AcsResponse {

	private String requestId;
	/**
	 * The CIDR text is neither parsed nor validated here, and it may be null.
	 */
	private String cidrBlock;
	private String aliUid;


	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public String getCidrBlock() {
		return cidrBlock;
	}

	public void setCidrBlock(String cidrBlock) {
		this.cidrBlock = cidrBlock;
	}

	public String getAliUid() {
		return aliUid;
	}

	public void setAliUid(String aliUid) {
		this.aliUid = aliUid;
	}

	@Override
	public InnerVpcQueryAliuidByVpcIdResponse getInstance(UnmarshallerContext context) {
		return InnerVpcQueryAliuidByVpcIdResponseUnmarshaller.unmarshall(this, context);
	}

}
