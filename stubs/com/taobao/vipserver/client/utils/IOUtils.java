// Stand-in for the service-discovery client's IOUtils (com.taobao.vipserver.client.utils); hands on
// to commons-io.
package com.taobao.vipserver.client.utils;

import java.io.IOException;
import java.io.Reader;
import java.util.List;

public class IOUtils {

    public static List<String> readLines(Reader input) throws IOException {
        return org.apache.commons.io.IOUtils.readLines(input);
    }
}
