/*
 * Masks a phone number for display by keeping only its dialing prefix and final character and
 * turning every other character into '*'. A static map, filled once when the class loads, holds
 * Chinese area codes (3 or 4 characters with a leading 0) and country calling codes (1 to 4
 * digits, no leading 0). encrypt reads only the map's keys, through containsKey. It removes
 * spaces, then walks one index along the cleaned string: an optional '+', the first prefix found
 * in the map, an optional '-', stars, and finally the last character. main prints sample results
 * for null, empty, domestic, spaced and international inputs.
 */
package com.alibaba.dt.adex.common.core.simple;

import java.util.HashMap;
import java.util.Map;

/**
 * 固话加密
 */
public class FixedPhoneEncrypt {
    /**
     * Keyed by dialing prefix, valued by place name. encrypt only tests whether a key exists, so
     * the name stored for a key never changes the masked output. The map is written only in the
     * static initializer below and is read-only after class loading. Several keys are put more
     * than once. HashMap keeps the value from the last put, and the key set stays the same.
     */
    private static Map<String, String> areaCodeMap = new HashMap<>();

    static {
        // Domestic entries include the trunk 0. No key here is "0" or a two-character string, so
        // encrypt matches a domestic code only at its third or fourth character. For example,
        // "0755" is kept only after "0", "07" and "075" all miss.
        areaCodeMap.put("010", "北京市");
        areaCodeMap.put("021", "上海市");
        areaCodeMap.put("022", "天津市");
        areaCodeMap.put("023", "重庆市");
        // These two keys have no leading 0 and are three characters long. For "+85212345678",
        // encrypt misses "8" and "85", then matches "852", so "+852" is kept in clear.
        areaCodeMap.put("852", "香港");
        areaCodeMap.put("853", "澳门");
        areaCodeMap.put("0310", "邯郸市");
        areaCodeMap.put("0311", "石家庄");
        areaCodeMap.put("0312", "保定市");
        areaCodeMap.put("0313", "张家口");
        areaCodeMap.put("0314", "承德市");
        areaCodeMap.put("0315", "唐山市");
        areaCodeMap.put("0316", "廊坊市");
        areaCodeMap.put("0317", "沧州市");
        areaCodeMap.put("0318", "衡水市");
        areaCodeMap.put("0319", "邢台市");
        areaCodeMap.put("0335", "秦皇岛");
        areaCodeMap.put("0570", "衢州市");
        areaCodeMap.put("0571", "杭州市");
        areaCodeMap.put("0572", "湖州市");
        areaCodeMap.put("0573", "嘉兴市");
        areaCodeMap.put("0574", "宁波市");
        areaCodeMap.put("0575", "绍兴市");
        areaCodeMap.put("0576", "台州市");
        areaCodeMap.put("0577", "温州市");
        areaCodeMap.put("0578", "丽水市");
        areaCodeMap.put("0579", "金华市");
        areaCodeMap.put("0580", "舟山市");
        areaCodeMap.put("024", "沈阳市");
        areaCodeMap.put("0410", "铁岭市");
        areaCodeMap.put("0411", "大连市");
        areaCodeMap.put("0412", "鞍山市");
        areaCodeMap.put("0413", "抚顺市");
        areaCodeMap.put("0414", "本溪市");
        areaCodeMap.put("0415", "丹东市");
        areaCodeMap.put("0416", "锦州市");
        areaCodeMap.put("0417", "营口市");
        areaCodeMap.put("0418", "阜新市");
        areaCodeMap.put("0419", "辽阳市");
        areaCodeMap.put("0421", "朝阳市");
        areaCodeMap.put("0427", "盘锦市");
        areaCodeMap.put("0429", "葫芦岛");
        areaCodeMap.put("027", "武汉市");
        areaCodeMap.put("0710", "襄城市");
        areaCodeMap.put("0711", "鄂州市");
        areaCodeMap.put("0712", "孝感市");
        areaCodeMap.put("0713", "黄州市");
        areaCodeMap.put("0714", "黄石市");
        areaCodeMap.put("0715", "咸宁市");
        areaCodeMap.put("0716", "荆沙市");
        areaCodeMap.put("0717", "宜昌市");
        areaCodeMap.put("0718", "恩施市");
        areaCodeMap.put("0719", "十堰市");
        areaCodeMap.put("0722", "随枣市");
        areaCodeMap.put("0724", "荆门市");
        areaCodeMap.put("0728", "江汉市");
        areaCodeMap.put("025", "南京市");
        areaCodeMap.put("0510", "无锡市");
        areaCodeMap.put("0511", "镇江市");
        areaCodeMap.put("0512", "苏州市");
        areaCodeMap.put("0513", "南通市");
        areaCodeMap.put("0514", "扬州市");
        areaCodeMap.put("0515", "盐城市");
        areaCodeMap.put("0516", "徐州市");
        areaCodeMap.put("0517", "淮阴市");
        // This put has the same key as the previous line, so the map ends up with this later value
        // for "0517".
        areaCodeMap.put("0517", "淮安市");
        areaCodeMap.put("0518", "连云港");
        areaCodeMap.put("0519", "常州市");
        areaCodeMap.put("0523", "泰州市");
        areaCodeMap.put("0470", "海拉尔");
        areaCodeMap.put("0471", "呼和浩特");
        areaCodeMap.put("0472", "包头市");
        areaCodeMap.put("0473", "乌海市");
        areaCodeMap.put("0474", "集宁市");
        areaCodeMap.put("0475", "通辽市");
        areaCodeMap.put("0476", "赤峰市");
        areaCodeMap.put("0477", "东胜市");
        areaCodeMap.put("0478", "临河市");
        areaCodeMap.put("0479", "锡林浩特");
        areaCodeMap.put("0482", "乌兰浩特");
        areaCodeMap.put("0483", "阿拉善左旗");
        areaCodeMap.put("0790", "新余市");
        areaCodeMap.put("0791", "南昌市");
        areaCodeMap.put("0792", "九江市");
        areaCodeMap.put("0793", "上饶市");
        areaCodeMap.put("0794", "临川市");
        areaCodeMap.put("0795", "宜春市");
        areaCodeMap.put("0796", "吉安市");
        areaCodeMap.put("0797", "赣州市");
        areaCodeMap.put("0798", "景德镇");
        areaCodeMap.put("0799", "萍乡市");
        areaCodeMap.put("0701", "鹰潭市");
        areaCodeMap.put("0350", "忻州市");
        areaCodeMap.put("0351", "太原市");
        areaCodeMap.put("0352", "大同市");
        areaCodeMap.put("0353", "阳泉市");
        areaCodeMap.put("0354", "榆次市");
        areaCodeMap.put("0355", "长治市");
        areaCodeMap.put("0356", "晋城市");
        areaCodeMap.put("0357", "临汾市");
        areaCodeMap.put("0358", "离石市");
        areaCodeMap.put("0359", "运城市");
        areaCodeMap.put("0930", "临夏市");
        areaCodeMap.put("0931", "兰州市");
        areaCodeMap.put("0932", "定西市");
        areaCodeMap.put("0933", "平凉市");
        areaCodeMap.put("0934", "西峰市");
        areaCodeMap.put("0935", "武威市");
        areaCodeMap.put("0936", "张掖市");
        areaCodeMap.put("0937", "酒泉市");
        areaCodeMap.put("0938", "天水市");
        areaCodeMap.put("0941", "甘南州");
        areaCodeMap.put("0943", "白银市");
        areaCodeMap.put("0530", "菏泽市");
        areaCodeMap.put("0531", "济南市");
        areaCodeMap.put("0532", "青岛市");
        areaCodeMap.put("0533", "淄博市");
        areaCodeMap.put("0534", "德州市");
        areaCodeMap.put("0535", "烟台市");
        areaCodeMap.put("0536", "淮坊市");
        areaCodeMap.put("0537", "济宁市");
        areaCodeMap.put("0538", "泰安市");
        areaCodeMap.put("0539", "临沂市");
        areaCodeMap.put("0450", "阿城市");
        areaCodeMap.put("0451", "哈尔滨");
        areaCodeMap.put("0452", "齐齐哈尔");
        areaCodeMap.put("0453", "牡丹江");
        areaCodeMap.put("0454", "佳木斯");
        areaCodeMap.put("0455", "绥化市");
        areaCodeMap.put("0456", "黑河市");
        areaCodeMap.put("0457", "加格达奇");
        areaCodeMap.put("0458", "伊春市");
        areaCodeMap.put("0459", "大庆市");
        areaCodeMap.put("0591", "福州市");
        areaCodeMap.put("0592", "厦门市");
        areaCodeMap.put("0593", "宁德市");
        areaCodeMap.put("0594", "莆田市");
        areaCodeMap.put("0595", "泉州市");
        // This is the same key as the line above, and HashMap keeps only this last value for
        // "0595".
        areaCodeMap.put("0595", "晋江市");
        areaCodeMap.put("0596", "漳州市");
        areaCodeMap.put("0597", "龙岩市");
        areaCodeMap.put("0598", "三明市");
        areaCodeMap.put("0599", "南平市");
        areaCodeMap.put("020", "广州市");
        areaCodeMap.put("0751", "韶关市");
        areaCodeMap.put("0752", "惠州市");
        areaCodeMap.put("0753", "梅州市");
        areaCodeMap.put("0754", "汕头市");
        areaCodeMap.put("0755", "深圳市");
        areaCodeMap.put("0756", "珠海市");
        areaCodeMap.put("0757", "佛山市");
        areaCodeMap.put("0758", "肇庆市");
        areaCodeMap.put("0759", "湛江市");
        areaCodeMap.put("0760", "中山市");
        areaCodeMap.put("0762", "河源市");
        areaCodeMap.put("0763", "清远市");
        areaCodeMap.put("0765", "顺德市");
        areaCodeMap.put("0766", "云浮市");
        areaCodeMap.put("0768", "潮州市");
        areaCodeMap.put("0769", "东莞市");
        areaCodeMap.put("0660", "汕尾市");
        areaCodeMap.put("0661", "潮阳市");
        areaCodeMap.put("0662", "阳江市");
        areaCodeMap.put("0663", "揭西市");
        areaCodeMap.put("028", "成都市");
        areaCodeMap.put("0810", "涪陵市");
        areaCodeMap.put("0811", "重庆市");
        areaCodeMap.put("0812", "攀枝花");
        areaCodeMap.put("0813", "自贡市");
        areaCodeMap.put("0814", "永川市");
        areaCodeMap.put("0816", "绵阳市");
        areaCodeMap.put("0817", "南充市");
        areaCodeMap.put("0818", "达县市");
        areaCodeMap.put("0819", "万县市");
        areaCodeMap.put("0825", "遂宁市");
        areaCodeMap.put("0826", "广安市");
        areaCodeMap.put("0827", "巴中市");
        areaCodeMap.put("0830", "泸州市");
        areaCodeMap.put("0831", "宜宾市");
        areaCodeMap.put("0832", "内江市");
        areaCodeMap.put("0833", "乐山市");
        areaCodeMap.put("0834", "西昌市");
        areaCodeMap.put("0835", "雅安市");
        areaCodeMap.put("0836", "康定市");
        areaCodeMap.put("0837", "马尔康");
        areaCodeMap.put("0838", "德阳市");
        areaCodeMap.put("0839", "广元市");
        areaCodeMap.put("0840", "泸州市");
        areaCodeMap.put("0730", "岳阳市");
        areaCodeMap.put("0731", "长沙市");
        areaCodeMap.put("0732", "湘潭市");
        areaCodeMap.put("0733", "株州市");
        areaCodeMap.put("0734", "衡阳市");
        areaCodeMap.put("0735", "郴州市");
        areaCodeMap.put("0736", "常德市");
        areaCodeMap.put("0737", "益阳市");
        areaCodeMap.put("0738", "娄底市");
        areaCodeMap.put("0739", "邵阳市");
        areaCodeMap.put("0743", "吉首市");
        areaCodeMap.put("0744", "张家界");
        areaCodeMap.put("0745", "怀化市");
        areaCodeMap.put("0746", "永州冷");
        areaCodeMap.put("0370", "商丘市");
        areaCodeMap.put("0371", "郑州市");
        areaCodeMap.put("0372", "安阳市");
        areaCodeMap.put("0373", "新乡市");
        areaCodeMap.put("0374", "许昌市");
        areaCodeMap.put("0375", "平顶山");
        areaCodeMap.put("0376", "信阳市");
        areaCodeMap.put("0377", "南阳市");
        areaCodeMap.put("0378", "开封市");
        areaCodeMap.put("0379", "洛阳市");
        areaCodeMap.put("0391", "焦作市");
        areaCodeMap.put("0392", "鹤壁市");
        areaCodeMap.put("0393", "濮阳市");
        areaCodeMap.put("0394", "周口市");
        areaCodeMap.put("0395", "漯河市");
        areaCodeMap.put("0396", "驻马店");
        areaCodeMap.put("0398", "三门峡");
        areaCodeMap.put("0870", "昭通市");
        areaCodeMap.put("0871", "昆明市");
        areaCodeMap.put("0872", "大理市");
        areaCodeMap.put("0873", "个旧市");
        areaCodeMap.put("0874", "曲靖市");
        areaCodeMap.put("0875", "保山市");
        areaCodeMap.put("0876", "文山市");
        areaCodeMap.put("0877", "玉溪市");
        areaCodeMap.put("0878", "楚雄市");
        areaCodeMap.put("0879", "思茅市");
        areaCodeMap.put("0691", "景洪市");
        areaCodeMap.put("0692", "潞西市");
        areaCodeMap.put("0881", "东川市");
        areaCodeMap.put("0883", "临沧市");
        areaCodeMap.put("0886", "六库市");
        areaCodeMap.put("0887", "中甸市");
        areaCodeMap.put("0888", "丽江市");
        areaCodeMap.put("0550", "滁州市");
        areaCodeMap.put("0551", "合肥市");
        areaCodeMap.put("0552", "蚌埠市");
        areaCodeMap.put("0553", "芜湖市");
        areaCodeMap.put("0554", "淮南市");
        areaCodeMap.put("0555", "马鞍山");
        areaCodeMap.put("0556", "安庆市");
        areaCodeMap.put("0557", "宿州市");
        areaCodeMap.put("0558", "阜阳市");
        areaCodeMap.put("0559", "黄山市");
        areaCodeMap.put("0561", "淮北市");
        areaCodeMap.put("0562", "铜陵市");
        areaCodeMap.put("0563", "宣城市");
        areaCodeMap.put("0564", "六安市");
        areaCodeMap.put("0565", "巢湖市");
        areaCodeMap.put("0566", "贵池市");
        areaCodeMap.put("0431", "长春市");
        areaCodeMap.put("0432", "吉林市");
        areaCodeMap.put("0433", "延吉市");
        areaCodeMap.put("0434", "四平市");
        areaCodeMap.put("0435", "通化市");
        areaCodeMap.put("0436", "白城市");
        areaCodeMap.put("0437", "辽源市");
        areaCodeMap.put("0438", "松原市");
        areaCodeMap.put("0439", "浑江市");
        areaCodeMap.put("0440", "珲春市");
        areaCodeMap.put("0770", "防城港");
        areaCodeMap.put("0771", "南宁市");
        areaCodeMap.put("0772", "柳州市");
        areaCodeMap.put("0773", "桂林市");
        areaCodeMap.put("0774", "梧州市");
        areaCodeMap.put("0775", "玉林市");
        areaCodeMap.put("0776", "百色市");
        areaCodeMap.put("0777", "钦州市");
        areaCodeMap.put("0778", "河池市");
        areaCodeMap.put("0779", "北海市");
        areaCodeMap.put("0851", "贵阳市");
        areaCodeMap.put("0852", "遵义市");
        areaCodeMap.put("0853", "安顺市");
        areaCodeMap.put("0854", "都均市");
        areaCodeMap.put("0855", "凯里市");
        areaCodeMap.put("0856", "铜仁市");
        areaCodeMap.put("0857", "毕节市");
        areaCodeMap.put("0858", "六盘水");
        areaCodeMap.put("0859", "兴义市");
        areaCodeMap.put("029", "西安市");
        areaCodeMap.put("0910", "咸阳市");
        areaCodeMap.put("0911", "延安市");
        areaCodeMap.put("0912", "榆林市");
        areaCodeMap.put("0913", "渭南市");
        areaCodeMap.put("0914", "商洛市");
        areaCodeMap.put("0915", "安康市");
        areaCodeMap.put("0916", "汉中市");
        areaCodeMap.put("0917", "宝鸡市");
        areaCodeMap.put("0919", "铜川市");
        areaCodeMap.put("0971", "西宁市");
        areaCodeMap.put("0972", "海东市");
        areaCodeMap.put("0973", "同仁市");
        areaCodeMap.put("0974", "共和市");
        areaCodeMap.put("0975", "玛沁市");
        areaCodeMap.put("0976", "玉树市");
        areaCodeMap.put("0977", "德令哈");
        areaCodeMap.put("0890", "儋州市");
        areaCodeMap.put("0898", "海口市");
        areaCodeMap.put("0899", "三亚市");
        areaCodeMap.put("0951", "银川市");
        areaCodeMap.put("0952", "石嘴山");
        areaCodeMap.put("0953", "吴忠市");
        areaCodeMap.put("0954", "固原市");
        areaCodeMap.put("0891", "拉萨市");
        areaCodeMap.put("0892", "日喀则");
        areaCodeMap.put("0893", "山南市");
        // From here the keys are country calling codes of 1 to 4 digits. encrypt tries the
        // shortest prefix first, and "1" and "7" are keys, so any number starting with 1 keeps
        // only that single digit. For example, "+1264..." keeps "+1", not "+1264".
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
        // The key "1" is put again further down, and that later value replaces this one.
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
        // This replaces the value stored for "852" near the top of the block. The key already
        // exists, so prefix matching is unchanged. The same holds for "853" below.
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
        // This key was already put a few dozen lines above, so the map keeps only this later name.
        // The next line does the same for "1784".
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
        // This overwrites the value stored for "1" earlier. The key set and encrypt's output are
        // unaffected.
        areaCodeMap.put("1", "美国(United States of America)");
        areaCodeMap.put("598", "乌拉圭(Uruguay)");
        // "233" was already put above, and this later value replaces it in the map.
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
     * 保留前缀“+”、区号、“-”及最后一位，其余字符替换为“*”
     */
    public static String encrypt(String record) {
        // The output is built left to right. Each step appends either a copied character or a '*',
        // and index always points at the next unread character of the cleaned record.
        String result = "";
        // This is the position in the cleaned record where the next step starts reading. The '+',
        // prefix and '-' steps each advance it past what they copy.
        Integer index = 0;
        // A null input, or one shorter than 5 characters, returns an empty string, not null. The
        // length is checked on the raw input before spaces are removed. So "+86 1" (5 characters)
        // passes this test even though it shrinks to 4 characters.
        if ((record == null) || (record.length() < 5)) {
            return result;
        }
        // replaceAll takes a regex, but a single space is matched literally. Only ASCII spaces are
        // dropped; tabs, hyphens and other separators stay in the string.
        record = record.replaceAll(" ", "");
        // A raw string of five or more spaces becomes empty here. It returns "" before charAt
        // below could run on an empty string.
        if (record.isEmpty()) {
            return result;
        }
        // A leading '+' is copied through and skipped, so the prefix lookup starts at the first
        // digit.
        if (record.startsWith("+")) {
            result += "+";
            index++;
        }
        // Prefix lengths are tried in the order 1, 2, 3, 4, and the first key found wins, so a
        // shorter code always beats a longer one. Math.min stops the probe from running past the
        // end of a short string. If the probe is clipped and still matches, the matching length
        // was already accepted by an earlier branch. When no length matches, nothing is kept here
        // and index stays put.
        if (areaCodeMap.containsKey(record.substring(index, Math.min(index + 1, record.length())))) {
            result += record.substring(index, index + 1);
            index += 1;
        } else if (areaCodeMap.containsKey(record.substring(index, Math.min(index + 2, record.length())))) {
            result += record.substring(index, index + 2);
            index += 2;
        } else if (areaCodeMap.containsKey(record.substring(index, Math.min(index + 3, record.length())))) {
            result += record.substring(index, index + 3);
            index += 3;
        } else if (areaCodeMap.containsKey(record.substring(index, Math.min(index + 4, record.length())))) {
            result += record.substring(index, index + 4);
            index += 4;
        }
        // A single '-' right after the kept prefix is copied in clear. This also happens when no
        // prefix matched and the cleaned record starts with '-'. The bounds check comes first so
        // that charAt is not called past the end.
        if (index < record.length() && record.charAt(index) == '-') {
            result += "-";
            index++;
        }
        // Every character from index up to the second-to-last becomes '*'. For "028-34569876"
        // (length 12) with index 4, positions 4 to 10 give seven stars. When the kept part stops
        // short of the last character, the output is as long as the cleaned input.
        while (index < record.length() - 1) {
            result += "*";
            index++;
        }
        // The last character is always appended, even if the prefix step already copied it. For
        // example, raw "  86 " cleans to "86", keeps "86", then appends '6', giving "866".
        result += record.charAt(record.length() - 1);

        // These are worked results: "028-34569876" gives "028-*******6", "0728-28547687" gives
        // "0728-*******7", and "+8601098987869" gives "+86**********9".
        return result;
    }

    /**
     * Demo entry point. It prints one masked value per line to standard output and has no other
     * effect.
     */
    public static void main(String[] args) {
        // This call and the next both return "", so each prints an empty line.
        System.out.println(FixedPhoneEncrypt.encrypt(null));
        System.out.println(FixedPhoneEncrypt.encrypt(""));
        // The domestic three-digit code and its hyphen are kept, giving "028-*******6".
        System.out.println(FixedPhoneEncrypt.encrypt("028-34569876"));
        System.out.println(FixedPhoneEncrypt.encrypt("0728-28547687"));
        // Spaces are removed first, giving "02428547687". "024" is kept, the next character '2' is
        // not '-', and the result is "024*******7".
        System.out.println(FixedPhoneEncrypt.encrypt("024 2854 7687"));
        // "86" is matched as a country code before the domestic "010" is ever probed. The output
        // is "+86**********9", with ten stars.
        System.out.println(FixedPhoneEncrypt.encrypt("+8601098987869"));
    }
}
