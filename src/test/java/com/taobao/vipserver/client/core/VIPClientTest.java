package com.taobao.vipserver.client.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.taobao.vipserver.server.VipServerStandIn;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The service-discovery client against its server stand-in on 127.0.0.1; the settings that point
 * VIPClient there are read once, when the class initialises.
 */
public class VIPClientTest {

    private static VipServerStandIn server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new VipServerStandIn(0, 100L, 600L);
        // These properties must be set before VIPClient initialises, because it reads them only
        // once.
        System.setProperty("com.alibaba.vipserver.jmenv", server.address());
        System.setProperty("com.alibaba.vipserver.update.hold.interval", "200");
        System.setProperty("ushura.chooser.seed", "20240601");
        // VIPClient creates its log directory under user.home: keep it in the build directory
        String home = System.getProperty("user.home");
        System.setProperty("user.home", new File("target/vipclient-home").getAbsolutePath());
        try {
            // Loading the class here forces initialisation while user.home points into the build
            // directory.
            Class.forName(VIPClient.class.getName());
        } finally {
            System.setProperty("user.home", home);
        }
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    @Test
    public void mainPrintsTheHostsOfTheDomain() throws Exception {
        server.addHost("sample.test.14", "DEFAULT", "127.0.0.1", 7001, 1);
        server.addHost("sample.test.14", "OTHER", "127.0.0.1", 7002, 1);
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            VIPClient.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        String text = printed.toString();
        assertTrue(text, text.contains("127.0.0.1:7001"));
        // Only the DEFAULT-cluster host is printed; the OTHER-cluster host must not appear.
        assertFalse(text, text.contains("127.0.0.1:7002"));
    }

    @Test
    public void registeredHostStaysListedWhileItBeats() throws Exception {
        VIPClient.regDom("beating.dom", "127.0.0.1", 7101);
        VIPClient.regDom("quiet.dom", "127.0.0.1", 7102);
        // Removing the domain from the published set stops its beats.
        VIPClient.getPublishes().remove("quiet.dom"); // no more beats for it

        Thread.sleep(2000); // more than three times the 600 ms the server waits for a beat

        List<Host> beating = VIPClient.srvHosts("beating.dom");
        assertEquals(1, beating.size());
        assertEquals("127.0.0.1:7101", beating.get(0).toInetAddr());
        try {
            // srvHosts throws when no valid host is left. getAllHosts still lists the host, marked
            // invalid.
            VIPClient.srvHosts("quiet.dom");
            fail("a host without beats is still served");
        } catch (IllegalStateException expected) {
        }
        List<Host> all = VIPClient.getAllHosts("quiet.dom");
        assertEquals(1, all.size());
        assertFalse(all.get(0).isValid());
    }

    @Test
    public void weightedChoiceFollowsTheWeights() throws Exception {
        server.addHost("weighted.dom", "DEFAULT", "127.0.0.1", 7201, 1);
        server.addHost("weighted.dom", "DEFAULT", "127.0.0.1", 7202, 3);
        // Weights 1 and 3 give an expected share of 0.75 for port 7202. 4000 draws are checked
        // against a band of ±0.05.
        int n = 4000;
        int heavy = 0;
        for (int i = 0; i < n; i++) {
            Host host = VIPClient.srvHost("weighted.dom");
            if (host.getPort() == 7202) {
                heavy++;
            } else {
                assertEquals(7201, host.getPort());
            }
        }
        double share = heavy / (double) n;
        assertTrue("share of the weight-3 host: " + share, share > 0.70 && share < 0.80);
    }

    @Test
    public void listenerSeesTheHostsChange() throws Exception {
        server.addHost("listened.dom", "DEFAULT", "127.0.0.1", 7301, 1);
        final BlockingQueue<List<String>> seen = new LinkedBlockingQueue<List<String>>();
        VIPClient.listen("listened.dom", new IPListener() {
            @Override
            public void ipChanged(List<String> ips) {
                seen.add(ips);
            }
        });
        assertEquals(Arrays.asList("127.0.0.1:7301"), seen.poll(5, TimeUnit.SECONDS));

        server.addHost("listened.dom", "DEFAULT", "127.0.0.1", 7302, 2);
        // Each host appears once per unit of weight, so the weight-2 host 7302 is listed twice.
        assertEquals(Arrays.asList("127.0.0.1:7301", "127.0.0.1:7302", "127.0.0.1:7302"),
                seen.poll(5, TimeUnit.SECONDS));
    }
}
