/*
 * Creates a node asynchronously, creating missing ancestors when asked, through a
 * ZooKeeperAdapter. A stack of [path, content] pairs holds the target at the bottom. Each create
 * or set result goes to recursive. On NONODE it pushes the parent and creates it. On OK it pops
 * and creates the entry now on top. On NODEEXISTS it sets data, skips past an existing ancestor or
 * finishes. Every step makes a fresh CreateCallback that shares the same stack, so the stack holds
 * all progress. The final code, converted by ReturnCodeUtil, reaches cp.
 */
package com.aliyun.alsario.nuwa.client.meta.adapter;

import com.aliyun.alsario.nuwa.client.common.ReturnCodeUtil;
import com.aliyun.alsario.nuwa.client.naming.callback.CompletionCallback;
import com.aliyun.alsario.nuwa.common.exception.BaseException;
import com.aliyun.alsario.nuwa.common.util.NuwaPathUtil;
import com.aliyun.nuwa.client.driver.AsyncCallback;
import com.aliyun.nuwa.client.driver.CreateMode;
import com.aliyun.nuwa.client.driver.KeeperException;
import com.aliyun.nuwa.client.driver.data.Stat;

import java.util.Stack;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CreateCallback implements AsyncCallback.StringCallback, AsyncCallback.StatCallback {
	private static final Logger logger = LoggerFactory.getLogger(CreateCallback.class);
	/**
	 * Bottom entry is the target; entries above it are ancestors pushed on NONODE, each with empty
	 * content.
	 */
	private Stack<String[]> pathTree;
	private CompletionCallback.CreateCompletionCallback cp;
	private ZooKeeperAdapter adapter;
	private boolean createParentsIfNeeded;
	private boolean setDataIfExists;
	/**
	 * Applies only when the stack holds just the target; ancestors are always created PERSISTENT.
	 */
	private CreateMode createMode;

	public CreateCallback(Stack<String[]> pathTree, CompletionCallback.CreateCompletionCallback cp, ZooKeeperAdapter adapter, boolean createParentsIfNeeded, boolean setDataIfExists, CreateMode createMode) {
		this.pathTree = pathTree;
		this.cp = cp;
		this.adapter = adapter;
		this.createParentsIfNeeded = createParentsIfNeeded;
		this.setDataIfExists = setDataIfExists;
		this.createMode = createMode;
	}

	@Override
	public void processResult(int rc, String path, Object ctx, String name) {
		recursive(rc, path);
	}

	@Override
	public void processResult(int rc, String path, Object ctx, Stat stat) {
		recursive(rc, path);
	}

	private void prcessCompletion(int rc) {
		try {
			// cp may be null; a conversion failure is logged and swallowed so it does not escape
			// into the driver's callback thread.
			if (cp != null) {
				cp.processResult(ReturnCodeUtil.zkToNuwa(rc));
			}
		} catch (BaseException e) {
			logger.warn("CreateCompletionCallback process fail : {}", e.getMessage());
		}
	}

	private void recursive(int rc, String path) {
		if (rc == KeeperException.Code.OK.intValue()) {
			// 返回OK, 处理上一级目录
			pathTree.pop();
			
			if (!pathTree.isEmpty()) {
				String[] node = pathTree.peek();
				// Example /a/b/c with /a present: NONODE pushes /a/b, then NONODE pushes /a, and
				// /a reports NODEEXISTS and is popped. /a/b is created PERSISTENT, and once only
				// /a/b/c is left it gets createMode.
				CreateMode mode = pathTree.size() > 1 ? CreateMode.PERSISTENT : createMode;
				// 递归调用
				CreateCallback cb = new CreateCallback(pathTree, cp, adapter, createParentsIfNeeded, setDataIfExists, createMode);
				adapter.create(node[0], node[1].getBytes(), mode, cb);
			} else {
				// 结束递归
				prcessCompletion(rc);
			}
		} else if (rc == KeeperException.Code.NODEEXISTS.intValue()) {
			// node exists
			logger.debug("{}: exist", path);
			// Size one means the existing node is the target itself, not an ancestor.
			if (pathTree.size() == 1) {
				// the target node itself
				String[] node = pathTree.peek();
				if (setDataIfExists) {
					// set data if exists
					adapter.setData(node[0], node[1].getBytes(), -1, new AsyncCallback.StatCallback() {
						@Override
						public void processResult(int rc, String path, Object ctx, Stat stat) {
							prcessCompletion(rc);
						}
					});
				} else {
					prcessCompletion(rc);
				}
			} else if (createParentsIfNeeded) {
				// just create parents if needed
				pathTree.pop();
				String[] node = pathTree.peek();
				CreateMode mode = pathTree.size() > 1 ? CreateMode.PERSISTENT : createMode;
				CreateCallback cb = new CreateCallback(pathTree, cp, adapter, createParentsIfNeeded, setDataIfExists, createMode);
				adapter.create(node[0], node[1].getBytes(), mode, cb);
			} else {
				// Without parent creation an existing ancestor cannot occur here, so NODEEXISTS is
				// reported as is.
				prcessCompletion(rc);
			}
		} else if (rc == KeeperException.Code.NONODE.intValue()) {
			// file not exist
			logger.debug("{}:not exist", path);
			if (createParentsIfNeeded) {
				// if create parents is true, create parent path
				String[] node = new String[2];
				// The parent of whatever is on top is pushed, so repeated NONODE results climb one
				// level at a time until a create succeeds or reports NODEEXISTS.
				node[0] = NuwaPathUtil.getParent(pathTree.peek()[0]);
				node[1] = "";
				pathTree.push(node);

				CreateCallback cb = new CreateCallback(pathTree, cp, adapter, createParentsIfNeeded, setDataIfExists,
						createMode);
				adapter.create(node[0], node[1].getBytes(), CreateMode.PERSISTENT, cb);
			} else {
				prcessCompletion(rc);
			}
		} else {
			// other error
			prcessCompletion(rc);
		}
	}
}
