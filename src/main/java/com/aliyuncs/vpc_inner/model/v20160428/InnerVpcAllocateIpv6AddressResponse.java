/*
 * Carries the outcome of an IPv6 allocation: a request id, an async token and a list of
 * Ipv6Address entries, each pairing an instance id with an address string. getInstance passes this
 * object and the UnmarshallerContext to the matching unmarshaller and returns its result.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import java.util.List;
import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerVpcAllocateIpv6AddressResponseUnmarshaller;

public class InnerVpcAllocateIpv6AddressResponse extends AcsResponse {

	private String requestId;
	private String asyncToken;
	private List<Ipv6Address> ipv6Addresses;


	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public String getAsyncToken() {
		return asyncToken;
	}

	public void setAsyncToken(String asyncToken) {
		this.asyncToken = asyncToken;
	}

	public List<Ipv6Address> getIpv6Addresses() {
		return ipv6Addresses;
	}

	/**
	 * Stores the caller's list reference as is, so later changes to that list show through
	 * getIpv6Addresses; null is accepted.
	 */
	public void setIpv6Addresses(List<Ipv6Address> ipv6Addresses) {
		this.ipv6Addresses = ipv6Addresses;
	}

	/**
	 * Static nested value holder with two string fields and no checks on them.
	 */
	public static class Ipv6Address {

		private String ipv6InstanceId;
		private String ipv6Address;

		public String getIpv6InstanceId() {
			return this.ipv6InstanceId;
		}

		public void setIpv6InstanceId(String ipv6InstanceId) {
			this.ipv6InstanceId = ipv6InstanceId;
		}

		public String getIpv6Address() {
			return this.ipv6Address;
		}

		public void setIpv6Address(String ipv6Address) {
			this.ipv6Address = ipv6Address;
		}
	}

	@Override
	public InnerVpcAllocateIpv6AddressResponse getInstance(UnmarshallerContext context) {
		return InnerVpcAllocateIpv6AddressResponseUnmarshaller.unmarshall(this, context);
	}

}
