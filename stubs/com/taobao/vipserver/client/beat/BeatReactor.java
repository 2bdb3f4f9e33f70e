// Stand-in for the service-discovery client's BeatReactor (com.taobao.vipserver.client.beat): a
// daemon thread that sends the beat of every instance in VIPClient.dom2Beat (API clientBeat, POST,
// parameter "beat" = the BeatInfo as JSON). A new instance beats at once; after that each one beats
// at the interval the server's last answer gave ({"clientBeatInterval": ms}, 5000 ms until told).
package com.taobao.vipserver.client.beat;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.taobao.vipserver.client.core.VIPClient;
import com.taobao.vipserver.client.net.VIPServerProxy;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class BeatReactor {

    private static final long TICK_MS = 100L;

    private static final AtomicBoolean STARTED = new AtomicBoolean(false);

    private static volatile long clientBeatInterval = 5000L;

    /**
     * When each instance (by identity of its BeatInfo) beats next.
     */
    private static final Map<BeatInfo, Long> NEXT_BEAT = new ConcurrentHashMap<BeatInfo, Long>();

    private static final Gson GSON = new Gson();

    public static void init() {
        if (!STARTED.compareAndSet(false, true)) {
            return;
        }
        ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "VIPSERVER-CLIENT-BEAT");
                t.setDaemon(true);
                return t;
            }
        });
        executor.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                try {
                    beatDue();
                } catch (Throwable e) {
                    VIPClient.LOG.error("CLIENT-BEAT", "beat round failed", e);
                }
            }
        }, TICK_MS, TICK_MS, TimeUnit.MILLISECONDS);
    }

    private static void beatDue() {
        Map<BeatInfo, Boolean> current = new HashMap<BeatInfo, Boolean>();
        for (BeatInfo beat : VIPClient.dom2Beat.values()) {
            current.put(beat, Boolean.TRUE);
            Long due = NEXT_BEAT.get(beat);
            long now = System.currentTimeMillis();
            if (due != null && due > now) {
                continue;
            }
            try {
                Map<String, String> params = new HashMap<String, String>();
                params.put("dom", beat.getDom());
                params.put("beat", GSON.toJson(beat));
                String content = VIPServerProxy.reqAPI("clientBeat", params, "POST", -1);
                JsonObject answer = GSON.fromJson(content, JsonObject.class);
                if (answer != null && answer.has("clientBeatInterval")) {
                    long interval = answer.get("clientBeatInterval").getAsLong();
                    if (interval > 0) {
                        clientBeatInterval = interval;
                    }
                }
            } catch (Exception e) {
                VIPClient.LOG.error("CLIENT-BEAT", "failed to send beat: " + beat.getDom() + " "
                        + beat.getIp() + ":" + beat.getPort(), e);
            }
            NEXT_BEAT.put(beat, System.currentTimeMillis() + clientBeatInterval);
        }
        // forget instances that are no longer published
        for (Iterator<BeatInfo> it = NEXT_BEAT.keySet().iterator(); it.hasNext(); ) {
            if (!current.containsKey(it.next())) {
                it.remove();
            }
        }
    }
}
