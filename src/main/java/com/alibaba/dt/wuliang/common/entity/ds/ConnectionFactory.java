/*
 * Resolves a data source type to a class by reflection and returns the Class itself, not an
 * instance. The class name is built from this package, the type's name and the suffix
 * "Connection".
 */
package com.alibaba.dt.wuliang.common.entity.ds;

import com.alibaba.dt.wuliang.common.ErrorCode;
import com.alibaba.dt.wuliang.common.WuliangException;
import com.alibaba.dt.wuliang.common.enums.DataSourceType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectionFactory {

    private static final Logger LOG = LoggerFactory.getLogger(ConnectionFactory.class);

    private static final String CONNECTION_PACKAGE = "com.alibaba.dt.wuliang.common.entity.ds";

    private static final String CONNECTION_UTIL_SUFFIX = "Connection";

    /**
     * For example, a type whose getName() returns "Foo" loads
     * com.alibaba.dt.wuliang.common.entity.ds.FooConnection. A null dsType fails at getName()
     * before the try block.
     */
    public static Class createConnection(DataSourceType dsType) throws WuliangException {

        StringBuilder classPathBuilder = new StringBuilder();
        classPathBuilder.append(CONNECTION_PACKAGE);
        classPathBuilder.append(".");
        classPathBuilder.append(dsType.getName());
        classPathBuilder.append(CONNECTION_UTIL_SUFFIX);
        String className = classPathBuilder.toString();
        try {
            // Any load failure, such as no class existing under the built name, is logged and
            // rethrown as a WuliangException with a request-parameter error code whose message
            // includes the name that was looked up.
            return Class.forName(className);
        } catch (Exception e) {
            e.printStackTrace();
            LOG.error("In config task execute error ", e);
            throw new WuliangException(ErrorCode.REQUEST_PARAM_ERROR_FOR,"非法的数据源类型:"+className);
        }
    }
}
