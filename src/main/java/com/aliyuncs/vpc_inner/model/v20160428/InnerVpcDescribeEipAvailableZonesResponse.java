/*
 * Holds the available-zone answer for EIPs: a request id, a code, a message and a list of
 * AvailableZone entries. Each entry is a zone id paired with a count. getInstance passes this
 * object and the context to the matching unmarshaller and returns its result.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import java.util.List;
import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerVpcDescribeEipAvailableZonesResponseUnmarshaller;

public class InnerVpcDescribeEipAvailableZonesResponse extends AcsResponse {

	private String requestId;
	private String code;
	private String message;
	/**
	 * Stored by reference. It is null until set, and an empty list is kept as given.
	 */
	private List<AvailableZone> availableZones;


	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public List<AvailableZone> getAvailableZones() {
		return availableZones;
	}

	public void setAvailableZones(List<AvailableZone> availableZones) {
		this.availableZones = availableZones;
	}

	public static class AvailableZone {

		private String availableZoneId;
		/**
		 * The count is a String, so it must be parsed before any comparison. For example,
		 * Integer.parseInt("3") gives 3, and non-numeric text throws NumberFormatException.
		 */
		private String availableCount;

		public String getAvailableZoneId() {
			return this.availableZoneId;
		}

		public void setAvailableZoneId(String availableZoneId) {
			this.availableZoneId = availableZoneId;
		}

		public String getAvailableCount() {
			return this.availableCount;
		}

		public void setAvailableCount(String availableCount) {
			this.availableCount = availableCount;
		}
	}

	@Override
	public InnerVpcDescribeEipAvailableZonesResponse getInstance(UnmarshallerContext context) {
		return InnerVpcDescribeEipAvailableZonesResponseUnmarshaller.unmarshall(this, context);
	}

}
