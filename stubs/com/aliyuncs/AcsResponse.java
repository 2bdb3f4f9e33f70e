// Stand-in for the cloud API SDK core's response base class (com.aliyuncs.AcsResponse).
// Written from the callers in com.aliyuncs.vpc_inner: each response model fills itself from the
// flattened keys of an UnmarshallerContext.
package com.aliyuncs;

import com.aliyuncs.exceptions.ClientException;
import com.aliyuncs.exceptions.ServerException;
import com.aliyuncs.transform.UnmarshallerContext;

public abstract class AcsResponse {

  public abstract AcsResponse getInstance(UnmarshallerContext context)
      throws ClientException, ServerException;
}
