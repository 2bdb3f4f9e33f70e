/*
 * Resolution error holding a message key and its arguments; getMessage formats the text on every
 * call, looking the key up under the "TypeError." prefix.
 */
package com.aliyun.odps.compiler.function;

import com.aliyun.odps.compiler.log.CompilerMessages;

public class UdfResolveException extends FunctionResolveException {

  String messageKey;
  Object[] params;

  public UdfResolveException(String messageKey, Object... params) {
    this.messageKey = messageKey;
    this.params = params;
  }

  @Override
  public String getMessage() {
    return CompilerMessages.formatMessage("TypeError." + messageKey, params);
  }

  public String getMessageKey() {
    return messageKey;
  }

  public Object[] getParams() {
    return params;
  }
}
