/*
 * Holds the four command-line flags read by EncryptHandlerUtil. JCommander fills the fields, and
 * every flag is required, so parsing fails if any one is missing.
 */
package com.alibaba.dt.wuliang.core.tool.debug;

import com.beust.jcommander.Parameter;

import lombok.Data;

/**
 * Lombok generates the getters that EncryptHandlerUtil calls.
 */
@Data
public class EncryptParam {

  private static final String PROTOCOL_TYPE = "--protocolType";

  private static final String SPEC_STR = "--specStr";

  private static final String INPUT_STR = "--inputStr";

  private static final String FUNCTION = "--function";

  @Parameter(names = PROTOCOL_TYPE, description = "protocol type", required = true)
  private String protocolType;

  @Parameter(names = SPEC_STR, description = "spec str", required = true)
  private String specStr;

  @Parameter(names = INPUT_STR, description = "input str", required = true)
  private String inputStr;

  @Parameter(names = FUNCTION, description = "function name", required = true)
  private String functionName;

}
