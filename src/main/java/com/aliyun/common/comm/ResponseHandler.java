package com.aliyun.common.comm;

import com.aliyun.openservices.ClientException;
import com.aliyun.openservices.ServiceException;

/**
 * Implementation of this interface is used to handle the response after
 * receiving it.
 *
 */
public interface ResponseHandler {

    /**
     * Called after receiving. A handler may turn the response into a service or client exception.
     */
    public void handle(ResponseMessage response) throws ServiceException, ClientException;
}
