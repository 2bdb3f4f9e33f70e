/*
 * Declares an empty public class in the transport package with no members.
 */
package com.alibaba.dt.wuliang.core.transport;

public class DownLoadCheck {

}
