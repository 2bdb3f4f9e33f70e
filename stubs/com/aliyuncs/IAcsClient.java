// Stand-in for the cloud API SDK core's client interface (com.aliyuncs.IAcsClient).
package com.aliyuncs;

import com.aliyuncs.exceptions.ClientException;
import com.aliyuncs.exceptions.ServerException;

public interface IAcsClient {

  <T extends AcsResponse> T getAcsResponse(RpcAcsRequest<T> request)
      throws ServerException, ClientException;
}
