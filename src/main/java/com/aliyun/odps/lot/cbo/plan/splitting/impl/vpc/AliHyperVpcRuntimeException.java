/*
 * Unchecked exception used for VPC pod and address setup failures.
 */
package com.aliyun.odps.lot.cbo.plan.splitting.impl.vpc;

public class AliHyperVpcRuntimeException extends RuntimeException {
  public AliHyperVpcRuntimeException(String msg) {super(msg);}

  public AliHyperVpcRuntimeException(Exception ex) {super(ex);}
}
