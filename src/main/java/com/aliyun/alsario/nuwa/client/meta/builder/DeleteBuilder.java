/*
 * Deletes a node through the adapter. It can remove the node's descendants first and, unless
 * forced, refuses ephemeral nodes held by another session. The blocking delete calls deleteSelf in
 * a loop. When the node is not empty and deletingChildrenIfNeeded is set, deleteChildren clears
 * the subtree and the loop tries again. The callback form checks ownership with an asynchronous
 * exists, then issues an asynchronous delete whose code ReturnCodeUtil converts for the caller.
 */
package com.aliyun.alsario.nuwa.client.meta.builder;

import com.aliyun.alsario.nuwa.client.common.ReturnCodeUtil;
import com.aliyun.alsario.nuwa.client.meta.adapter.ZooKeeperAdapter;
import com.aliyun.alsario.nuwa.client.naming.callback.CompletionCallback;
import com.aliyun.alsario.nuwa.common.exception.AuthenticationFailureException;
import com.aliyun.alsario.nuwa.common.exception.BaseException;
import com.aliyun.alsario.nuwa.common.exception.FileNotExistException;
import com.aliyun.alsario.nuwa.common.exception.NotEmptyException;
import com.aliyun.alsario.nuwa.common.exception.ParameterInvalidException;
import com.aliyun.alsario.nuwa.common.util.NuwaPathUtil;
import com.aliyun.nuwa.client.driver.AsyncCallback;
import com.aliyun.nuwa.client.driver.data.Stat;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeleteBuilder {
    private static final Logger logger = LoggerFactory.getLogger(CreateBuilder.class);
    private final ZooKeeperAdapter adapter;
    /**
     * Applies only to the node named in delete; descendants removed by deleteChildren always use
     * -1.
     */
    private int version = -1;
    private boolean deletingChildrenIfNeeded = false;
    private boolean forceDeletingEphemeralFileIfNeeded = false;

    public DeleteBuilder(ZooKeeperAdapter adapter) {
        this.adapter = adapter;
    }

    public DeleteBuilder deletingChildrenIfNeeded() {
        deletingChildrenIfNeeded = true;
        return this;
    }

    public DeleteBuilder forceDeletingEphemeralFileIfNeeded() {
        forceDeletingEphemeralFileIfNeeded = true;
        return this;
    }

    public DeleteBuilder withVersion(int version) {
        this.version = version;
        return this;
    }

    /**
     * Unless forced, an ephemeral owner that is neither 0 nor this adapter's session id aborts
     * before the delete. The check and the delete are two separate requests.
     */
    private void deleteSelf(String path, int version) throws BaseException {
        if (!forceDeletingEphemeralFileIfNeeded) {
            Stat stat = adapter.exists(path);
            if (stat.getEphemeralOwner() != 0
                    && stat.getEphemeralOwner() != adapter.getSessionId()) {
                // delete file from other session
                logger.info("delete file owned by others: self: {} others: {}",
                        adapter.getSessionId(), stat.getEphemeralOwner());
                throw new AuthenticationFailureException("delete file owned by others");
            }
        }
        adapter.delete(path, version);
    }

    /**
     * Depth-first: each child is emptied and deleted before its parent. The top call passes false,
     * so delete's own loop removes the starting node with its version. FileNotExistException ends
     * a branch whose node vanished; NotEmptyException means children were added, so the listing is
     * redone.
     */
    private void deleteChildren(String path, int version, boolean deleteSelf) throws BaseException {
        while (true) {
            try {
                List<String> children = adapter.getChildren(path);
                for (String child : children) {
                    deleteChildren(NuwaPathUtil.makeFilePath(path, child),
                            -1/*version*/, true);
                }
                if (deleteSelf) {
                    deleteSelf(path, version);
                }
            } catch (FileNotExistException e) {
            } catch (NotEmptyException e) {
                // there are new children
                continue;
            }
            break;
        }
    }

    public void delete(String path) throws BaseException {
        // Any one-character path, such as "/", is rejected before anything is sent.
        if (path.length() == 1) {
            throw new ParameterInvalidException("shoud not delete root /");
        }
        while (true) {
            try {
                deleteSelf(path, version);
            } catch (NotEmptyException e) {
                if (deletingChildrenIfNeeded) {
                    deleteChildren(path, version, false);
                } else {
                    throw e;
                }
                continue;
            }
            break;
        }
    }

    public void delete(String path, final CompletionCallback.DeleteCompletionCallback cp) throws BaseException {
        if (path.length() == 1) {
            throw new ParameterInvalidException("shoud not delete root /");
        }

        // Without force, the delete is issued only from the exists callback, so this method
        // returns before either request finishes.
        if (!forceDeletingEphemeralFileIfNeeded) {
            // check file owner first
            adapter.exists(path, new AsyncCallback.StatCallback() {
                @Override
                public void processResult(int rc, String path, Object ctx, Stat stat) {
                    try {
                        // A null stat, as for a missing node, skips the owner check, and the
                        // delete reports the outcome through its own return code.
                        if (stat != null && stat.getEphemeralOwner() != 0
                                && stat.getEphemeralOwner() != adapter.getSessionId()) {
                            // delete file from other session
                            logger.warn("delete file owned by others: self: {} others: {}",
                                    adapter.getSessionId(), stat.getEphemeralOwner());
                            // The node is left in place, and cp receives the fixed code 5
                            // directly, without conversion.
                            cp.processResult(5);
                        } else {
                            // no exists || not ephemeral || ephemeral but self
                            deleteAsync(path, cp);
                        }
                    } catch (BaseException e) {
                        // processResult declares no checked exceptions, so a BaseException from cp
                        // can only be logged.
                        logger.warn("DeleteCompletionCallback process fail: {}", e.getMessage());
                    }
                }
            });            
        } else {
            deleteAsync(path, cp);
        }

    }

    /**
     * Uses the builder's version field; rc is converted by ReturnCodeUtil.zkToNuwa before cp sees
     * it.
     */
    private void deleteAsync(final String path,final CompletionCallback.DeleteCompletionCallback cp) {
        adapter.delete(path, version, new AsyncCallback.VoidCallback() {
            @Override
            public void processResult(int rc, String path, Object ctx) {
                try {
                    cp.processResult(ReturnCodeUtil.zkToNuwa(rc));
                } catch (BaseException e) {
                    logger.warn("DeleteCompletionCallback process fail: {}", e.getMessage());
                }
            }
            
        });
    }
}
