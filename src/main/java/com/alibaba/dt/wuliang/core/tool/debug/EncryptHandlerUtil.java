/*
 * Command-line entry point for running one encryption locally. The flags are parsed into
 * EncryptParam, and the protocol type name selects a ProtocolType. SpecFactory builds a Spec from
 * the spec string, and EncryptFactory builds the EncryptUtil that encrypts the input with the
 * named function. The result is both logged and printed to standard output.
 */
package com.alibaba.dt.wuliang.core.tool.debug;

import com.alibaba.dt.wuliang.common.ErrorCode;
import com.alibaba.dt.wuliang.common.WuliangException;
import com.alibaba.dt.wuliang.common.conf.Spec;
import com.alibaba.dt.wuliang.common.enums.ProtocolType;
import com.alibaba.dt.wuliang.common.tool.SpecFactory;
import com.alibaba.dt.wuliang.core.util.EncryptFactory;
import com.alibaba.dt.wuliang.core.util.EncryptUtil;
import com.beust.jcommander.JCommander;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 本地调试处理类，便于本地debug
 *
 */
public class EncryptHandlerUtil {

  private static final Logger LOG = LoggerFactory.getLogger(EncryptHandlerUtil.class);

  /**
   * 本地调试入口
   */
  public static void main(String[] args) throws Exception {
    LOG.info("Start main with lib dir {}", System.getProperty("java.library.path"));
    EncryptParam encryptParam = new EncryptParam();
    try {
      // Any parsing failure, including a missing required flag, is logged and rethrown as a
      // WuliangException.
      JCommander cmdParser = JCommander.newBuilder()
              .addObject(encryptParam)
              .build();
      cmdParser.parse(args);
    } catch (Exception e) {
      LOG.error("error ", e);
      throw new WuliangException(ErrorCode.SS_RUN_JOB_ERROR_FOR, "参数解析异常");
    }

    String type = encryptParam.getProtocolType();
    ProtocolType protocolType = ProtocolType.getByEnumName(type);
    // An unrecognized type name gives null and is rejected here, before any spec is built.
    if (protocolType == null) {
      throw new WuliangException(ErrorCode.SS_RUN_JOB_ERROR_FOR,"不支持的协议类型:" + type);
    }
    String specStr = encryptParam.getSpecStr();

    Spec spec = SpecFactory.gennerateSpec(protocolType, specStr);

    // A null Spec is reported with the same unsupported-protocol message as an unknown type.
    if (spec == null) {
      throw new WuliangException(ErrorCode.SS_RUN_JOB_ERROR_FOR,"不支持的协议类型:" + type);
    }
    EncryptUtil encryptUtil = EncryptFactory.buildEncrypt(protocolType, spec);
    String msg = encryptParam.getInputStr();
    String function = encryptParam.getFunctionName();
    String result = encryptUtil.encrypt(msg,function);
    LOG.info("Encrypt from {} to {}", msg, result);
    System.out.println("Encrypt msg " + msg + " out to " + result);
  }
}
