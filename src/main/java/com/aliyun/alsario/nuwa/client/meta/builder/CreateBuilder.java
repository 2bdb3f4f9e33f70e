/*
 * Creates a node through the adapter, with options set by chained calls before create. The
 * blocking create retries in a loop. A missing parent is either an error or, with
 * creatingParentsIfNeeded, a cue to build the absent ancestors and try again. An existing node is
 * either an error or, with orSetData, overwritten when its ephemeral kind matches the requested
 * mode. The callback form passes the path, content and options to CreateCallback and returns
 * without waiting.
 */
package com.aliyun.alsario.nuwa.client.meta.builder;

import com.aliyun.alsario.nuwa.client.meta.adapter.CreateCallback;
import com.aliyun.alsario.nuwa.client.meta.adapter.ZooKeeperAdapter;
import com.aliyun.alsario.nuwa.client.naming.callback.CompletionCallback;
import com.aliyun.alsario.nuwa.common.exception.AuthenticationFailureException;
import com.aliyun.alsario.nuwa.common.exception.BaseException;
import com.aliyun.alsario.nuwa.common.exception.FileExistException;
import com.aliyun.alsario.nuwa.common.exception.FileNotExistException;
import com.aliyun.alsario.nuwa.common.util.NuwaPathUtil;
import com.aliyun.nuwa.client.driver.CreateMode;
import com.aliyun.nuwa.client.driver.data.Stat;

import java.util.Stack;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CreateBuilder {
    private static final Logger logger = LoggerFactory.getLogger(CreateBuilder.class);
    private final ZooKeeperAdapter adapter;
    private boolean setDataIfExists = false;
    private boolean createParentsIfNeeded = false;
    private CreateMode createMode = CreateMode.PERSISTENT;
    private int setDataIfExistsVersion = -1;

    public CreateBuilder(ZooKeeperAdapter adapter) {
        this.adapter = adapter;
    }

    public CreateBuilder creatingParentsIfNeeded() {
        this.createParentsIfNeeded = true;
        return this;
    }

    public CreateBuilder withMode(CreateMode mode) {
        this.createMode = mode;
        return this;
    }

    public CreateBuilder orSetData() {
        this.setDataIfExists = true;
        return this;
    }

    public void create(String path, byte[] data) throws BaseException {
        // Each pass tries one create. A repaired cause (ancestors built, or the node vanished
        // before setData) continues the loop; success or a completed setData reaches the break.
        while (true) {
            try {
                adapter.create(path, data, createMode);
            } catch (FileNotExistException e) {
                logger.debug("{}: not exist", path);
                if (createParentsIfNeeded) {
                    // Worked case for /a/b/c when neither /a nor /a/b exists: push /a/b, whose
                    // create fails as missing, then push /a. Create /a and pop, then create /a/b
                    // and pop; the stack is empty and the loop retries /a/b/c.
                    Stack<String> needCreatePath = new Stack<>();
                    needCreatePath.push(NuwaPathUtil.getParent(path));
                    do {
                        String parent = needCreatePath.peek();
                        // An empty parent aborts with an unchecked exception, which escapes
                        // callers that catch only BaseException.
                        if (parent.length() == 0) {
                            // should not be there
                            logger.error("path parent is null {}", path);
                            throw new RuntimeException("parent path is null:" + path);
                        }
                        try {
                            // Ancestors are always PERSISTENT with empty data, whatever createMode
                            // the target uses.
                            adapter.create(parent, "".getBytes(), CreateMode.PERSISTENT);
                            needCreatePath.pop();
                        } catch (FileExistException ex) {
                            needCreatePath.pop();
                        } catch (FileNotExistException ex) {
                            needCreatePath.push(NuwaPathUtil.getParent(parent));
                        }
                    } while (!needCreatePath.isEmpty());
                } else {
                    throw e;
                }
                continue;
            } catch (FileExistException e) {
                logger.debug("{}: exist", path);
                if (setDataIfExists) {
                    try {
                        Stat stat = adapter.exists(path);
                        // A non-zero owner marks an ephemeral node. The update is refused when its
                        // kind differs from createMode, for example an existing persistent node
                        // with an EPHEMERAL request.
                        boolean isEphemeral = (stat.getEphemeralOwner() != 0);
                        if (isEphemeral == createMode.isEphemeral()) {
                            adapter.setData(path, data, setDataIfExistsVersion);
                        } else {
                            throw new AuthenticationFailureException("no authentication to update file: file type not equal");
                        }                                       
                    } catch (FileNotExistException e1) {
                        // The node was deleted between the failed create and this check, so the
                        // create is tried again.
                        continue; // try create again
                    }
                } else {
                    throw e;
                }
            }
            break;
        }
    }

    /**
     * The stack starts with a single {path, content} pair. CreateCallback gets it along with the
     * adapter and this builder's option values, and receives the driver's result.
     */
    public void create(String path, String content, CompletionCallback.CreateCompletionCallback cp) throws BaseException {
        Stack<String[]> pathTree = new Stack<>();
        String[] node = new String[2];
        node[0] = path;
        node[1] = content;
        pathTree.push(node);

        CreateCallback cb = new CreateCallback(
                pathTree, cp, adapter, createParentsIfNeeded, setDataIfExists, createMode);

        adapter.create(path, NuwaPathUtil.converToBytes(content), createMode, cb);
    }
}
