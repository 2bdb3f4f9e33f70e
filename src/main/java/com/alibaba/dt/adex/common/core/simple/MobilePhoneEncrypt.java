/*
 * Masks phone numbers for display. It keeps any recognised international calling prefix, the first
 * three characters after it and the last four characters, and replaces everything in between with
 * asterisks. A static table of calling codes is filled once when the class loads and is not
 * written afterwards. encrypt consults that table only through containsKey, to decide how long a
 * '+' prefix is. main just prints sample results.
 */
package com.alibaba.dt.adex.common.core.simple;

import java.util.HashMap;
import java.util.Map;

/**
 * 手机号码加密（123****1234)
 */
public class MobilePhoneEncrypt {

    /**
     * Keys are calling codes without the plus sign, one to four digits long. encrypt only asks
     * whether a candidate prefix is a key, so the country names stored as values are not read in
     * this class.
     */
    private static Map<String, String> areaCodeMap = new HashMap<String, String>();

    static{
        // Runs once during class initialization, which completes before any call to encrypt can
        // proceed, so lookups never see a partly filled table.
        areaCodeMap.put("244", "安哥拉(Angola)");
        areaCodeMap.put("93", "阿富汗(Afghanistan)");
        areaCodeMap.put("355", "阿尔巴尼亚(Albania)");
        areaCodeMap.put("213", "阿尔及利亚(Algeria)");
        areaCodeMap.put("376", "安道尔共和国(Andorra)");
        areaCodeMap.put("1264", "安圭拉岛(Anguilla)");
        areaCodeMap.put("1268", "安提瓜和巴布达(Antigua and Barbuda)");
        areaCodeMap.put("54", "阿根廷(Argentina)");
        areaCodeMap.put("374", "亚美尼亚(Armenia)");
        areaCodeMap.put("247", "阿森松(Ascension)");
        areaCodeMap.put("61", "澳大利亚(Australia)");
        areaCodeMap.put("43", "奥地利(Austria)");
        areaCodeMap.put("994", "阿塞拜疆(Azerbaijan)");
        areaCodeMap.put("1242", "巴哈马(Bahamas)");
        areaCodeMap.put("973", "巴林(Bahrain)");
        areaCodeMap.put("880", "孟加拉国(Bangladesh)");
        areaCodeMap.put("1246", "巴巴多斯(Barbados)");
        areaCodeMap.put("375", "白俄罗斯(Belarus)");
        areaCodeMap.put("32", "比利时(Belgium)");
        areaCodeMap.put("501", "伯利兹(Belize)");
        areaCodeMap.put("229", "贝宁(Benin)");
        areaCodeMap.put("1441", "百慕大群岛(Bermuda Is.)");
        areaCodeMap.put("591", "玻利维亚(Bolivia)");
        areaCodeMap.put("267", "博茨瓦纳(Botswana)");
        areaCodeMap.put("55", "巴西(Brazil)");
        areaCodeMap.put("673", "文莱(Brunei)");
        areaCodeMap.put("359", "保加利亚(Bulgaria)");
        areaCodeMap.put("226", "布基纳法索(Burkina-faso)");
        areaCodeMap.put("95", "缅甸(Burma)");
        areaCodeMap.put("257", "布隆迪(Burundi)");
        areaCodeMap.put("237", "喀麦隆(Cameroon)");
        // Every four-digit key in this table begins with 1, and encrypt tries the one-digit key
        // "1" first, so a number such as "+1264..." is cut after "+1" and treated as having a
        // two-character prefix.
        areaCodeMap.put("1", "加拿大(Canada)");
        areaCodeMap.put("1345", "开曼群岛(Cayman Is.)");
        areaCodeMap.put("236", "中非共和国(Central African Republic)");
        areaCodeMap.put("235", "乍得(Chad)");
        areaCodeMap.put("56", "智利(Chile)");
        areaCodeMap.put("86", "中国(China)");
        areaCodeMap.put("57", "哥伦比亚(Colombia)");
        areaCodeMap.put("242", "刚果(Congo)");
        areaCodeMap.put("682", "库克群岛(Cook Is.)");
        areaCodeMap.put("506", "哥斯达黎加(Costa Rica)");
        areaCodeMap.put("53", "古巴(Cuba)");
        areaCodeMap.put("357", "塞浦路斯(Cyprus)");
        areaCodeMap.put("420", "捷克(Czech)");
        areaCodeMap.put("45", "丹麦(Denmark)");
        areaCodeMap.put("253", "吉布提(Djibouti)");
        areaCodeMap.put("1890", "多米尼加共和国(Dominica Rep.)");
        areaCodeMap.put("593", "厄瓜多尔(Ecuador)");
        areaCodeMap.put("20", "埃及(Egypt)");
        areaCodeMap.put("503", "萨尔瓦多(EI Salvador)");
        areaCodeMap.put("372", "爱沙尼亚(Estonia)");
        areaCodeMap.put("251", "埃塞俄比亚(Ethiopia)");
        areaCodeMap.put("679", "斐济(Fiji)");
        areaCodeMap.put("358", "芬兰(Finland)");
        areaCodeMap.put("33", "法国(France)");
        areaCodeMap.put("594", "法属圭亚那(French Guiana)");
        areaCodeMap.put("241", "加蓬(Gabon)");
        areaCodeMap.put("220", "冈比亚(Gambia)");
        areaCodeMap.put("995", "格鲁吉亚(Georgia)");
        areaCodeMap.put("49", "德国(Germany)");
        areaCodeMap.put("233", "加纳(Ghana)");
        areaCodeMap.put("350", "直布罗陀(Gibraltar)");
        areaCodeMap.put("30", "希腊(Greece)");
        areaCodeMap.put("1809", "格林纳达(Grenada)");
        areaCodeMap.put("1671", "关岛(Guam)");
        areaCodeMap.put("502", "危地马拉(Guatemala)");
        areaCodeMap.put("224", "几内亚(Guinea)");
        areaCodeMap.put("592", "圭亚那(Guyana)");
        areaCodeMap.put("509", "海地(Haiti)");
        areaCodeMap.put("504", "洪都拉斯(Honduras)");
        areaCodeMap.put("852", "香港(Hongkong)");
        areaCodeMap.put("36", "匈牙利(Hungary)");
        areaCodeMap.put("354", "冰岛(Iceland)");
        areaCodeMap.put("91", "印度(India)");
        areaCodeMap.put("62", "印度尼西亚(Indonesia)");
        areaCodeMap.put("98", "伊朗(Iran)");
        areaCodeMap.put("964", "伊拉克(Iraq)");
        areaCodeMap.put("353", "爱尔兰(Ireland)");
        areaCodeMap.put("972", "以色列(Israel)");
        areaCodeMap.put("39", "意大利(Italy)");
        areaCodeMap.put("225", "科特迪瓦(Ivory Coast)");
        areaCodeMap.put("1876", "牙买加(Jamaica)");
        areaCodeMap.put("81", "日本(Japan)");
        areaCodeMap.put("962", "约旦(Jordan)");
        areaCodeMap.put("855", "柬埔寨(Kampuchea （Cambodia）)");
        areaCodeMap.put("327", "哈萨克斯坦(Kazakstan)");
        areaCodeMap.put("254", "肯尼亚(Kenya)");
        areaCodeMap.put("82", "韩国(Korea)");
        areaCodeMap.put("965", "科威特(Kuwait)");
        areaCodeMap.put("331", "吉尔吉斯坦(Kyrgyzstan)");
        areaCodeMap.put("856", "老挝(Laos)");
        areaCodeMap.put("371", "拉脱维亚(Latvia)");
        areaCodeMap.put("961", "黎巴嫩(Lebanon)");
        areaCodeMap.put("266", "莱索托(Lesotho)");
        areaCodeMap.put("231", "利比里亚(Liberia)");
        areaCodeMap.put("218", "利比亚(Libya)");
        areaCodeMap.put("423", "列支敦士登(Liechtenstein)");
        areaCodeMap.put("370", "立陶宛(Lithuania)");
        areaCodeMap.put("352", "卢森堡(Luxembourg)");
        areaCodeMap.put("853", "澳门(Macao)");
        areaCodeMap.put("261", "马达加斯加(Madagascar)");
        areaCodeMap.put("265", "马拉维(Malawi)");
        areaCodeMap.put("60", "马来西亚(Malaysia)");
        areaCodeMap.put("960", "马尔代夫(Maldives)");
        areaCodeMap.put("223", "马里(Mali)");
        areaCodeMap.put("356", "马耳他(Malta)");
        areaCodeMap.put("1670", "马里亚纳群岛(Mariana Is.)");
        areaCodeMap.put("596", "马提尼克(Martinique)");
        areaCodeMap.put("230", "毛里求斯(Mauritius)");
        areaCodeMap.put("52", "墨西哥(Mexico)");
        areaCodeMap.put("373", "摩尔多瓦(Moldova)");
        areaCodeMap.put("377", "摩纳哥(Monaco)");
        areaCodeMap.put("976", "蒙古(Mongolia)");
        areaCodeMap.put("1664", "蒙特塞拉特岛(Montserrat Is.)");
        areaCodeMap.put("212", "摩洛哥(Morocco)");
        areaCodeMap.put("258", "莫桑比克(Mozambique)");
        areaCodeMap.put("264", "纳米比亚(Namibia)");
        areaCodeMap.put("674", "瑙鲁(Nauru)");
        areaCodeMap.put("977", "尼泊尔(Nepal)");
        areaCodeMap.put("599", "荷属安的列斯(Netheriands Antilles)");
        areaCodeMap.put("31", "荷兰(Netherlands)");
        areaCodeMap.put("64", "新西兰(New Zealand)");
        areaCodeMap.put("505", "尼加拉瓜(Nicaragua)");
        areaCodeMap.put("227", "尼日尔(Niger)");
        areaCodeMap.put("234", "尼日利亚(Nigeria)");
        areaCodeMap.put("850", "朝鲜(North Korea)");
        areaCodeMap.put("47", "挪威(Norway)");
        areaCodeMap.put("968", "阿曼(Oman)");
        areaCodeMap.put("92", "巴基斯坦(Pakistan)");
        areaCodeMap.put("507", "巴拿马(Panama)");
        areaCodeMap.put("675", "巴布亚新几内亚(Papua New Cuinea)");
        areaCodeMap.put("595", "巴拉圭(Paraguay)");
        areaCodeMap.put("51", "秘鲁(Peru)");
        areaCodeMap.put("63", "菲律宾(Philippines)");
        areaCodeMap.put("48", "波兰(Poland)");
        areaCodeMap.put("689", "法属玻利尼西亚(French Polynesia)");
        areaCodeMap.put("351", "葡萄牙(Portugal)");
        areaCodeMap.put("1787", "波多黎各(Puerto Rico)");
        areaCodeMap.put("974", "卡塔尔(Qatar)");
        areaCodeMap.put("262", "留尼旺(Reunion)");
        areaCodeMap.put("40", "罗马尼亚(Romania)");
        areaCodeMap.put("7", "俄罗斯(Russia)");
        areaCodeMap.put("1758", "圣卢西亚(Saint Lueia)");
        areaCodeMap.put("1784", "圣文森特岛(Saint Vincent)");
        areaCodeMap.put("684", "东萨摩亚（美）(Samoa Eastern)");
        areaCodeMap.put("685", "西萨摩亚(Samoa Western)");
        areaCodeMap.put("378", "圣马力诺(San Marino)");
        areaCodeMap.put("239", "圣多美和普林西比(Sao Tome and Principe)");
        areaCodeMap.put("966", "沙特阿拉伯(Saudi Arabia)");
        areaCodeMap.put("221", "塞内加尔(Senegal)");
        areaCodeMap.put("248", "塞舌尔(Seychelles)");
        areaCodeMap.put("232", "塞拉利昂(Sierra Leone)");
        areaCodeMap.put("65", "新加坡(Singapore)");
        areaCodeMap.put("421", "斯洛伐克(Slovakia)");
        areaCodeMap.put("386", "斯洛文尼亚(Slovenia)");
        areaCodeMap.put("677", "所罗门群岛(Solomon Is.)");
        areaCodeMap.put("252", "索马里(Somali)");
        areaCodeMap.put("27", "南非(South Africa)");
        areaCodeMap.put("34", "西班牙(Spain)");
        areaCodeMap.put("94", "斯里兰卡(Sri Lanka)");
        areaCodeMap.put("1758", "圣卢西亚(St.Lucia)");
        areaCodeMap.put("1784", "圣文森特(St.Vincent)");
        areaCodeMap.put("249", "苏丹(Sudan)");
        areaCodeMap.put("211", "南苏丹(South Sudan)");
        areaCodeMap.put("597", "苏里南(Suriname)");
        areaCodeMap.put("268", "斯威士兰(Swaziland)");
        areaCodeMap.put("46", "瑞典(Sweden)");
        areaCodeMap.put("41", "瑞士(Switzerland)");
        areaCodeMap.put("963", "叙利亚(Syria)");
        areaCodeMap.put("886", "台湾省(Taiwan)");
        areaCodeMap.put("992", "塔吉克斯坦(Tajikstan)");
        areaCodeMap.put("255", "坦桑尼亚(Tanzania)");
        areaCodeMap.put("66", "泰国(Thailand)");
        areaCodeMap.put("228", "多哥(Togo)");
        areaCodeMap.put("676", "汤加(Tonga)");
        areaCodeMap.put("1809", "特立尼达和多巴哥(Trinidad and Tobago)");
        areaCodeMap.put("216", "突尼斯(Tunisia)");
        areaCodeMap.put("90", "土耳其(Turkey)");
        areaCodeMap.put("993", "土库曼斯坦(Turkmenistan)");
        areaCodeMap.put("256", "乌干达(Uganda)");
        areaCodeMap.put("380", "乌克兰(Ukraine)");
        areaCodeMap.put("971", "阿拉伯联合酋长国(United Arab Emirates)");
        areaCodeMap.put("44", "英国(United Kiongdom)");
        areaCodeMap.put("1", "美国(United States of America)");
        areaCodeMap.put("598", "乌拉圭(Uruguay)");
        areaCodeMap.put("233", "乌兹别克斯坦(Uzbekistan)");
        areaCodeMap.put("58", "委内瑞拉(Venezuela)");
        areaCodeMap.put("84", "越南(Vietnam)");
        areaCodeMap.put("967", "也门(Yemen)");
        areaCodeMap.put("381", "南斯拉夫(Yugoslavia)");
        areaCodeMap.put("263", "津巴布韦(Zimbabwe)");
        areaCodeMap.put("243", "刚果民主共和国(Congo-kinshasa)");
        areaCodeMap.put("260", "赞比亚(Zambia)");
    }


    /**
     * Returns an empty string for null input, or for input shorter than seven characters after
     * spaces are removed. Otherwise it returns the kept prefix, the first three characters of the
     * middle part, one asterisk per remaining middle character, then the last four characters.
     * Only spaces are stripped, so hyphens count as characters and may be masked: "139-1122-5588"
     * gives "139******5588".
     */
    public static String encrypt(String mobilePhoneStr){
        if(mobilePhoneStr == null){
            return "";
        }
        // replaceAll takes a regular expression, and a single space matches only literal spaces,
        // not tabs. For example, "024 5555 0100" becomes "02455550100", which is later masked to
        // "024****0100".
        mobilePhoneStr = mobilePhoneStr.replaceAll(" ", "");
        // A minimum length of seven keeps the prefix probes below (up to substring(1, 5)) in range
        // and leaves at least three characters ahead of the four-character tail.
        if(mobilePhoneStr.length()<7){
            return "";
        }
        StringBuilder mobilePhoneStrBuilder = new StringBuilder();

        // centerStr is everything before the last four characters and still includes any prefix.
        // The prefix is removed once areaCode is known.
        String centerStr = mobilePhoneStr.substring(0, mobilePhoneStr.length() - 4);
        // The last four characters are appended unmasked at the end, whatever the prefix handling
        // decides.
        String suffixStr = mobilePhoneStr.substring(mobilePhoneStr.length() - 4, mobilePhoneStr.length());
        // Number of leading characters, plus sign included, that the branches below copy verbatim
        // into the output. It stays 0 when the number has no plus sign, e.g. "13577771111".
        int areaCode = 0;
        // +86 and +886 are matched explicitly before the generic table search. "+886" does not
        // start with "+86", so these two tests cannot shadow each other.
        if (mobilePhoneStr.startsWith("+86")) {
            mobilePhoneStrBuilder.append("+86");
            areaCode = 3;
        } else if (mobilePhoneStr.startsWith("+886")) {
            mobilePhoneStrBuilder.append("+886");
            areaCode = 4;
        } else if (mobilePhoneStr.startsWith("+")) {
            mobilePhoneStrBuilder.append("+");
            if (areaCodeMap.containsKey(mobilePhoneStr.substring(1, 2))) {
                mobilePhoneStrBuilder.append(mobilePhoneStr.substring(1, 2));
                areaCode = 2;
            } else if (areaCodeMap.containsKey(mobilePhoneStr.substring(1, 3))) {
                mobilePhoneStrBuilder.append(mobilePhoneStr.substring(1, 3));
                areaCode = 3;
            } else if (areaCodeMap.containsKey(mobilePhoneStr.substring(1, 4))) {
                mobilePhoneStrBuilder.append(mobilePhoneStr.substring(1, 4));
                areaCode = 4;
            } else if (areaCodeMap.containsKey(mobilePhoneStr.substring(1, 5))) {
                mobilePhoneStrBuilder.append(mobilePhoneStr.substring(1, 5));
                areaCode = 5;
            }
        }
        // The end index equals centerStr.length(), so this keeps only what follows the copied
        // prefix. For "+8613577771111", centerStr "+861357777" becomes "1357777".
        centerStr = centerStr.substring(areaCode, mobilePhoneStr.length() - 4);
        int passCode = 0;
        // With fewer than three middle characters left, none are kept and all are masked.
        // "+1234567" keeps "+1", leaves the middle "23" and yields "+1**4567".
        if (centerStr.length() >= 3) {
            mobilePhoneStrBuilder.append(centerStr.substring(0, 3));
            passCode = 3;
        }
        // Adds one asterisk for each middle character not already kept. For "+8613577771111" the
        // middle "1357777" keeps "135" and adds four asterisks, giving "+86135****1111".
        for (int i = passCode; i < centerStr.length(); i++) {
            mobilePhoneStrBuilder.append("*");
        }
        mobilePhoneStrBuilder.append(suffixStr);
        return mobilePhoneStrBuilder.toString();
    }

    /**
     * Prints sample results. The null, "" and "1" cases print empty lines because they fall under
     * the null or length checks.
     */
    public static void main(String[] args) {

        System.out.println(MobilePhoneEncrypt.encrypt(null));
        System.out.println(MobilePhoneEncrypt.encrypt(""));
        System.out.println(MobilePhoneEncrypt.encrypt("1"));
        System.out.println(MobilePhoneEncrypt.encrypt("+8613577771111"));
        System.out.println(MobilePhoneEncrypt.encrypt("13577771111"));
        System.out.println(MobilePhoneEncrypt.encrypt("024 5555 0100"));
        System.out.println(MobilePhoneEncrypt.encrypt("139-1122-5588"));
        System.out.println(MobilePhoneEncrypt.encrypt("+8601098987"));
        System.out.println(MobilePhoneEncrypt.encrypt("+8602345678"));
        System.out.println(MobilePhoneEncrypt.encrypt("+9002345679"));
        System.out.println(MobilePhoneEncrypt.encrypt("+6502345679"));
        System.out.println(MobilePhoneEncrypt.encrypt("057155550100"));
    }



}
