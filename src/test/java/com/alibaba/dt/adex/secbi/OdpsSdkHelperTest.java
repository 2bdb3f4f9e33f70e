package com.alibaba.dt.adex.secbi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Properties;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The syntax check of a script through the project's own compiler, against the compute
 * service's stand-in (a local directory holding the project "demo").
 */
public class OdpsSdkHelperTest {

    @Rule
    public TemporaryFolder scratch = new TemporaryFolder();

    private final Properties properties = new Properties();

    @Before
    public void pointAtTheStandInService() throws Exception {
        // The end point is a directory under the test resources, so the check runs with no network
        // service. Going through a URI decodes escapes such as %20 in the path.
        properties.setProperty("end_point", new File(getClass().getResource("/sdk-standin").toURI()).getPath());
        properties.setProperty("project_name", "demo");
        properties.setProperty("access_id", "someone");
        properties.setProperty("access_key", "anything");
        // Each test gets its own folder from the rule, so files the compiler writes never carry
        // over between tests.
        properties.setProperty("scratch_dir", scratch.getRoot().getPath());
    }

    @Test
    public void aValidScriptCompilesWithoutErrors() {
        CompilationResponse response = OdpsSdkHelper.compileSdk(
                "select id, name from customers where id > 1;", "demo", properties);
        // The compiler message is the assertion text, so a non-zero code fails with its own
        // explanation.
        assertEquals(response.getCompileMsg(), Integer.valueOf(0), response.getRetCode());
        // the plan step that follows the check may still report that the service gives no
        // table location; the script itself has no syntax or name error
        assertTrue(response.getCompileMsg(), !response.getCompileMsg().contains("Unexpected")
                && !response.getCompileMsg().contains("cannot be resolved"));
    }

    @Test
    public void syntaxAndNameErrorsAreReported() {
        CompilationResponse syntax = OdpsSdkHelper.compileSdk("selec id from customers;", "demo", properties);
        // Both a misspelt keyword and an unknown column must give a non-zero code, and the message
        // names the offending token.
        assertNotEquals(Integer.valueOf(0), syntax.getRetCode());
        assertTrue(syntax.getCompileMsg(), syntax.getCompileMsg().contains("Unexpected 'selec'"));

        CompilationResponse column = OdpsSdkHelper.compileSdk("select nosuch from customers;", "demo", properties);
        assertNotEquals(column.getCompileMsg(), Integer.valueOf(0), column.getRetCode());
        assertTrue(column.getCompileMsg(), column.getCompileMsg().contains("nosuch"));
    }
}
