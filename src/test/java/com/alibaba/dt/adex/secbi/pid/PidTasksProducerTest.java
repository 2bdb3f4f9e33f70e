/*
 * Feeds PrivateEncryptionRequest objects to PidTasksProducer and checks the single SQL task that
 * comes back, comparing the generated CREATE VIEW text either exactly or by fragment. The producer
 * is built with a metadata lookup that records in guids each guid it is asked for and always
 * returns the same five-column table src.users. This lets the tests also check which guid the
 * producer derives from the request's table name. request fills the fields shared by every test
 * and returns the builder, so each test adds its own flags before build.
 */
package com.alibaba.dt.adex.secbi.pid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.alibaba.dt.adex.secbi.dto.ColumnParam;
import com.alibaba.dt.adex.secbi.dto.EncryptStrategyEnum;
import com.alibaba.dt.adex.secbi.dto.EncryptionParam;
import com.alibaba.dt.adex.secbi.dto.OdpsSqlTaskMessage;
import com.alibaba.dt.adex.secbi.dto.OdpsTableMetaInfo;
import com.alibaba.dt.adex.secbi.dto.PidTaskMessage;
import com.alibaba.dt.adex.secbi.dto.PrivateEncryptionRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * The private-ID encryption task: one view over the table that masks, encrypts or hashes the
 * chosen columns.
 */
public class PidTasksProducerTest {

    /**
     * Filled by the lookup, in call order, as the producer asks for metadata.
     */
    private final List<String> guids = new ArrayList<>();

    /**
     * The returned metadata does not depend on the guid: any table name yields src.users.
     */
    private final PidTasksProducer producer = new PidTasksProducer(guid -> {
        guids.add(guid);
        // The uid comment holds a single quote. The generated view turns it into a double quote,
        // so the quoted comment literal stays closed.
        return OdpsTableMetaInfo.builder().projectName("src").name("users").comment("用户表")
                .columnsList(new ArrayList<>(Arrays.asList(column("id", "编号"), column("phone", "手机号"),
                        column("name", "姓名"), column("uid", "用户'id"), column("ds", "分区")))).build();
    });

    @Test
    public void theChosenColumnsAreMaskedEncryptedAndHashedInOneView() {
        Map<String, EncryptionParam> columns = new LinkedHashMap<>();
        // none reads the column through alias A and leaves its comment unchanged.
        columns.put("id", param(EncryptStrategyEnum.none, null));
        columns.put("phone", param(EncryptStrategyEnum.mobilePhoneEncrypt, null));
        // aesEncrypt puts the scene id into the UDF name: 1001 gives adex_aes_encrypt_1001.
        columns.put("name", param(EncryptStrategyEnum.aesEncrypt, 1001L));
        // md5 passes A.uid, the mode MD5_DEFAULT and the request's salt s1 to sec_bi_pid, then
        // takes MD5 of the result.
        columns.put("uid", param(EncryptStrategyEnum.md5, null));
        // The where text is appended after the alias A as given, where keyword included.
        List<PidTaskMessage> tasks = producer.produce(request(columns).where("where ds='20240101'").build());

        // The guid is odps. followed by the project-qualified table name, and it is looked up
        // exactly once.
        assertEquals(Collections.singletonList("odps.src.users"), guids);
        assertEquals(1, tasks.size());
        OdpsSqlTaskMessage task = tasks.get(0).getSqlTask();
        assertEquals("src", task.getProjectName());
        assertEquals("src.users_pid", task.getDstTableName());
        assertEquals(Collections.singletonList("odps.src.users"), task.getSrcTableGuidList());
        // The column ds, absent from the map, is left out of the view. Each treated column's
        // comment gains a marker naming its treatment, and the phone and AES columns are
        // referenced without the alias A.
        assertEquals("create or replace view src.users_pid\n(\n"
                + "id comment '编号'\n"
                + ",phone comment '手机号(!!!流通中心: 该字段已经过【手机号】脱敏处理!!!)'\n"
                + ",name comment '姓名(!!!流通中心: 该字段已经过【AES加密】处理!!!)'\n"
                + ",uid comment '用户\"id(!!!流通中心: 该字段已经过【去标识化】处理!!!)'\n)\n"
                + "comment '原始表为: odps.src.users, 注意部分字段已经做脱敏/去标识处理!'\nas\n"
                + "select A.id as id\n"
                + ",adex_common.adex_mobile_phone_encrypt(phone) as phone\n"
                + ",adex_common.adex_aes_encrypt_1001(name) as name\n"
                + ",MD5(bi_udf.sec_bi_pid(A.uid, 'MD5_DEFAULT', 's1')) as uid\n"
                + "from src.users A where ds='20240101';", task.getSql());
    }

    @Test
    public void labelParameterAndModelAnalysisRequestsTakeTheirOwnForms() {
        Map<String, EncryptionParam> plain = Collections.singletonMap("id", param(EncryptStrategyEnum.none, null));
        // For a label request, the given table comment and column comments replace those from the
        // metadata, and the note about the source table is dropped.
        String label = producer.produce(request(plain).labelShelf(true).tableComment("【日常】用户")
                .labelFieldCommentMap(Collections.singletonMap("id", "【日常】编号")).build()).get(0).getSqlTask().getSql();
        assertTrue(label, label.contains("id comment '【日常】编号'\n)\ncomment '【日常】用户'"));

        // A parameter view declares its parameters after the view name, passes the values to the
        // source as src.users(d), and has no column list. The two spaces before the semicolon are
        // where the empty where text would go.
        String param = producer.produce(request(plain).isParamView(true).paramViewDefList(Arrays.asList("d string"))
                .paramViewValueList(Arrays.asList("d")).build()).get(0).getSqlTask().getSql();
        assertTrue(param, param.startsWith("create or replace view src.users_pid(d string)\n"
                + "comment '原始表为: odps.src.users'\nas\nselect A.id as id\nfrom src.users(d) A  ;"));

        Map<String, String> kv = Collections.singletonMap("normalSourceSceneId", "1001");
        // With normalSourceSceneId in kvParams, the model-analysis view first decrypts uid with
        // the key of scene 1001 in an inner query aliased a.
        EncryptionParam md5OfCiphertext = EncryptionParam.builder().type(EncryptStrategyEnum.md5).kvParams(kv).build();
        String model = producer.produce(request(Collections.singletonMap("uid", md5OfCiphertext)).modelAnalysisShelf(true)
                .build()).get(0).getSqlTask().getSql();
        // With no where text the inner query reads the table with no alias.
        assertTrue(model, model.endsWith("from \n(select adex_common.AdexDecrypt(uid,adex_common.adex_key(1001)) as uid"
                + " from  src.users) a;"));
    }

    @Test
    public void aModelAnalysisViewKeepsTheWhereFilterAndGeoHashesTheLongitude() {
        Map<String, EncryptionParam> columns = new LinkedHashMap<>();
        columns.put("uid", EncryptionParam.builder().type(EncryptStrategyEnum.md5)
                .kvParams(Collections.singletonMap("normalSourceSceneId", "1001")).build());
        // The longitude and latitude strategies pair up: name gives the longitude and phone the
        // latitude, and the two combine into one geohash8 column at precision 8.
        columns.put("name", param(EncryptStrategyEnum.geoHashLongitude, null));
        columns.put("phone", param(EncryptStrategyEnum.geoHashLatitude, null));
        String model = producer.produce(request(columns).modelAnalysisShelf(true).where("where ds='20240101'").build())
                .get(0).getSqlTask().getSql();
        // The where filter goes inside the inner query, before the parenthesis that closes it.
        assertTrue(model, model.endsWith(" from  src.users A where ds='20240101') a;"));
        // The latitude column appears upper-cased in the call.
        assertTrue(model, model.contains("select lbs_data:ddy_lbs_udf_geohash_encode_ol_92a4a(CAST(A.name AS DOUBLE),"
                + "CAST(A.PHONE AS DOUBLE),8) AS geohash8\n"));
    }

    @Test
    public void aTableNameWithoutItsProjectIsRejected() {
        // A table name without a dot fails with a RuntimeException.
        assertThrows(RuntimeException.class, () -> producer.produce(PrivateEncryptionRequest.builder().tableName("users")
                .outputViewName("users_pid").pidColumnsMap(Collections.emptyMap()).build()));
    }

    private static PrivateEncryptionRequest.PrivateEncryptionRequestBuilder request(Map<String, EncryptionParam> columns) {
        return PrivateEncryptionRequest.builder().tableName("src.users").outputViewName("src.users_pid").salt("s1")
                .pidColumnsMap(columns);
    }

    /**
     * sceneId may be null for strategies that take no key.
     */
    private static EncryptionParam param(EncryptStrategyEnum type, Long sceneId) {
        return EncryptionParam.builder().type(type).sceneId(sceneId).build();
    }

    private static ColumnParam column(String name, String comment) {
        return ColumnParam.builder().name(name).type("string").comment(comment).build();
    }
}
