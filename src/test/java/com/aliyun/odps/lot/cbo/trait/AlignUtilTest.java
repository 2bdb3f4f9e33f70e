/*
 * Checks that AlignUtil.intersectRanges keeps a single shared value when one range ends where the
 * next begins. Over one key (index 0, flag true), the closed range [1, 5] meets [5, 9) only at 5,
 * so the result is the closed point range [5, 5].
 */
package com.aliyun.odps.lot.cbo.trait;

import static org.junit.Assert.assertEquals;

import com.aliyun.odps.lot.cbo.exec.ClusteredByDesc.KeyInfo;
import com.aliyun.odps.lot.cbo.exec.ClusteredByDesc.KeyRange;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class AlignUtilTest {

  @Test
  public void intersectRangesKeepsSharedPoint() {
    List<KeyInfo> keys = Collections.singletonList(new KeyInfo(0, true));
    List<KeyRange> left = Collections.singletonList(
        new KeyRange(Arrays.asList(1L), Arrays.asList(5L), true, true));
    List<KeyRange> right = Collections.singletonList(
        new KeyRange(Arrays.asList(5L), Arrays.asList(9L), true, false));

    assertEquals(Collections.singletonList(new KeyRange(Arrays.asList(5L), Arrays.asList(5L), true, true)),
        AlignUtil.intersectRanges(left, right, keys));
  }
}
