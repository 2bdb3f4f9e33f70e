/*
 * Holds a boxed Boolean success flag and two strings, and has no requestId field, unlike most
 * responses here. getInstance passes this object and the parsing context to
 * InnerCheckIPv6TranslatorResourceResponseUnmarshaller and returns its result.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerCheckIPv6TranslatorResourceResponseUnmarshaller;

public class InnerCheckIPv6TranslatorResourceResponse extends AcsResponse {

	/**
	 * May be null, so unboxing it in an if can throw NullPointerException.
	 */
	private Boolean success;
	private String pk;
	private String bid;


	public Boolean getSuccess() {
		return success;
	}

	public void setSuccess(Boolean success) {
		this.success = success;
	}

	public String getPk() {
		return pk;
	}

	public void setPk(String pk) {
		this.pk = pk;
	}

	public String getBid() {
		return bid;
	}

	public void setBid(String bid) {
		this.bid = bid;
	}

	@Override
	public InnerCheckIPv6TranslatorResourceResponse getInstance(UnmarshallerContext context) {
		return InnerCheckIPv6TranslatorResourceResponseUnmarshaller.unmarshall(this, context);
	}

}
