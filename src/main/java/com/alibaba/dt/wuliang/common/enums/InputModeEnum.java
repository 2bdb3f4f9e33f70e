/*
 * Three input modes as plain constants with no attached data.
 */
package com.alibaba.dt.wuliang.common.enums;

public enum InputModeEnum {
  INPUT_INBOX,
  INPUT_INLINE,
  DROP_DOWN
}
