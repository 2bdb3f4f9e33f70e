/*
 * Turns the driver's asynchronous callbacks into a blocking wait, implementing six callback kinds
 * in one object. Each processResult stores the return code and any payload (stat, data or
 * children) and then counts down one latch. A caller passes the instance to a driver call, waits
 * with await and then reads the getters. Because the latch starts at one, an instance serves a
 * single result; later results overwrite fields but do not change await.
 */
package com.aliyun.alsario.nuwa.client.meta.adapter;

import com.aliyun.nuwa.client.driver.AsyncCallback;
import com.aliyun.nuwa.client.driver.data.ACL;
import com.aliyun.nuwa.client.driver.data.Stat;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class AsyncCallbackImpl
		implements AsyncCallback.StatCallback, 
		           AsyncCallback.DataCallback, 
		           AsyncCallback.ACLCallback,
		           AsyncCallback.StringCallback, 
		           AsyncCallback.VoidCallback,
		           AsyncCallback.ChildrenCallback {
	private CountDownLatch countDownLatch =  new CountDownLatch(1);
	/**
	 * Package-private and 0 until a result arrives, so read it only after await returns true.
	 */
	int retCode;
	private Stat stat;
	private byte[] data;
	@SuppressWarnings("unused")
	private long gracePeriod;
	private List<String> children;

	public int getRetCode() {
		return retCode;
	}
	
	public List<String> getChildren() {
		return children;
	}

	public Stat getStat() {
		return stat;
	}

	public byte[] getData() {
		return data;
	}

	public boolean await(long timeout, TimeUnit unit) throws InterruptedException {
		// The timed wait's own return value is ignored and the count is re-read, so a result that
		// lands right after the timeout still gives true.
		countDownLatch.await(timeout, unit);
		if (countDownLatch.getCount() == 0L) {
			return true;
		}
		return false;
	}

	public void signal() {
		countDownLatch.countDown();
	}

	@Override
	public void processResult(int rc, String path, Object ctx, List<ACL> acl, Stat s) {
		// The ACL callback keeps the stat but drops the ACL list, so no getter exposes it.
		this.retCode = rc;
		this.stat = s;
		signal();
	}

	@Override
	public void processResult(int rc, String path, Object ctx, byte[] d, Stat s) {
		this.retCode = rc;
		this.data = d;
		this.stat = s;
		signal();
	}

	@Override
	public void processResult(int rc, String path, Object ctx, Stat s) {
		this.retCode = rc;
		this.stat = s;
		signal();
	}

	@Override
	public void processResult(int rc, String path, Object ctx, String name) {
		// The created name is not stored; only the return code is recorded.
		this.retCode = rc;
		signal();
	}

	@Override
	public void processResult(int rc, String path, Object ctx) {
		this.retCode = rc;
		signal();
	}

	@Override
	public void processResult(int rc, String path, Object ctx, List<String> child) {
		this.retCode = rc;
		this.children =  child;
		signal();
	}

}
