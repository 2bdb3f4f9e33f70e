package com.aliyun.common.comm;

import com.aliyun.openservices.ClientException;
import com.aliyun.openservices.ServiceException;

/**
 * Implementation of this interface is used to handle the request before
 * sending it.
 *
 */
public interface RequestHandler {

    /**
     * Called before sending. Either a service or a client exception may be thrown from here.
     */
    public void handle(ServiceClient.Request request) throws ServiceException, ClientException;

}
