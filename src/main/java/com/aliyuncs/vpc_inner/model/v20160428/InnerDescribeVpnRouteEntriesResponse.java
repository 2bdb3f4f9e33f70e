/*
 * Carries a paged list of VPN route entries: request id, three paging counters and a list of flat
 * entry beans. Each entry holds destination, next hop, weight, creation time and state.
 * getInstance hands this object and the UnmarshallerContext to the route-entry unmarshaller and
 * returns its result. No field is checked or converted here.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import java.util.List;
import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerDescribeVpnRouteEntriesResponseUnmarshaller;

public class InnerDescribeVpnRouteEntriesResponse extends AcsResponse {

	private String requestId;
	private Integer totalCount;
	private Integer pageNumber;
	private Integer pageSize;
	/**
	 * The same list object goes in through the setter and out through the getter, and it is null
	 * until set.
	 */
	private List<VpnRouteEntry> vpnRouteEntries;


	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public Integer getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(Integer totalCount) {
		this.totalCount = totalCount;
	}

	public Integer getPageNumber() {
		return pageNumber;
	}

	public void setPageNumber(Integer pageNumber) {
		this.pageNumber = pageNumber;
	}

	public Integer getPageSize() {
		return pageSize;
	}

	public void setPageSize(Integer pageSize) {
		this.pageSize = pageSize;
	}

	public List<VpnRouteEntry> getVpnRouteEntries() {
		return vpnRouteEntries;
	}

	public void setVpnRouteEntries(List<VpnRouteEntry> vpnRouteEntries) {
		this.vpnRouteEntries = vpnRouteEntries;
	}

	public static class VpnRouteEntry {

		private String vpnInstanceId;
		private String routeDest;
		private String nextHop;
		/**
		 * weight is an Integer, so an entry without one reads as null rather than 0. Unbox it with
		 * a null check when sorting or comparing entries.
		 */
		private Integer weight;
		private Long createTime;
		/**
		 * This bean names its status field state, whereas the VPN connection beans use status; the
		 * names differ when copying between them.
		 */
		private String state;

		public String getVpnInstanceId() {
			return this.vpnInstanceId;
		}

		public void setVpnInstanceId(String vpnInstanceId) {
			this.vpnInstanceId = vpnInstanceId;
		}

		public String getRouteDest() {
			return this.routeDest;
		}

		public void setRouteDest(String routeDest) {
			this.routeDest = routeDest;
		}

		public String getNextHop() {
			return this.nextHop;
		}

		public void setNextHop(String nextHop) {
			this.nextHop = nextHop;
		}

		public Integer getWeight() {
			return this.weight;
		}

		public void setWeight(Integer weight) {
			this.weight = weight;
		}

		public Long getCreateTime() {
			return this.createTime;
		}

		public void setCreateTime(Long createTime) {
			this.createTime = createTime;
		}

		public String getState() {
			return this.state;
		}

		public void setState(String state) {
			this.state = state;
		}
	}

	@Override
	public InnerDescribeVpnRouteEntriesResponse getInstance(UnmarshallerContext context) {
		return InnerDescribeVpnRouteEntriesResponseUnmarshaller.unmarshall(this, context);
	}

}
