/*
 * Command-line check that builds an OdpsTool from the ak, sk, endpoint and project arguments, then
 * logs the count getTableCount returns for the named table.
 */
package com.alibaba.dt.wuliang.core.tool;

import com.alibaba.dt.wuliang.core.tool.external.OdpsTool;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OdpsCheckTool {

    private static final Logger LOG = LoggerFactory.getLogger(OdpsCheckTool.class);

    public static void main(String []args) {
        // Expects five positional arguments; with fewer, this throws
        // ArrayIndexOutOfBoundsException.
        String ak = args[0];
        String sk = args[1];
        String endpoint = args[2];
        String project = args[3];
        String name = args[4];

        OdpsTool odpsTool = new OdpsTool(ak, sk, endpoint, project);
        Long total = odpsTool.getTableCount(name, null);
        LOG.info("Total {}", total);
    }

}
