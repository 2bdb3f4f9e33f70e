package com.aliyun.odps.compiler.log;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** The playback log file: one JSON object with the buffered items under "log". */
public class PlaybackLoggerTest {

  /** Items logged before and after a flush all land in the one "log" array. */
  @Test
  public void itemsLoggedAcrossAFlushAreAllKept() throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    PlaybackLogger logger = new PlaybackLogger(new DummyLogger(), out);
    logger.log(new CompilerLogItem(LogLevel.INFO, "SEMANTIC", "first"));
    logger.flush();
    logger.log(new CompilerLogItem(LogLevel.INFO, "SEMANTIC", "second"));
    logger.close();

    JsonArray log = JsonParser.parseString(new String(out.toByteArray(), StandardCharsets.UTF_8))
        .getAsJsonObject().getAsJsonArray("log");
    assertEquals(2, log.size());
    assertEquals("SEMANTIC.first", log.get(0).getAsJsonObject().get("key").getAsString());
    assertEquals("SEMANTIC.second", log.get(1).getAsJsonObject().get("key").getAsString());
  }
}
