/*
 * Builds a request for the instance-access listing, optionally filtered by VPC id and paged by
 * number and size. Each setter stores its value and, when the value is not null, also adds it as a
 * query parameter. getResponseClass ties this request to InnerVpcDescribeInstanceAccessesResponse.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import com.aliyuncs.RpcAcsRequest;

public class InnerVpcDescribeInstanceAccessesRequest extends RpcAcsRequest<InnerVpcDescribeInstanceAccessesResponse> {

	private String vpcId;
	private Integer pageNumber;
	private Integer pageSize;

	public InnerVpcDescribeInstanceAccessesRequest() {
		// Fixes the product, API version and action name, plus two further identifiers, so callers
		// only set query parameters.
		super("Vpc-inner", "2016-04-28", "InnerVpcDescribeInstanceAccesses", "vpc", "innerAPI");
	}

	public String getVpcId() {
		return vpcId;
	}

	public void setVpcId(String vpcId) {
		this.vpcId = vpcId;
		// A null argument still overwrites the field but skips putQueryParameter, so a value put
		// by an earlier call is not withdrawn here. The same holds for the other two setters.
		if(vpcId != null){
			putQueryParameter("VpcId", vpcId);
		}
	}

	public Integer getPageNumber() {
		return pageNumber;
	}

	public void setPageNumber(Integer pageNumber) {
		this.pageNumber = pageNumber;
		if(pageNumber != null){
			putQueryParameter("PageNumber", pageNumber);
		}
	}

	public Integer getPageSize() {
		return pageSize;
	}

	public void setPageSize(Integer pageSize) {
		this.pageSize = pageSize;
		if(pageSize != null){
			putQueryParameter("PageSize", pageSize);
		}
	}

	@Override
	public Class<InnerVpcDescribeInstanceAccessesResponse> getResponseClass() {
		return InnerVpcDescribeInstanceAccessesResponse.class;
	}

}
