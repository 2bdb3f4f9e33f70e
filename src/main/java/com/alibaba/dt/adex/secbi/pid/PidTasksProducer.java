/*
 * Builds one ODPS SQL task that creates or replaces a view over a source table. In the view, each
 * chosen column is passed through, masked by a UDF, normalized, hashed or geohashed, as set by the
 * request's per-column encryption parameters. produce fetches table metadata through the injected
 * callback and, for label requests, overwrites table and column comments in that metadata. It then
 * derives two parallel lists in table-column order, select expressions and column-comment
 * definitions, and fills one of three view templates. The finished SQL is wrapped in a single task
 * message.
 */
package com.alibaba.dt.adex.secbi.pid;

import com.alibaba.dt.adex.secbi.dto.ColumnParam;
import com.alibaba.dt.adex.secbi.dto.EncryptStrategyEnum;
import com.alibaba.dt.adex.secbi.dto.EncryptionParam;
import com.alibaba.dt.adex.secbi.dto.OdpsSqlTaskMessage;
import com.alibaba.dt.adex.secbi.dto.OdpsTableMetaInfo;
import com.alibaba.dt.adex.secbi.dto.PidTaskMessage;
import com.alibaba.dt.adex.secbi.dto.PrivateEncryptionRequest;
import com.alibaba.dt.adex.secbi.tda.OdpsSqlHelper;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

public class PidTasksProducer {

    /**
     * Placeholders in order: view name, column-comment list, view comment, select list, source
     * table, where clause. The source is aliased A so that generated expressions such as "A.col"
     * resolve.
     */
    private static final String DEFAULT_GEN_SQL_FORMAT = "create or replace view %s\n" +
            "(\n%s\n)\n" +
            "comment '%s'\n" +
            "as\n" +
            "select %s\n" +
            "from %s A %s;";

    /**
     * Parameterized view: view name, parameter definitions, view comment, select list, table name,
     * parameter values, where clause. It has no column-comment list, so generatedColumnComments is
     * not used in this branch.
     */
    private static final String PARAM_VIE_SHELF_SQL_FORMAT = "create or replace view %s(%s)\n" +
            "comment '%s'\n" +
            "as\n" +
            "select %s\n" + // columnInfo
            "from %s(%s) A %s;"; // tableName(param values), where.

    /**
     * Used when ciphertext MD5 columns must be decrypted first: the inner subquery selects the
     * decrypted columns, and the outer select applies the generated expressions. Placeholders:
     * view name, comments, view comment, outer select, inner select, table, where suffix.
     */
    private static final String SEC_MODEL_ANALYSIS_MD5_GEN_SQL_FORMAT = "create or replace view %s\n" +
            "(\n%s\n)\n" + // column comments
            "comment '%s'\n" +
            "as\n" +
            "select %s\n" +
            "from \n" +
            "(select %s from  %s%s) a;";

    /**
     * Shared singleton, used here to turn a table name into a table GUID and to parse the project
     * name.
     */
    private static OdpsSqlHelper helper = OdpsSqlHelper.getInstance();

    /**
     * Value of the "strategy" kv parameter that selects the rank variant of the oneid encode UDF.
     */
    public static final String MOST_ACTIVE = "mostActive";

    /**
     * Maps a table GUID to its metadata. produce calls it once per request and may change the
     * comments on the returned object.
     */
    private Function<String, OdpsTableMetaInfo> metaInfoCallbackFunction;

    public PidTasksProducer(Function<String, OdpsTableMetaInfo> metaInfoCallbackFunction) {
        this.metaInfoCallbackFunction = metaInfoCallbackFunction;
    }

    /**
     * Turns every single quote into a double quote so comment text cannot close the quoted SQL
     * literal it is placed in, e.g. it's becomes it"s.
     */
    private static String replaceSingleQuote(String s){
        return s.replaceAll("'", "\"");
    }

    //字段内容增加标识
    public List<PidTaskMessage> produce(PrivateEncryptionRequest request) {
        String tableName = request.getTableName();
        String outputViewName = request.getOutputViewName();
        Map<String, EncryptionParam> columnNameToEncParamMap = request.getPidColumnsMap();
        // Metadata is looked up by GUID, not by the raw table name.
        String tableGuid = helper.convertTableNameToTableGuid(tableName);
        OdpsTableMetaInfo tableMetaInfo = metaInfoCallbackFunction.apply(tableGuid);

        // 标签请求,取出标签与对应的中文描述,更新元信息中的注释信息。
        fillLabelCommentInfo(request, tableMetaInfo);

        // A null flag counts as false.
        boolean modelAnalysisShelf = BooleanUtils.isTrue(request.getModelAnalysisShelf());

        // Streams over metadata columns, so the select order follows the table, not the map.
        // Unmapped columns are dropped. Latitude columns are skipped because the longitude column
        // yields one geohash8 expression that covers both.
        List<String> generatedColumnDefs = tableMetaInfo.getColumnsList().stream()
                .map(ColumnParam::getName)
                .filter(columnNameToEncParamMap::containsKey)
                .filter((e) -> !EncryptStrategyEnum.geoHashLatitude.equals(columnNameToEncParamMap.get(e).getType()))
                .map((x) -> {
                    String prefixColName = "A." + x;
                    EncryptionParam encryptionParam = columnNameToEncParamMap.get(x);
                    if (encryptionParam.getType().equals(EncryptStrategyEnum.none)) {
                        return String.format("%s as %s", prefixColName, x);
                    } else if (modelAnalysisShelf && !EncryptStrategyEnum.geoHashLongitude.equals(encryptionParam.getType())) {
                        return toEncCmdStringForModelAnalysisShelf(prefixColName, x, encryptionParam, request.getSalt());
                    } else {
                        return toEncCmdString(prefixColName, x, encryptionParam, request.getSalt(), request.getSceneCountry(), columnNameToEncParamMap);
                    }
                }).collect(Collectors.toList());

        // Uses the same two filters over the same column order as the select list. The lists
        // therefore line up position by position, which the view's column list and select list
        // need.
        List<String> generatedColumnComments = tableMetaInfo.getColumnsList().stream()
                .filter((x) -> columnNameToEncParamMap.containsKey(x.getName()))
                .filter((e) -> !EncryptStrategyEnum.geoHashLatitude.equals(columnNameToEncParamMap.get(e.getName()).getType()))
                .map((x) -> {
            EncryptStrategyEnum encryptStrategyEnum = columnNameToEncParamMap.get(x.getName()).getType();
            EncryptionParam encryptionParam = columnNameToEncParamMap.get(x.getName());
            String comment;
            if (encryptStrategyEnum.equals(EncryptStrategyEnum.none)){
                comment = String.format("%s comment '%s'", x.getName(), replaceSingleQuote(x.getComment())) ;
            }
            else{
                if(encryptStrategyEnum.equals(EncryptStrategyEnum.idNormal)){
                    Map<String, String> kvParams = encryptionParam.getKvParams();
                    // For idNormal the comment names the keyIdType used for normalization.
                    String keyIdType = kvParams.get("keyIdType");
                    comment = String.format("%s comment '%s'", x.getName(), replaceSingleQuote(x.getComment() +
                        String.format("(!!!流通中心: 该字段做了<%s>归一化处理!!!)", keyIdType)));
                } else {
                    String commentByStrategy = getCommentByStrategy(encryptStrategyEnum);
                    // For longitude the latitude column is the first map entry of latitude type,
                    // or an empty string if there is none.
                    if (EncryptStrategyEnum.geoHashLongitude.equals(encryptStrategyEnum)) {
                        //找对应的纬度字段
                        String geoHashLatitudeColumn = "";
                        for (Map.Entry<String, EncryptionParam> entry : columnNameToEncParamMap.entrySet()) {
                            if (entry.getValue().getType().equals(EncryptStrategyEnum.geoHashLatitude)) {
                                geoHashLatitudeColumn = entry.getKey();
                                break;
                            }
                        }
                        // Returns at once with the fixed view column name geohash8, so the
                        // strategy suffix and the source comment are not used.
                        return String.format("geohash8 comment '该字段已经过流通中心【GeoHash】处理，源表中的经度字段：%s,维度字段:%s'", x.getName(), geoHashLatitudeColumn);
                    }
                    comment = String.format("%s comment '%s'", x.getName(), replaceSingleQuote(x.getComment() + commentByStrategy));
                }
            }
            return comment;
        }).collect(Collectors.toList());

        // Appended to both lists together so their positions stay aligned. max_pt takes the
        // request's table name.
        if (BooleanUtils.isTrue(request.getAppendMaxPtCol())) {
            generatedColumnDefs.add(String.format("max_pt('%s') as max_pt", request.getTableName()));
            generatedColumnComments.add("max_pt comment '最新分区,使用方式ds=max_pt'");
        }

        // Left is true only for model-analysis requests with at least one md5 column that carries
        // normalSourceSceneId.
        Pair<Boolean, String> pair = needSecModelAnalysisMd5(request, tableMetaInfo);

        String sql = null;
        if(pair.getLeft()) {
            // The where clause gets an " A " prefix here because the inner subquery in this
            // template has no alias of its own. For example, "where ds='1'" gives "from t A where
            // ds='1'".
            sql = String.format(SEC_MODEL_ANALYSIS_MD5_GEN_SQL_FORMAT, outputViewName, String.join("\n,", generatedColumnComments),
                    tableMetaInfo.getComment(), String.join("\n,", generatedColumnDefs), pair.getRight(), tableName,
                    StringUtils.isBlank(request.getWhere()) ? "" : " A " + request.getWhere());
        } else if (BooleanUtils.isTrue(request.getIsParamView())) {
            // The view comment is the metadata comment for label requests. Otherwise it is
            // "odps.<table>", with a warning suffix only if some column has a type other than
            // none; e.g. {a: none} has no suffix and {a: md5} has one. A blank where becomes a
            // single space.
            sql = String.format(PARAM_VIE_SHELF_SQL_FORMAT, outputViewName,
                    String.join(",", request.getParamViewDefList()),
                    isLabelShelfRequest(request) ? tableMetaInfo.getComment() : String.format("原始表为: odps.%s%s", tableName,
                            columnNameToEncParamMap.isEmpty() || !columnNameToEncParamMap.entrySet().stream()
                                    .anyMatch((e) -> e.getValue().getType() != EncryptStrategyEnum.none)
                                    ? "" : ", 注意部分字段已经做脱敏/去标识处理!"),
                    String.join("\n,", generatedColumnDefs),
                    tableName,
                    String.join(",", request.getParamViewValueList()),
                    StringUtils.isBlank(request.getWhere()) ? " " : request.getWhere());
        } else {
            // default
            sql = String.format(DEFAULT_GEN_SQL_FORMAT, outputViewName,
                    String.join("\n,", generatedColumnComments),
                    isLabelShelfRequest(request) ? tableMetaInfo.getComment() : String.format("原始表为: odps.%s%s", tableName,
                            columnNameToEncParamMap.isEmpty() || !columnNameToEncParamMap.entrySet().stream()
                                    .anyMatch((e) -> e.getValue().getType() != EncryptStrategyEnum.none)
                                    ? "" : ", 注意部分字段已经做脱敏/去标识处理!"),
                    String.join("\n,", generatedColumnDefs),
                    tableName,
                    StringUtils.isBlank(request.getWhere()) ? " " : request.getWhere());
        }

        // No hints are set; an empty map is passed.
        Map<String, String> hints = Maps.newHashMap();

        // The project comes from the table name, the source GUID is "odps." plus the table name,
        // and the destination is the view name.
        PidTaskMessage msg = PidTaskMessage.builder().sqlTask(OdpsSqlTaskMessage.builder().sql(sql)
                .projectName(helper.parseProjectNameFromTableName(tableName))
                .srcTableGuidList(Lists.newArrayList("odps." + tableName))
                .dstTableName(outputViewName)
                .hintMap(hints).build())
                .build();

        // The result always holds exactly one message.
        return Collections.singletonList(msg);
    }

    /**
     * Stops at the first latitude or longitude entry. An empty map gives false.
     */
    private boolean containGeoHashEnc(Map<String, EncryptionParam> columnNameToEncParamMap) {
        boolean containsGeoHashEnc = false;
        for (EncryptionParam encryptionParam : columnNameToEncParamMap.values()) {
            if (encryptionParam.getType().equals(EncryptStrategyEnum.geoHashLatitude)
            ||encryptionParam.getType().equals(EncryptStrategyEnum.geoHashLongitude)) {
                containsGeoHashEnc = true;
                break;
            }
        }
        return containsGeoHashEnc;
    }


    /**
     * Masking strategies mostly call a UDF in the country's common function project. The ope types
     * always use adex_common with the sceneId in the function name. sceneBasedAesEncrypt passes
     * sceneId both to the key lookup and as the third argument. Unmatched types such as none, md5
     * and idNormal return the field unchanged. Example: aesEncrypt, sceneId 7, "singapore" gives
     * "sec_bi_dw_sg.adex_aes_encrypt_7(col)".
     */
    private String fieldUdfWrapper(EncryptStrategyEnum encryptStrategyEnum, String filed, Long sceneId, String sourceCountry) {
        switch (encryptStrategyEnum) {
            case addressEncrypt:
                return getCommonFunctionProject(sourceCountry) + "." + "adex_address_encrypt(" + filed + ")";
            case bankCardEncrypt:
                return getCommonFunctionProject(sourceCountry) + "." + "adex_bank_card_encrypt(" + filed + ")";
            case dateEncrypt:
                return getCommonFunctionProject(sourceCountry) + "." + "adex_date_encrypt(" + filed + ")";
            case chineseNameEncrypt:
                return getCommonFunctionProject(sourceCountry) + "." + "adex_chinese_name_encrypt(" + filed + ")";
            case emailEncrypt:
                return getCommonFunctionProject(sourceCountry) + "." + "adex_email_encrypt(" + filed + ")";
            case fixedPhoneEncrypt:
                return getCommonFunctionProject(sourceCountry) + "." + "adex_fixed_phone_encrypt(" + filed + ")";
            case iDNumberEncrypt:
                return getCommonFunctionProject(sourceCountry) + "." + "adex_id_number_encrypt(" + filed + ")";
            case mobilePhoneEncrypt:
                return getCommonFunctionProject(sourceCountry) + "." + "adex_mobile_phone_encrypt(" + filed + ")";
            case commonStringEncrypt:
                return getCommonFunctionProject(sourceCountry) + "." + "adex_common_string_encrypt(" + filed + ")";
            case opeBigintEncrypt:
                return "adex_common." + "adex_ope_bigint_encrypt_" + sceneId + "(" + filed + ")";
            case opeDoubleEncrypt:
                return "adex_common." + "adex_ope_double_encrypt_" + sceneId + "(" + filed + ")";
            case aesEncrypt:
                return getCommonFunctionProject(sourceCountry) + "." + "adex_aes_encrypt_" + sceneId + "(" + filed + ")";
            case sceneBasedAesEncrypt:
                return String.format("adex_common.AdexEncrypt(%s,adex_common.adex_key(%s),%s)", filed, sceneId, sceneId);
            case modelSampleMd5:
                return "one_dfd.JSON_ENC(" + filed + ",'', TO_JSON(NAMED_STRUCT('.*(?i)nick.*','tbNick','(?i)userId','userId','(?i)cardNo','common','(?i)orderid|mailno|memberName','tbNick') ) )";
            case genericSegment100w:
                return "tbcdm.layered_desensitization(" + filed + ")";
            default:
                return filed;
        }
    }


    /**
     * Suffix appended to the source column comment for each strategy. Unlisted types give an empty
     * suffix, which leaves the comment as it was.
     */
    private String getCommentByStrategy(EncryptStrategyEnum encryptStrategyEnum) {
        switch (encryptStrategyEnum) {

            case addressEncrypt:
                return "(!!!流通中心: 该字段已经过【地址】脱敏处理!!!)";
            case bankCardEncrypt:
                return "(!!!流通中心: 该字段已经过【银行卡】脱敏处理!!!)";
            case dateEncrypt:
                return "(!!!流通中心: 该字段已经过【日期】脱敏处理!!!)";
            case chineseNameEncrypt:
                return "(!!!流通中心: 该字段已经过【名字】脱敏处理!!!)";
            case emailEncrypt:
                return "(!!!流通中心: 该字段已经过【邮箱】脱敏处理!!!)";
            case fixedPhoneEncrypt:
                return "(!!!流通中心: 该字段已经过【固定电话】脱敏处理!!!)";
            case iDNumberEncrypt:
                return "(!!!流通中心: 该字段已经过【身份证】脱敏处理!!!)";
            case mobilePhoneEncrypt:
                return "(!!!流通中心: 该字段已经过【手机号】脱敏处理!!!)";
            case commonStringEncrypt:
                return "(!!!流通中心: 该字段已经过【通用字符串】脱敏处理!!!)";
            case opeBigintEncrypt:
                return "(!!!流通中心: 该字段已经过【整数保序脱敏】处理!!!)";
            case opeDoubleEncrypt:
                return "(!!!流通中心: 该字段已经过【浮点数保序脱敏】处理!!!)";
            case aesEncrypt:
                return "(!!!流通中心: 该字段已经过【AES加密】处理!!!)";
            case sceneBasedAesEncrypt:
                return "(!!!流通中心: 该字段已经过【场景化AES加密】处理!!!)";
            case modelSampleMd5:
                return "(!!!流通中心: 该字段已经过【模型样本去标识化】处理!!!)";
            case genericSegment100w:
                return "(!!!流通中心: 该字段已经过【泛化分段脱敏>首位取整0-100w】处理!!!)";
            case md5:
                return "(!!!流通中心: 该字段已经过【去标识化】处理!!!)";
            case geoHashLongitude:
                return "(!!!流通中心: 该字段已经过【geHash函数】处理，经度字段：%s,维度字段：%s!!!)";
            default:
                return "";
        }
    }

    /**
     * @return left: 是否需要将数据解密并做MD5, right: 子查询的select列
     */
    private Pair<Boolean, String> needSecModelAnalysisMd5(PrivateEncryptionRequest request, OdpsTableMetaInfo tableMetaInfo) {
        // For non-shelf requests right is null; produce only reads right when left is true.
        if (!BooleanUtils.isTrue(request.getModelAnalysisShelf())) {
            return Pair.of(false, null);
        }

        boolean needMd5 = false;
        List<String> subSelect = Lists.newArrayList();
        // Every mapped column, whatever its type, goes into the inner select aliased to its own
        // name, so the outer expressions can still refer to it.
        for (ColumnParam a : tableMetaInfo.getColumnsList()) {
            Map<String, EncryptionParam> columnNameToEncParamMap = request.getPidColumnsMap();
            if (!columnNameToEncParamMap.containsKey(a.getName())) {
                continue;
            }
            EncryptStrategyEnum type = columnNameToEncParamMap.get(a.getName()).getType();
            // Non-md5 columns are passed through unchanged.
            if (!type.equals(EncryptStrategyEnum.md5)) {
                subSelect.add(String.format("%s as %s", a.getName(), a.getName()));
                continue;
            }

            EncryptionParam encryptionParam = columnNameToEncParamMap.get(a.getName());
            Map<String, String> kvParams = encryptionParam.getKvParams();
            String normalSourceSceneId = kvParams.get("normalSourceSceneId");
            // No source scene means the md5 input is already plaintext.
            if (StringUtils.isBlank(normalSourceSceneId)) {
                /**
                 * 明文md5, 不用特殊处理
                 * */
                subSelect.add(String.format("%s as %s", a.getName(), a.getName()));
                continue;
            }

            // 密文需要先解密再MD5
            needMd5 = true;
            // Ciphertext is decrypted with the source scene's key so the outer MD5 works on
            // plaintext. Example: id (md5, normalSourceSceneId 12) and name (none) give left true
            // and right "adex_common.AdexDecrypt(id,adex_common.adex_key(12)) as id\n,name as
            // name".
            subSelect.add(String.format("adex_common.AdexDecrypt(%s,adex_common.adex_key(%s)) as %s", a.getName(), normalSourceSceneId, a.getName()));
        }
        return Pair.of(needMd5, StringUtils.join(subSelect, "\n,"));
    }

    /**
     * For label requests the table comment is always replaced by the request's comment. Column
     * comments are replaced only where the label map has a non-blank value; the others keep their
     * metadata comment.
     */
    private void fillLabelCommentInfo(PrivateEncryptionRequest request, OdpsTableMetaInfo tableMetaInfo) {
        if (isLabelShelfRequest(request)) {
            tableMetaInfo.setComment(request.getTableComment());
            Map<String, String> labelFieldCommentMap = request.getLabelFieldCommentMap();
            List<ColumnParam> columnsList = tableMetaInfo.getColumnsList();
            columnsList.forEach((col) -> {
                String colComment = labelFieldCommentMap.get(col.getName());
                if (StringUtils.isNotBlank(colComment)) {
                    col.setComment(colComment);
                }
            });
        }
    }

    /**
     * A null flag counts as false.
     */
    private boolean isLabelShelfRequest(PrivateEncryptionRequest request) {
        return request.getLabelShelf() != null && request.getLabelShelf();
    }

    /**
     * Shelf builder. For idNormal, ciphertext with a source scene is decrypted and re-encrypted
     * under the target scene key; otherwise the value is oneid-encoded (rank variant for
     * mostActive) and then encrypted. For md5, ciphertext is rank-decoded with keyIdType and
     * tenantDomain before sec_bi_pid and MD5, while plaintext goes straight to sec_bi_pid and MD5.
     */
    private String toEncCmdStringForModelAnalysisShelf(String prefixColName, String colName,
                                                       EncryptionParam encryptionParam, String salt) {
        EncryptStrategyEnum type = encryptionParam.getType();
        // Checked only when assertions are enabled. produce handles none before calling here.
        assert !type.equals(EncryptStrategyEnum.none);

        Map<String, String> kvParams = encryptionParam.getKvParams();
        // MapUtils.getString returns null for a null map or missing key instead of throwing.
        String normalSourceSceneId = MapUtils.getString(kvParams, "normalSourceSceneId");
        String tenantDomain = MapUtils.getString(kvParams, "tenantDomain");

        if (type.equals(EncryptStrategyEnum.idNormal)) {
            String keyIdType = kvParams.get("keyIdType");
            String sceneId = kvParams.get("sceneId");
            String strategy = kvParams.get("strategy");


            String normalization;
            if (StringUtils.isNotBlank(normalSourceSceneId)) {
                // ADEX密文数据
                normalization = String.format("adex_common.AdexEncrypt(adex_common.AdexDecrypt(%s,adex_common.adex_key(%s)),adex_common.adex_key(%s),%s)",
                        prefixColName, normalSourceSceneId, sceneId, sceneId);
            } else if (MOST_ACTIVE.equals(strategy)) {
                normalization = String.format("adex_common.AdexEncrypt(dt_rgupl_id_g.scenario_oneid_encode_for_secbi_rank(%s,'%s'),adex_common.adex_key(%s),%s)",
                        prefixColName, keyIdType, sceneId, sceneId);
            } else {
                // KeyID密文
                normalization = String.format("adex_common.AdexEncrypt(dt_rgupl_id_g.scenario_oneid_encode_for_secbi(%s,'%s'),adex_common.adex_key(%s),%s)",
                        prefixColName, keyIdType, sceneId, sceneId);
            }

            return normalization + " as " + colName;

        } else if (type.equals(EncryptStrategyEnum.md5)) {
            // This first expression is kept only in the plaintext branch; the ciphertext branch
            // builds a new one.
            String encCmdString = String.format("bi_udf.sec_bi_pid(%s, '%s', '%s')", prefixColName, "MD5_DEFAULT", salt);
            if (StringUtils.isNotBlank(normalSourceSceneId)) {
                // ADEX密文:先解码再MD5
                String keyIdType = kvParams.get("keyIdType");
                encCmdString = "MD5(" + String.format("bi_udf.sec_bi_pid(dt_rgupl_id_g.scenario_oneid_decode_for_secbi_rank(%s,'%s','%s'), '%s', '%s')",
                        prefixColName, keyIdType, tenantDomain, "MD5_DEFAULT", salt) + ")";
            } else {
                // 明文/明文PID --> MD5处理
                encCmdString = "MD5(" + encCmdString + ")";
            }

            return encCmdString + " as " + colName;
        }

        // The country is fixed to "china", so getCommonFunctionProject gives adex_common.
        return fieldUdfWrapper(type, colName, encryptionParam.getSceneId(), "china") + " as " + colName;
    }

    /**
     * General builder. sourceCountry chooses the function project for md5 and for the masking
     * UDFs.
     */
    private String toEncCmdString(String prefixColName, String colName,
                                  EncryptionParam encryptionParam, String salt,
                                  String sourceCountry, Map<String, EncryptionParam> columnNameToEncParamMap) {
        EncryptStrategyEnum type = encryptionParam.getType();
        assert !type.equals(EncryptStrategyEnum.none);

        if (type.equals(EncryptStrategyEnum.idNormal)) {
            Map<String, String> kvParams = encryptionParam.getKvParams();
            String keyIdType = kvParams.get("keyIdType");
            String sceneId = kvParams.get("sceneId");
            String strategy = kvParams.get("strategy");
            String normalization;
            // Comparing through MOST_ACTIVE.equals lets a null strategy fall to the plain encode.
            if (MOST_ACTIVE.equals(strategy)){
                normalization = String.format("adex_common.AdexEncrypt(dt_rgupl_id_g.scenario_oneid_encode_for_secbi_rank(%s,'%s'),adex_common.adex_key(%s),%s)",
                        prefixColName, keyIdType, sceneId, sceneId);
            } else {
                normalization = String.format("adex_common.AdexEncrypt(dt_rgupl_id_g.scenario_oneid_encode_for_secbi(%s,'%s'),adex_common.adex_key(%s),%s)",
                        prefixColName, keyIdType, sceneId, sceneId);
            }
            return normalization + " as " + colName;
        } else if (type.equals(EncryptStrategyEnum.geoHashLongitude)) {
            //找对应的纬度字段
            String geoHashLatitudeColumn = "";
            // The same unchanged map is searched the same way on the comment side, so the
            // expression and its comment name the same latitude column.
            for (Map.Entry<String, EncryptionParam> entry : columnNameToEncParamMap.entrySet()) {
                if (entry.getValue().getType().equals(EncryptStrategyEnum.geoHashLatitude)) {
                    geoHashLatitudeColumn = entry.getKey();
                    break;
                }
            }
            // The alias is always geohash8, whatever colName is, to match the comment entry. The
            // UDF is given longitude, latitude and precision 8.
            String encCmdString = String.format("lbs_data:ddy_lbs_udf_geohash_encode_ol_92a4a(CAST(%s AS DOUBLE),CAST(%S AS DOUBLE),8) AS geohash8",
                    prefixColName, "A." + geoHashLatitudeColumn);
            return encCmdString;
        } else if (type.equals(EncryptStrategyEnum.md5)) {

            // Example: "singapore" and salt s give "MD5(sec_bi_dw_sg.sec_bi_pid(A.col,
            // 'MD5_DEFAULT', 's'))".
            String encCmdString = String.format("%s.sec_bi_pid(%s, '%s', '%s')", getMd5FunctionProject(sourceCountry), prefixColName, "MD5_DEFAULT", salt);
            encCmdString = "MD5(" + encCmdString + ")";

            return encCmdString + " as " + colName;
        }

        return fieldUdfWrapper(type, colName, encryptionParam.getSceneId(), sourceCountry) + " as " + colName;
    }

    /**
     * Only the exact lowercase "singapore" selects the regional project; null or any other value
     * gives adex_common.
     */
    public static String getCommonFunctionProject(String sourceCountry) {
        if ("singapore".equals(sourceCountry)) {
            return "sec_bi_dw_sg";
        }
        return "adex_common";
    }

    /**
     * Same country rule as getCommonFunctionProject, but the default project is bi_udf.
     */
    public String getMd5FunctionProject(String sourceCountry) {
        if ("singapore".equals(sourceCountry)) {
            return "sec_bi_dw_sg";
        }
        return "bi_udf";
    }
}
