/*
 * Resolves date placeholders written as ${pattern} or ${pattern±offset} against a given instant. A
 * placeholder can be resolved on its own, collected into a list, checked for validity, or
 * substituted inside a text. Every placeholder goes through parseDynamicDate, which strips the
 * delimiters and picks a Java date pattern, first from formatMap and then from formatList by
 * prefix. It then hands off to parse, which shifts the instant and formats it. The class also
 * offers plain Date formatting, parsing and day arithmetic. All conversions use the fixed
 * Asia/Shanghai zone, so results do not depend on the JVM default zone.
 */
package com.alibaba.dt.wuliang.common.util;

import com.alibaba.dt.wuliang.common.ErrorCode;
import com.alibaba.dt.wuliang.common.WuliangException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DateUtil {

    /**
     * Delimiters of a placeholder; parseDynamicDate removes every occurrence of each of them, not
     * just the outer pair.
     */
    private static final String start = "${";

    private static final String end = "}";

    private static final String YYYY = "yyyy";

    private static final String MM = "MM";

    private static final String DD = "dd";

    private static final String HH = "HH";


    private static final String YYYYMMDD = "yyyyMMdd";

    public static final String YYYY_MM_DD = "yyyy-MM-dd";

    public static final String YYYY_MM_DD_HH_MIN_SS = "yyyy-MM-dd HH:mm:ss";

    private static final String YYYYMMDDHH = "yyyyMMddHH";

    private static final String YYYYMMDDHHMMSS = "yyyyMMddHHmmss";

    /**
     * Milliseconds in one day, 1000 * 60 * 60 * 24 = 86,400,000; the L suffix makes the last
     * multiplication long.
     */
    private static final Long DAY_TIME = 1000 * 60 * 60 * 24L;

    /**
     * getFormat tries these patterns in this order, and a longer pattern must come before any
     * pattern that is its prefix. If yyyyMMdd came first, "yyyyMMddHH+1" would match it and leave
     * "HH1" for Long.parseLong, which throws NumberFormatException.
     */
    private static final List<String> formatList = Arrays.asList(
            "yyyy-MM-dd HH:mm:ss",
            "yyyyMMddHH",
            "yyyy-MM-dd",
            "yyyyMMdd",
            "yyyy",
            "MM",
            "dd",
            "HH");

    /**
     * Exact lowercase aliases, with mi for minutes, mapped to Java patterns. A key matches only
     * the whole placeholder body, so an alias cannot carry an offset.
     */
    private static final Map<String,String> formatMap = new HashMap<String,String>(){{
        put("yyyy-mm-dd hh:mi:ss",YYYY_MM_DD_HH_MIN_SS);
        put("yyyymmddhh",YYYYMMDDHH);
        put("yyyy-mm-dd",YYYY_MM_DD);
        put("yyyymmdd",YYYYMMDD);
        put("yyyy",YYYY);
        put("mm",MM);
        put("dd",DD);
        put("hh",HH);
    }};

    /**
     * Expose the placeholder delimiters so callers can build expressions that parseDynamicDate
     * accepts.
     */
    public static String getStart() {
        return start;
    }

    public static String getEnd() {
        return end;
    }

    public static String getYyyyMmDdHhMinSs() {
        return YYYY_MM_DD_HH_MIN_SS;
    }

    public static String getYyyymmddhh() {
        return YYYYMMDDHH;
    }

    public static String getYyyymmdd() {
        return YYYYMMDD;
    }

    /**
     * 解析动态日期表达式
     *
     * @param exp
     * @param dt
     * @return
     * @throws WuliangException
     */
    public static String parseDynamicDate(String exp, Date dt) throws WuliangException {
        if (Strings.isNullOrEmpty(exp)) {
            throw new WuliangException(ErrorCode.REQUEST_PARAM_ERROR_FOR, "请输入表达式");
        }
        if (dt == null) {
            throw new WuliangException(ErrorCode.REQUEST_PARAM_ERROR_FOR, "请指定调度时间");
        }
        String content = exp;
        // Only text that begins with ${ and ends with } gets past this check; anything else, such
        // as a bare "yyyy", reaches the exception below.
        if (content.startsWith(start) && content.endsWith(end)) {
            content = content.replace(start, "");
            content = content.replace(end, "");
            String format = null;
            // On an alias hit the body is replaced by the Java pattern itself, so parse sees a
            // body equal to its format and formats without shifting.
            if(formatMap.containsKey(content)){
                format = formatMap.get(content);
                content = format;
            }else {
                // Otherwise the body must start with a Java pattern, and the match is case
                // sensitive: "${yyyyMMdd-1}" resolves to yyyyMMdd, while "${yyyymmdd-1}" matches
                // nothing and throws.
                format = getFormat(content);
            }
            return parse(content,dt,format);
        }
        throw new WuliangException(ErrorCode.REQUEST_PARAM_ERROR_FOR, "错误的表达式");
    }

    /**
     * 解析和转换一个文本的多个表达式
     *
     * @param exp
     * @param dt
     * @return
     */
    public static List<String> parseMultiDynamicDate(String exp, Date dt) throws WuliangException {
        List<String> result = new ArrayList<String>();
        if (Strings.isNullOrEmpty(exp)) {
            return result;
        }
        // The match is reluctant, so in "${yyyy}-${MM}" each placeholder is found separately.
        // m.group() keeps the delimiters that parseDynamicDate requires.
        String p = "\\$\\{(.*?)\\}";
        Pattern pa = Pattern.compile(p);
        Matcher m = pa.matcher(exp);

        // The first placeholder that fails aborts the whole call; results keep the order in which
        // the placeholders appear.
        while (m.find()) {
            String dtStr = parseDynamicDate(m.group(), dt);
            result.add(dtStr);
        }
        return result;
    }

    /**
     * 校验一个文本的多个表达式
     *
     * @param exp
     * @param dt
     * @return
     */
    public static Boolean checkDynamicDate(String exp, Date dt) {
        List<String> result = new ArrayList<String>();
        if (Strings.isNullOrEmpty(exp)) {
            return true;
        }
        String p = "\\$\\{(.*?)\\}";
        Pattern pa = Pattern.compile(p);
        Matcher m = pa.matcher(exp);
        // The first expression that fails to parse makes the whole text invalid; both
        // WuliangException and NumberFormatException are caught here.
        while (m.find()) {
            try {
                String dtStr = parseDynamicDate(m.group(), dt);
            } catch (WuliangException | NumberFormatException e) {
                return false;
            }
        }
        return true;
    }

    /**
     * 解析和转换一个文本的多个表达式
     *
     * @param exp
     * @param dt
     * @return
     */
    public static String parseAndReplaceMultiDynamicDate(String exp, Date dt) throws WuliangException {
        if (Strings.isNullOrEmpty(exp)) {
            return "";
        }
        String p = "\\$\\{(.*?)\\}";
        Pattern pa = Pattern.compile(p);
        Matcher m = pa.matcher(exp);

        while (m.find()) {
            String dtStr = parseDynamicDate(m.group(), dt);
            // The matcher walks the original text while exp is rewritten. replaceFirst always
            // replaces the leftmost remaining placeholder, and matches are visited left to right,
            // so the k-th resolved value lands in the k-th placeholder.
            exp = exp.replaceFirst(p,dtStr);
        }
        return exp;
    }

    /**
     * 获取时间格式
     * @param exp
     * @return
     * @throws WuliangException
     */
    private static String getFormat(String exp) throws WuliangException {
        // The first prefix match wins, so the order of formatList decides the format.
        for (String format : formatList) {
            if (exp.startsWith(format)) {
                return format;
            }
        }
        throw new WuliangException(ErrorCode.REQUEST_PARAM_ERROR_FOR, "错误的表达式");
    }

    /**
     * 按照指定格式解析
     *
     * @param exp
     * @param ds
     * @param format
     * @return
     */
    private static String parse(String exp, Date ds, String format) {
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern(format);
        // Converts the instant to wall-clock time in Asia/Shanghai before any offset is applied,
        // so month and day arithmetic follow that zone's calendar.
        LocalDateTime localDs = ds.toInstant().atZone(ZoneId.of("Asia/Shanghai")).toLocalDateTime();
        if(format.equals(exp)){
            return localDs.format(formatter);
        }
        // The offset is whatever remains after removing the pattern, the plus signs and the
        // spaces: "yyyyMMdd + 3" gives 3 and "yyyyMMdd-1" gives -1. A remainder that is not an
        // integer throws NumberFormatException.
        long num = Long.parseLong(exp.replace(format, "").replace("+","").replace(" ",""));
        LocalDateTime result;
        // Only HH (hours), MM (months) and yyyy (years) pick their own unit. Every other pattern
        // shifts by days, including yyyyMMddHH and the full date-time pattern, so "yyyyMMddHH+1"
        // moves one day ahead.
        if (HH.equals(format)) {
            result = localDs.plusHours(num);
        } else if(MM.equals(format)){
            result = localDs.plusMonths(num);
        } else if(YYYY.equals(format)){
            result= localDs.plusYears(num);
        }else {
            result = localDs.plusDays(num);
        }
        return result.format(formatter);
    }

    public static Date parseDate(String exp, String format) throws ParseException {

        SimpleDateFormat sDateFormat = new SimpleDateFormat(format);
        // Non-lenient parsing rejects out-of-range fields, such as month 13, with a ParseException
        // instead of rolling them over, and the exception reaches the caller unchanged.
        sDateFormat.setLenient(false);
        sDateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            return sDateFormat.parse(exp);
        } catch (ParseException ex) {
            throw ex;
        }
    }

    public static String format(Date date) {
        // Uses yyyyMMddHHmmss, which gives fourteen digits.
        return format(date, YYYYMMDDHHMMSS);
    }

    public static String format(Date date, String format) {
        // A new SimpleDateFormat is built on each call, so no formatter instance is shared between
        // threads.
        SimpleDateFormat sDateFormat = new SimpleDateFormat(format);
        sDateFormat.setLenient(false);
        sDateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        return sDateFormat.format(date);
    }

    /**
     * Null-tolerant conversion to epoch milliseconds; formatFromLong does the reverse.
     */
    public static Long formatToLong(Date date){
        if (date == null){
            return null;
        }
        return date.getTime();
    }

    /**
     * 计算date1与date2的天数差
     * @param date1
     * @param date2
     * @return int
     */
    public static int sub(Date date1, Date date2){
        Long datetime = date1.getTime();
        Long date2time = date2.getTime();
        Long diff = datetime - date2time;
        // The whole-day count is truncated toward zero and then 1 is added. Two dates 36 hours
        // apart give 2, the same instant gives 1, and date1 12 hours before date2 also gives 1.
        Long diffDay = diff / DAY_TIME + 1;
        return diffDay.intValue();
    }


    public static Date formatFromLong(Long dateLong){
        if (dateLong == null){
            return null;
        }
        Date date = new Date(dateLong);
        return date;
    }

    /**
     * 获取当前时间过days天后的日期
     * @return Date
     */
    public static Date getDaysAfter(int days){
        Long current = System.currentTimeMillis();
        // Multiplying by the unboxed DAY_TIME widens days to long, so 30 days is 2,592,000,000 ms
        // without int overflow; negative days give a past date.
        Long after = current + days * DAY_TIME;
        return formatFromLong(after);
    }
}
