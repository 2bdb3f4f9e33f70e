/*
 * Builds a TdaTasksProducer with trusted as its first argument and bi as its second, which appears
 * in every view name. Its metadata lookup reads project and table from the guid and gives every
 * table the columns id string and amt bigint. Each test passes a script with output project out
 * and task id 42, then checks the returned tasks in order. SQL tasks create secure views named
 * secure_view_bi_42_N, numbered from 0, with the view in the output project suffixed final. Apply
 * tasks carry no SQL and grant the consumer project access to the view the provider project has
 * just created.
 */
package com.alibaba.dt.adex.secbi.tda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.alibaba.dt.adex.secbi.dto.ColumnParam;
import com.alibaba.dt.adex.secbi.dto.FederatedAnalysisRequest;
import com.alibaba.dt.adex.secbi.dto.OdpsApplyTaskMessage;
import com.alibaba.dt.adex.secbi.dto.OdpsSqlTaskMessage;
import com.alibaba.dt.adex.secbi.dto.OdpsTableMetaInfo;
import com.alibaba.dt.adex.secbi.dto.TdaTaskMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * A CREATE VIEW script becomes the chain of secure views and grants between the trusted
 * project, the providers of its tables and the output project.
 */
public class TdaTasksProducerTest {

    private final TdaTasksProducer producer = new TdaTasksProducer("trusted", "bi", guid -> {
        // Strips the odps. prefix and splits on dots, so odps.prov.orders gives project prov and
        // table orders.
        String[] name = guid.substring("odps.".length()).split("\\.");
        return OdpsTableMetaInfo.builder().projectName(name[0]).name(name[1]).columnsList(new ArrayList<>(Arrays.asList(
                ColumnParam.builder().name("id").type("string").build(),
                ColumnParam.builder().name("amt").type("bigint").build()))).build();
    });

    @Test
    public void aViewOverAProviderTableAndAnOutputTableBecomesAChainOfSecureViews() {
        // The set statement becomes a hint on the first view, and the semicolon inside the comment
        // line does not count as a second statement.
        String script = "set odps.sql.allow.fullscan=true;\n-- totals; per id\n"
                + "create or replace view v(ds string comment 'day') as\n"
                + "select a.id, sum(b.amt) as amt from prov.orders a join out.users b on a.id = b.id where a.ds = ds group by a.id;";
        List<TdaTaskMessage> tasks = producer.produce(request(script));

        // Two foreign projects give seven tasks: the trusted view over all tables and its grant,
        // the provider's view and its grant, a second trusted view and its grant to out, and the
        // final view in out.
        assertEquals(7, tasks.size());
        OdpsSqlTaskMessage init = tasks.get(0).getSqlTask();
        assertEquals("trusted.secure_view_bi_42_0", init.getDstTableName());
        // The view's own parameter ds comes first, followed by one table parameter per source
        // table, named project__SECBI__table, which replaces the table name in the body.
        assertEquals("create or replace secure view trusted.secure_view_bi_42_0(ds string, "
                + "@prov__SECBI__orders TABLE(id string, amt bigint), @out__SECBI__users TABLE(id string, amt bigint)) as\n"
                + "select a.id, sum(b.amt) as amt from @prov__SECBI__orders a join @out__SECBI__users b on a.id = b.id "
                + "where a.ds = ds group by a.id;", init.getSql());
        assertEquals(Collections.singletonMap("odps.sql.allow.fullscan", "true"), init.getHintMap());
        // Consumer comes first: prov is granted view 0 of trusted.
        assertApply(tasks.get(1), "prov", "trusted", "trusted.secure_view_bi_42_0");

        OdpsSqlTaskMessage provider = tasks.get(2).getSqlTask();
        assertEquals("prov", provider.getProjectName());
        assertEquals(Collections.singletonList("odps.prov.orders"), provider.getSrcTableGuidList());
        // The provider view fills its own table with a select from prov.orders and keeps the out
        // table as a parameter still to be filled further down the chain.
        assertEquals("create or replace secure view prov.secure_view_bi_42_1(ds string, "
                + "@out__SECBI__users TABLE(id string, amt bigint)) as\n"
                + "select * from trusted.secure_view_bi_42_0(ds, (select * from prov.orders), "
                + "(select * from @out__SECBI__users));", provider.getSql());
        // Trusted is granted prov's view and then wraps it in view 2 for out.
        assertApply(tasks.get(3), "trusted", "prov", "prov.secure_view_bi_42_1");
        assertEquals("trusted.secure_view_bi_42_2", tasks.get(4).getSqlTask().getDstTableName());
        assertApply(tasks.get(5), "out", "trusted", "trusted.secure_view_bi_42_2");

        OdpsSqlTaskMessage consumer = tasks.get(6).getSqlTask();
        // The final view in out fills out.users and keeps only ds, so by the end of the chain
        // every table parameter has been filled.
        assertEquals("create or replace secure view out.secure_view_bi_42_final(ds string) as\n"
                + "select * from trusted.secure_view_bi_42_2(ds, (select * from out.users));", consumer.getSql());
        assertEquals(Collections.singletonList("odps.out.users"), consumer.getSrcTableGuidList());
    }

    @Test
    public void tablesOfTheTrustedProjectNeedNoGrantBackAndForth() {
        List<TdaTaskMessage> tasks = producer.produce(request(
                "create view v as select t.id from trusted.dim t join out.users u on t.id = u.id"));
        // A table of the trusted project needs no provider step: view 0, view 1 in trusted filling
        // trusted.dim, the grant to out, and the final view.
        assertEquals(4, tasks.size());
        assertEquals("trusted.secure_view_bi_42_1", tasks.get(1).getSqlTask().getDstTableName());
        assertTrue(tasks.get(1).getSqlTask().getSql().contains("(select * from trusted.dim)"));
        assertApply(tasks.get(2), "out", "trusted", "trusted.secure_view_bi_42_1");
        assertEquals("out.secure_view_bi_42_final", tasks.get(3).getSqlTask().getDstTableName());
    }

    @Test
    public void aTrustedTableIsPassedOnlyToTheViewThatDeclaresIt() {
        List<TdaTaskMessage> tasks = producer.produce(request("create view v as select t.id from trusted.dim t "
                + "join prov.orders o on t.id = o.id join out.users u on t.id = u.id"));
        // With the trusted, provider and output projects all involved there are eight tasks: view
        // 1 fills trusted.dim, then come a grant, the prov view, a grant, view 3 in trusted, a
        // grant and the final view.
        assertEquals(8, tasks.size());
        // View 1 has already filled trusted.dim, so the provider's view passes on only prov.orders
        // and the still open out.users parameter.
        assertEquals("create or replace secure view prov.secure_view_bi_42_2(@out__SECBI__users TABLE(id string, amt bigint)) as\n"
                + "select * from trusted.secure_view_bi_42_1((select * from prov.orders), (select * from @out__SECBI__users));",
                tasks.get(3).getSqlTask().getSql());
        // The next trusted view forwards only the remaining out.users parameter.
        assertEquals("create or replace secure view trusted.secure_view_bi_42_3(@out__SECBI__users TABLE(id string, amt bigint)) as\n"
                + "select * from prov.secure_view_bi_42_2((select * from @out__SECBI__users));", tasks.get(5).getSqlTask().getSql());
    }

    @Test
    public void scriptsOutsideTheSupportedFormAreRejected() {
        // Two statements are rejected even when both are CREATE VIEW.
        assertMessage("SQL format error: single statement is only supported!",
                "create view v as select id from prov.a; create view w as select id from prov.b;");
        assertMessage("SQL format error: create view statement is only supported!", "select id from prov.a");
        assertMessage("Source table format error: {project_name}.{table_name}!", "create view v as select id from a");
        assertMessage("No table dependencies!", "create view v as select 1 as one");
        // A TABLE parameter with another TABLE type among its columns is rejected.
        assertMessage("Not support table type in nested!",
                "create view v(t TABLE(x TABLE(y string))) as select id from prov.a");
        // An output project equal to the trusted project fails, and the message names that
        // project.
        RuntimeException sameProject = assertThrows(RuntimeException.class, () -> producer.produce(
                FederatedAnalysisRequest.builder().sql("create view v as select id from prov.a")
                        .outputProjectName("trusted").taskId("42").build()));
        assertTrue(sameProject.getMessage().contains("trusted"));
    }

    private void assertMessage(String message, String script) {
        // The whole exception message has to match exactly.
        assertEquals(message, assertThrows(RuntimeException.class, () -> producer.produce(request(script))).getMessage());
    }

    private static FederatedAnalysisRequest request(String script) {
        return FederatedAnalysisRequest.builder().sql(script).outputProjectName("out").taskId("42").build();
    }

    private static void assertApply(TdaTaskMessage task, String consumer, String provider, String resource) {
        // An apply task has no SQL task; the apply part is compared with equals against one built
        // from the three names.
        assertNull(task.getSqlTask());
        assertEquals(OdpsApplyTaskMessage.builder().consumerProjectName(consumer).providerProjectName(provider)
                .resourceName(resource).build(), task.getApplyTask());
    }
}
