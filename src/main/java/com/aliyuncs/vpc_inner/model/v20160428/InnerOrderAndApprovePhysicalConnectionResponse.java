/*
 * A response type with no fields of its own; getInstance hands this object and the context to its
 * unmarshaller and returns the result.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerOrderAndApprovePhysicalConnectionResponseUnmarshaller;

public class InnerOrderAndApprovePhysicalConnectionResponse extends AcsResponse {



	/**
	 * Whatever state the result carries must come from AcsResponse, since this class declares
	 * none.
	 */
	@Override
	public InnerOrderAndApprovePhysicalConnectionResponse getInstance(UnmarshallerContext context) {
		return InnerOrderAndApprovePhysicalConnectionResponseUnmarshaller.unmarshall(this, context);
	}

}
