/*
 * Maps a driver return code to the client's exception types. Code.get looks up the enum for rc,
 * and the switch picks the matching BaseException subclass carrying msg. Codes not listed are
 * logged and get a plain BaseException. The exception is returned, not thrown, so the caller
 * decides whether to throw it.
 */
package com.aliyun.alsario.nuwa.client.meta.adapter;

import com.aliyun.alsario.nuwa.common.exception.AuthenticationFailureException;
import com.aliyun.alsario.nuwa.common.exception.BadVersionException;
import com.aliyun.alsario.nuwa.common.exception.BaseException;
import com.aliyun.alsario.nuwa.common.exception.ConnectionLostException;
import com.aliyun.alsario.nuwa.common.exception.FileExistException;
import com.aliyun.alsario.nuwa.common.exception.FileNotExistException;
import com.aliyun.alsario.nuwa.common.exception.NoValidSessionException;
import com.aliyun.alsario.nuwa.common.exception.NotEmptyException;
import com.aliyun.alsario.nuwa.common.exception.ParameterInvalidException;
import com.aliyun.alsario.nuwa.common.exception.UnSupportedException;
import com.aliyun.nuwa.client.driver.KeeperException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RetCodeToException {
	private static final Logger logger = LoggerFactory.getLogger(RetCodeToException.class);

	public static BaseException from(int rc, String msg) {
		// A switch on a null enum throws NullPointerException, so the default branch handles only
		// codes that map to an unlisted constant.
		KeeperException.Code code = KeeperException.Code.get(rc);
		BaseException exception = null;
		switch (code) {
		case CONNECTIONLOSS:
			exception = new ConnectionLostException(msg);
			break;
		case UNIMPLEMENTED:
			exception = new UnSupportedException(msg);
			break;
		case BADARGUMENTS :
			exception = new ParameterInvalidException(msg);
			break;
		case NONODE:
			exception = new FileNotExistException(msg);
			break;
		// NOAUTH and AUTHFAILED both become AuthenticationFailureException, so callers cannot tell
		// them apart by type.
		case NOAUTH:
			exception = new AuthenticationFailureException(msg);
			break;
		case NODEEXISTS:
			exception = new FileExistException(msg);
			break;
		case SESSIONEXPIRED:
			exception = new NoValidSessionException(msg);
			break;
		case AUTHFAILED:
			exception = new AuthenticationFailureException(msg);
			break;
		case BADVERSION:
			exception = new BadVersionException(msg);
			break;
		case NOTEMPTY:
			exception = new NotEmptyException(msg);
			break;
		// OK is not listed, so passing a success code also yields a BaseException; call this only
		// for failures.
		default:
			logger.warn("unknown exception code: {}", code);
			exception = new BaseException(msg);
		}
		return exception;
	}
}
