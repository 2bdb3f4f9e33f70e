/*
 * Adds nothing to DownLoadCheck; all behaviour is inherited.
 */
package com.alibaba.dt.wuliang.core.transport.impl;

import com.alibaba.dt.wuliang.core.transport.DownLoadCheck;

public class CountDownLoadCheck extends DownLoadCheck {
}
