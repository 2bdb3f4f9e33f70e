package com.aliyun.odps.meta2.serde;

import com.esotericsoftware.kryo.util.DefaultClassResolver;

/**
 * Class resolver of the Kryo instances that write and play back metadata snapshots. Classes are
 * written by name (nothing is registered), so a snapshot reads back in any process that has the
 * model classes.
 */
public class PlaybackKryoClassResolver extends DefaultClassResolver {
}
