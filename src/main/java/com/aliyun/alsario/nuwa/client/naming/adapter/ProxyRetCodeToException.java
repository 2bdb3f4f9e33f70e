package com.aliyun.alsario.nuwa.client.naming.adapter;

import com.aliyun.alsario.nuwa.client.naming.proto.NuwaProxyServiceProto;
import com.aliyun.alsario.nuwa.common.exception.AuthenticationFailureException;
import com.aliyun.alsario.nuwa.common.exception.BaseException;
import com.aliyun.alsario.nuwa.common.exception.ConnectionLostException;
import com.aliyun.alsario.nuwa.common.exception.FileNotExistException;
import com.aliyun.alsario.nuwa.common.exception.InvalidClusterException;
import com.aliyun.alsario.nuwa.common.exception.InvalidPathException;
import com.aliyun.alsario.nuwa.common.exception.NoValidSessionException;
import com.aliyun.alsario.nuwa.common.exception.ProxyErrorException;
import com.aliyun.alsario.nuwa.common.exception.UnknownException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Maps a proxy response status to the client exception type that callers catch.
 */
public class ProxyRetCodeToException {
    private static final Logger logger = LoggerFactory.getLogger(ProxyRetCodeToException.class);

    /**
     * Always returns a non-null exception built with msg, so a caller can throw the result
     * directly.
     */
    public static BaseException from(NuwaProxyServiceProto.ResponseStatus status, String msg) {
        BaseException exception = null;
        // This switches on the numeric protocol value, not the enum constant, so a status number
        // without a case still reaches the default branch.
        switch (status.getNumber()) {
            case 5:
                exception = new ConnectionLostException(msg);
                break;
            case 10:
                exception = new NoValidSessionException(msg);
                break;
            case 2:
                exception = new FileNotExistException(msg);
                break;
            case 3:
                exception = new AuthenticationFailureException(msg);
                break;
            case 12:
                exception = new InvalidPathException(msg);
                break;
            case 11:
                exception = new InvalidClusterException(msg);
                break;
            case 31:
                exception = new ProxyErrorException(msg);
                break;
            case 36:
                exception = new UnknownException(msg);
                break;
            // Codes 3 and 4 both map to AuthenticationFailureException, so callers cannot tell
            // them apart by type.
            case 4:
                exception = new AuthenticationFailureException(msg);
                break;
            // An unmapped code is logged with its number and falls back to the generic
            // BaseException, so the code is still traceable.
            default:
                logger.warn("unknown exception code: {}", status.getNumber());
                exception = new BaseException(msg);
                break;
        }

        return exception;
    }
}
