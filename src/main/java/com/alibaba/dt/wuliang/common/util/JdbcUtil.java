/*
 * Validates a JDBC URL and a schema name against fixed patterns, and rewrites a URL to point at a
 * given schema with cursor fetching enabled. checkJdbcUrl throws WuliangException naming the first
 * part that fails. mergeUrl only reshapes the string and checks nothing itself.
 */
package com.alibaba.dt.wuliang.common.util;

import com.alibaba.dt.wuliang.common.ErrorCode;
import com.alibaba.dt.wuliang.common.WuliangException;

import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JdbcUtil {

    private static final Logger logger = LoggerFactory.getLogger(JdbcUtil.class);


    public static void checkJdbcUrl(String url,String schema) throws WuliangException {
        logger.info("check jdbc for url:{} schema:{}",url.split("\\?")[0],schema);
        String[] item = url.split("\\?");
        String urlPrefix = item[0];
        String[] info = urlPrefix.split(":");
        if(info.length < 4){
            throw new WuliangException(ErrorCode.REQUEST_PARAM_ERROR_FOR,"Illegal url");
        }
        String protocol = info[1];
        // substring(2) drops the leading // of the host segment.
        String host = info[2].substring(2);
        String port = info[3];
        logger.info("check jdbc for protocol:{} host:{} port:{}",protocol,host,port);
        if(!"mysql".equals(protocol) && !"postgresql".equals(protocol) && !"sqlserver".equals(protocol) && !"oracle".equals(protocol)){
            throw new WuliangException(ErrorCode.REQUEST_PARAM_ERROR_FOR,"Illegal protocol");
        }
        if(!Pattern.matches("^[a-zA-Z0-9\\_\\-\\.]+$",host)){
            throw new WuliangException(ErrorCode.REQUEST_PARAM_ERROR_FOR,"Illegal host");
        }
        // The port may end with one slash but nothing after it: "3306" and "3306/" pass, while
        // "3306/sales" is rejected. The database is supplied separately as schema.
        if(!Pattern.matches("^[0-9]+/?$",port)){
            throw new WuliangException(ErrorCode.REQUEST_PARAM_ERROR_FOR,"Illegal port");
        }

        if(!Pattern.matches("^[a-zA-Z0-9\\_\\-\\.]+$",schema)){
            throw new WuliangException(ErrorCode.REQUEST_PARAM_ERROR_FOR,"Illegal database");
        }
    }

    public static String mergeUrl(String url,String schema){
        // Splitting on / puts host and port at index 2 and, if present, the database segment with
        // its query at index 3.
        String[] words = url.split("/");
        String fetchOpen = "&useCursorFetch=true";
        String newUrl = null;
        if(words.length >= 4){
            String word3 = words[3];
            String[] params = word3.split("\\?");
            // Without a "?" the old segment is replaced by the new schema and only the fetch
            // option is added as a parameter.
            if(params.length == 1){
                words[3] = schema + "?" + fetchOpen.substring(1);
                newUrl = String.join("/", words);
            }else{
                words[3] = schema + "?" + params[1] + fetchOpen;
                newUrl = String.join("/", words);
            }
        }else{
            String words2 = words[2];
            String[] params = words2.split("\\?",2);
            boolean containsParam = params.length > 1;
            if(!containsParam){
                newUrl = String.join("/", words) + "/" + schema;
            }else{
                words[2] = params[0];
                newUrl = String.join("/", words) + "/" + schema + "?" + params[1] + fetchOpen;
            }
        }
        return newUrl;
    }
}
