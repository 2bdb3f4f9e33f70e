/*
 * Static checks that guess whether a single string looks like a particular kind of value: an
 * address, a name, an ID, a network or device identifier, a date, a phone number or an email. Each
 * public method takes one string and returns a boolean, and no state is shared between calls apart
 * from two pattern constants. Most checks first reject input over a maximum length, then apply a
 * regular expression. Some checks go further with a checksum: the meid check calls isLuhn in base
 * 16, and the ID card and IMEI checks compute their own weighted digit sums.
 */
package com.alibaba.dt.adex.common.udf;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class ContentPattern {
    /**
     * Compiled once and reused by isHexDigits; it requires at least one hex character, so an empty
     * string fails.
     */
    static Pattern hexDigits = Pattern.compile("^[A-Fa-f0-9]+$");
    /**
     * Kept as a string and compiled on every isEmail call; the local part allows letters, digits,
     * underscore, hyphen and dot, and the domain needs at least one dot-separated label.
     */
    static String EMAIL_PATTERN_STR = "^[a-zA-Z0-9_\\-\\.]+@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+$";

    /**
     * 地址正则（模糊），可以识别以省、市、区级行政单位开头的中文地址。
     */
    public static boolean isAddress(String str) {
        // StringUtils.length treats null as 0, so null is not rejected by this guard.
        if(StringUtils.length(str)>100){
            return false;
        }
        // Only the city group is required; province, county and the trailing address are optional.
        // Classes such as [^自治州] exclude the individual characters listed, not the whole word. For
        // example "浙江省杭州市西湖区" splits into 浙江省, 杭州市 and 西湖区.
        String patternStr = "(?<province>[^省]+省|.+自治区|[^澳门]+澳门|[^香港]+香港|[^市]+市)?(?<city>[^自治州]+自治州|[^特别行政区]+特别行政区|[^市]+市|.*?地区|.*?行政单位|.+盟|市辖区|[^县]+县)(?<county>[^县]+县|[^市]+市|[^镇]+镇|[^区]+区|[^乡]+乡|.+场|.+旗|.+海域|.+岛)?(?<address>.*)";
        // 申明正则表达式
        Pattern pattern = Pattern.compile(patternStr);
        // 查看字符串是不是能够匹配上正则表达式
        Matcher matcher = pattern.matcher(str);
        // find rather than matches, so a matching substring anywhere in the input is enough.
        return matcher.find();
    }

    /**
     * 姓名检测
     */
    public static boolean isChineseName(String value) {
        // Null has length 0 and passes here, but startsWithAny returns false for null, so the
        // method still returns false.
        if(StringUtils.length(value)>4){
            return false;
        }
        String namePrefix = "赵,钱,孙,李,周,吴,郑,王,冯,陈," +
                "褚,卫,蒋,沈,韩,杨,朱,秦,尤,许," +
                "何,吕,施,张,孔,曹,严,华,金,魏," +
                "陶,姜,戚,谢,邹,喻,柏,水,窦,章," +
                "云,苏,潘,葛,奚,范,彭,郎,鲁,韦," +
                "昌,马,苗,凤,花,方,俞,任,袁,柳," +
                "酆,鲍,史,唐,费,廉,岑,薛,雷,贺," +
                "倪,汤,滕,殷,罗,毕,郝,邬,安,常," +
                "乐,于,时,傅,皮,卞,齐,康,伍,余," +
                "元,卜,顾,孟,平,黄,和,穆,萧,尹," +
                "姚,邵,湛,汪,祁,毛,禹,狄,米,贝," +
                "明,臧,计,伏,成,戴,谈,宋,茅,庞," +
                "熊,纪,舒,屈,项,祝,董,梁,杜,阮," +
                "蓝,闵,席,季,麻,强,贾,路,娄,危," +
                "江,童,颜,郭,梅,盛,林,刁,钟,徐," +
                "邱,骆,高,夏,蔡,田,樊,胡,凌,霍," +
                "虞,万,支,柯,昝,管,卢,莫,经,房," +
                "裘,缪,干,解,应,宗,丁,宣,贲,邓," +
                "郁,单,杭,洪,包,诸,左,石,崔,吉," +
                "钮,龚,程,嵇,邢,滑,裴,陆,荣,翁," +
                "荀,羊,於,惠,甄,曲,家,封,芮,羿," +
                "储,靳,汲,邴,糜,松,井,段,富,巫," +
                "乌,焦,巴,弓,牧,隗,山,谷,车,侯," +
                "宓,蓬,全,郗,班,仰,秋,仲,伊,宫," +
                "宁,仇,栾,暴,甘,钭,厉,戎,祖,武," +
                "符,刘,景,詹,束,龙,叶,幸,司,韶," +
                "郜,黎,蓟,薄,印,宿,白,怀,蒲,邰," +
                "从,鄂,索,咸,籍,赖,卓,蔺,屠,蒙," +
                "池,乔,阴,胥,能,苍,双,闻,莘," +
                "党,翟,谭,贡,劳,逄,姬,申,扶,堵," +
                "冉,宰,郦,雍,郤,璩,桑,桂,濮,牛," +
                "寿,通,边,扈,燕,冀,郏,浦,尚,农," +
                "温,别,庄,晏,柴,瞿,阎,充,慕,连," +
                "茹,习,宦,艾,鱼,容,向,古,易,慎," +
                "戈,廖,庾,终,暨,居,衡,步,都,耿," +
                "满,弘,匡,国,文,寇,广,禄,阙,东," +
                "欧,殳,沃,利,蔚,越,夔,隆,师,巩," +
                "厍,聂,晁,勾,敖,融,冷,訾,辛,阚," +
                "那,简,饶,空,曾,毋,沙,乜,养,鞠," +
                "须,丰,巢,关,蒯,相,查,後,荆,红," +
                "游,竺,权,逯,盖,益,桓,公"
                + ",万俟,司马,上官,欧阳,夏侯,诸葛,闻人,东方,赫连,皇甫,尉迟,公羊,澹台,公冶,宗政,濮阳,淳于,单于,太叔,申屠,公孙,仲孙,轩辕,令狐,钟离,宇文,长孙,慕容,鲜于,闾丘,司徒,司空,亓官,司寇,仉,督,子车,颛孙,端木,巫马,公西,漆雕,乐正,壤驷,公良,拓跋,夹谷,宰父,谷梁,晋,楚,闫,法,汝,鄢,涂,钦,段干,百里,东郭,南门,呼延,归,海,羊舌,微生,岳,帅,缑,亢,况,后,有,琴,梁丘,左丘,东门,西门,商,牟,佘,佴,伯,赏,南宫,墨,哈,谯,笪,年,爱,阳,佟,第五,言,福";
        // The prefix list holds single-character surnames followed by two-character compound ones,
        // and any one of them may start the value.
        boolean b = StringUtils.startsWithAny(value, namePrefix.split(","));
        // Values longer than 4 were already rejected above; this also rejects 1-character values,
        // even those that are a surname on their own.
        return b && value.length() <= 4 && value.length() >= 2;
    }

    /**
     * luhn校验
     *
     * @param base    进制
     * @param content meid字符串
     */
    public static boolean isLuhn(int base, String content) {
        // Luhn-style check in any base up to 36. In base 10, "79927398713" skips the trailing 3,
        // doubles 1, 8, 3, 2, 9 and adds 7, 9, 7, 7, 9 as they are. The digit sum is 67, so 10 - 7
        // = 3, which matches the last digit.
        int sum = 0;
        int i;
        for (i = 0; i < content.length(); i++) {
            int index = content.length() - i - 1;
            //因为最后一位是校验码，不需要参与算法计算
            if (i == 0) continue;
            // The loop walks from the right, and every second digit left of the check digit is
            // doubled, whatever the string length.
            if (i % 2 == 1) {
                String c = content.substring(index, index + 1);
                int num = Integer.parseInt(c, base);
                num = 2 * num;
                // A doubled value is reduced to its digit sum in the given base: in base 16, F
                // doubled is 30 = 0x1E, which adds 14 + 1 = 15.
                sum = sum + (num % base + num / base);
            } else {
                String c = content.substring(index, index + 1);
                int num = Integer.parseInt(c, base);
                sum = sum + (num % base + num / base);
            }
        }
        // When the sum is already a multiple of base, i equals base and the modulo below turns it
        // into 0, so the check digit must be 0.
        i = base - (sum % base);
        return i % base == Integer.parseInt(content.substring(content.length() - 1, content.length()), base);
    }

    /**
     * uuid检测
     */
    public static boolean isUUID(String content) {
        // The length limit is applied before trimming, so a padded 36-character UUID with spaces
        // around it is rejected.
        if(StringUtils.length(content)>36){
            return false;
        }
        // Null becomes an empty string, which the pattern does not match, so null yields false.
        content = Optional.ofNullable(content).orElse("").trim();
        String patternStr = "^[a-fA-F0-9]{8}-[a-fA-F0-9]{4}-[a-fA-F0-9]{4}-[a-fA-F0-9]{4}-[a-fA-F0-9]{12}$";
        Pattern pattern = Pattern.compile(patternStr);
        return pattern.matcher(content).find();
    }

    /**
     * mac检测
     */
    public static boolean isMac(String content) {
        if(StringUtils.length(content)>17){
            return false;
        }
        Set<String> blackList = new HashSet<>(Arrays.asList(
                "00:00:00:00:00:00",
                "02:00:00:00:00:00",
                "FF:FF:FF:FF:FF:FF",
                "01:23:45:67:89:AB"));
        // The blacklist is compared against the raw, untrimmed input, as an exact string.
        if (blackList.contains(content)) {
            return false;
        }
        content = Optional.ofNullable(content).orElse("").trim();
        // Each separator is checked on its own, so "AA-BB:CC-DD:EE-FF" also matches.
        String patternStr = "^[A-F0-9]{2}([-:][A-F0-9]{2}){5}$";
        Pattern pattern = Pattern.compile(patternStr, Pattern.CASE_INSENSITIVE);
        return pattern.matcher(content).find();
    }

    /**
     * ip检测
     *
     * @param content ip
     */
    public static boolean isIpAddress(String content) {
        if(StringUtils.length(content)>15){
            return false;
        }
        String patternStr = "^((2(5[0-5]|[0-4]\\d))|[0-1]?\\d{1,2})(\\.((2(5[0-5]|[0-4]\\d))|[0-1]?\\d{1,2})){3}$";
        Pattern pattern = Pattern.compile(patternStr);
        return pattern.matcher(content).find();
    }

    /**
     * 时间检测
     */
    public static boolean isDate(String content) {
        try {
            // The format is chosen from the length alone: 19, 10, 8, 14 (digits only) or 28
            // characters; any other length returns false.
            if (StringUtils.length(content) == 19) {
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(content);
                return true;
            } else if (StringUtils.length(content) == 10) {
                String delimiter = StringUtils.substring(content, 4, 5);

                // The character at index 4 becomes the delimiter. SimpleDateFormat is lenient by
                // default, so a value like "2023-13-45" still parses, which is why explicit range
                // checks follow.
                new SimpleDateFormat("yyyy" + delimiter + "MM" + delimiter + "dd").parse(content);
                // StringUtils.split treats each delimiter character as a separator and drops empty
                // tokens, so anything other than exactly three parts is rejected.
                String[] split = StringUtils.split(content, delimiter);
                if (split.length != 3) {
                    return false;
                }
                // 年月日验证
                if (Integer.parseInt(split[0]) > 2099 || Integer.parseInt(split[0]) < 1900) {
                    return false;
                }
                // Month and day are checked against 0-12 and 0-31, so a 0 is allowed through at
                // this point.
                if (Integer.parseInt(split[1]) < 0 || Integer.parseInt(split[1]) > 12) {
                    return false;
                }
                if (Integer.parseInt(split[2]) < 0 || Integer.parseInt(split[2]) > 31) {
                    return false;
                }
                return true;
            } else if (StringUtils.length(content) == 8) {
                if (StringUtils.isNumeric(content)) {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
                    simpleDateFormat.parse(content);
                    // STRICT resolution with uuuu rejects impossible dates such as "20230230",
                    // which the lenient SimpleDateFormat parse above would accept.
                    DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern("uuuuMMdd", Locale.CHINA).withResolverStyle(ResolverStyle.STRICT);
                    LocalDate.parse(content, dateTimeFormatter);
                    return true;
                } else {
                    // "yy-MM-dd" has its delimiter after two digits, "yyyy-M-d" after four.
                    String delimiter = StringUtils.isNumeric(StringUtils.substring(content, 2, 3))
                            ? StringUtils.substring(content, 4, 5) : StringUtils.substring(content, 2, 3);
                    // Parsed with a two-digit year pattern; the split below checks only month and
                    // day, not the year.
                    new SimpleDateFormat("yy" + delimiter + "MM" + delimiter + "dd").parse(content);
                    String[] split = StringUtils.split(content, delimiter);
                    if (split.length != 3) {
                        return false;
                    }
                    if (Integer.parseInt(split[1]) < 0 || Integer.parseInt(split[1]) > 12) {
                        return false;
                    }
                    if (Integer.parseInt(split[2]) < 0 || Integer.parseInt(split[2]) > 31) {
                        return false;
                    }
                    return true;
                }
            } else if (StringUtils.isNumeric(content) && StringUtils.length(content) == 14) {
                // A 14-digit value is read as year, month, day, hour, minute and second with no
                // separators.
                new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH).parse(content);
                return true;
            } else if (StringUtils.length(content) == 28) {
                new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.ENGLISH).parse(content);
                // Matches the output of Date.toString(), for example "Tue Jan 03 10:00:00 CST
                // 2023", which is 28 characters.
                return true;
            }
        } catch (Exception e) {
            // Any parse or number-format failure is printed and falls through to the final false.
            e.printStackTrace();
        }
        return false;
    }

    /**
     * meid检测
     */
    public static Boolean isMeid(String content) {
        // Inputs longer than 14 characters stop here, and the pattern below then requires exactly
        // 14 characters.
        if(StringUtils.length(content)>14){
            return false;
        }
        Set<String> blackList = new HashSet<>(Arrays.asList(
                "00000000-0000-0000-0000-000000000000",
                "00000000000000000000000000000000",
                "[]\",\"jhd\":\"[]\"}"
        ));
        if (blackList.contains(content)) {
            return false;
        }
        String patternStr = "^[a-fA-F0-9]{14}$";
        Pattern pattern = Pattern.compile(patternStr);
        // All 14 characters must be hex, and the last one is the base-16 Luhn check digit over the
        // first 13.
        return pattern.matcher(content).find() && isLuhn(16, content);
    }

    /**
     * oaid检测
     */
    public static Boolean isOaid(String content) {
        if(StringUtils.length(content)>36){
            return false;
        }
        Set<String> blackList = new HashSet<>(Arrays.asList(
                "00000000-0000-0000-0000-000000000000",
                "00000000000000000000000000000000",
                "[]\",\"jhd\":\"[]\"}"
        ));
        // Hyphens may appear anywhere among the 36 characters; their positions are not checked.
        String patternStr = "^[a-fA-F0-9-]{36}$";
        if (blackList.contains(content)) {
            return false;
        }
        Pattern pattern = Pattern.compile(patternStr);
        return pattern.matcher(content).find();
    }

    /**
     * android
     */
    public static Boolean isAndroid(String content) {
        Set<String> blackList = new HashSet<>(Arrays.asList(
                "00000000-0000-0000-0000-000000000000",
                "00000000000000000000000000000000",
                "[]\",\"jhd\":\"[]\"}"
        ));
        // Exactly 16 hex digits, with no trimming.
        String patternStr = "^[a-fA-F0-9]{16}$";
        Pattern pattern = Pattern.compile(patternStr);
        return pattern.matcher(content).find();
    }

    /**
     * idcard 18位身份证
     */
    public static Boolean isIdCard(String content) {
        try {
            // The value is trimmed and null becomes empty before the length check, so surrounding
            // spaces do not cause a rejection.
            content = Optional.ofNullable(content).orElse("").trim();
            if (StringUtils.length(content) != 18) {
                return false;
            }
            // Six-digit region code starting 1-9, a birth year 18xx, 19xx or 20xx, month 01-12, a
            // two-digit day form, three sequence digits and a final digit or X.
            String patternStr = "(^[1-9]\\d{5}(18|19|20)\\d{2}((0[1-9])|(10|11|12))(([0-2][1-9])|10|20|30|31)\\d{3}[0-9Xx]$)";
            Pattern pattern = Pattern.compile(patternStr);
            boolean find = pattern.matcher(content).find();
            if (!find) {
                return false;
            }
            if (content.length() == 15) {
                return true;
            }
            // Weights for the first 17 digits, and the check character for each weighted-sum
            // remainder 0-10.
            List<Integer> p = new ArrayList<>(Arrays.asList(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2));
            List<String> mods = new ArrayList<>(Arrays.asList("1", "0", "X", "9", "8", "7", "6", "5", "4", "3", "2"));
            Long sum = 0L;
            int index;
            for (index = 0; index < 17; index++) {
                sum += Integer.parseInt(content.charAt(index) + "") * p.get(index);
            }
            // For example, a weighted sum of 167 gives 167 % 11 = 2, so the 18th character must be
            // "X".
            index = Integer.parseInt(sum % 11 + "");
            if ((content.charAt(17) + "").equals(mods.get(index))) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 邮箱检测
     */
    public static Boolean isEmail(String content) {
        if (!StringUtils.contains(content, "@")) {
            return false;
        }
        Pattern pattern = Pattern.compile(EMAIL_PATTERN_STR);
        return pattern.matcher(content).find();
    }

    /**
     * imei检测
     */
    public static Boolean isIMEI(String imei) {
        try {
            // Exactly 15 characters, all digits; null fails because its length is 0.
            if (StringUtils.length(imei) != 15 || !StringUtils.isNumeric(imei)) {
                return false;
            }
            char[] imeiChar = imei.toCharArray();
            int resultInt = 0;
            int crc;
            // crc advances twice per pass, once here and once by ++crc below, so indices 0, 2,
            // ..., 12 are added as they are and 1, 3, ..., 13 are doubled.
            for (crc = 0; crc < imeiChar.length - 1; crc++) {
                int a = Integer.parseInt(String.valueOf(imeiChar[crc]));
                int temp = Integer.parseInt(String.valueOf(imeiChar[++crc])) * 2;
                // A doubled value of 10 or more is reduced by 9, the same as adding its two
                // digits: 7 doubled is 14, which counts as 5.
                int b = temp < 10 ? temp : temp - 9;
                resultInt += a + b;
            }
            resultInt %= 10;
            // A total of 52 gives 52 % 10 = 2 and an expected check digit of 8; a total ending in
            // 0 expects 0.
            resultInt = resultInt == 0 ? 0 : 10 - resultInt;
            crc = Integer.parseInt(String.valueOf(imeiChar[14]));
            if (resultInt == crc) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * imsi检测
     */
    public static Boolean isIMSI(String content) {
        if (StringUtils.length(content) != 15 || !StringUtils.isNumeric(content)) {
            return false;
        }
        //460
        Set<String> mccList = new HashSet<>(Arrays.asList(
                "460"));
        // The first three digits must be exactly "460", so "46002..." continues while "45204..."
        // is rejected.
        if (!mccList.contains(content.substring(0, 3))) {
            return false;
        }
        Set<String> mncList = new HashSet<>(Arrays.asList(
                "00",
                "01",
                "02",
                "03",
                "05",
                "06",
                "07",
                "09",
                "11",
                "20"));
        // Digits 4 and 5 must be one of the listed two-digit codes; the remaining ten digits are
        // not examined.
        return mncList.contains(content.substring(3, 5));
    }

    /**
     * 16进制编码判断
     */
    public static boolean isHexDigits(String content) {
        // A null argument is passed directly to the matcher without a guard.
        return hexDigits.matcher(content).find();
    }

    /**
     * 手机号检测
     *
     * @param content 手机号
     */
    public static Boolean isPhone(String content) {
        if(StringUtils.length(content)>13){
            return false;
        }
        // Not anchored, so a valid 11-digit number with optional hyphens after the third and
        // seventh digits may sit anywhere in the input of up to 13 characters.
        String patternStr = "(13[0-9]|14[05789]|15[012356789]|16[2567]|17[01235678]|18[0-9]|19[1356789])-?\\d{4}-?\\d{4}";
        Pattern pattern = Pattern.compile(patternStr);
        return pattern.matcher(content).find();
    }

    /**
     * Prints the result for one hyphenated sample number.
     */
    public static void main(String[] args) {
        System.out.println(isPhone("139-5588-5588"));
    }
}
