/*
 * Checks that ArrayUtil.normalize divides by the sum, e.g. 1 and 3 become 0.25 and 0.75, and
 * returns an all-zero array as the same instance.
 */
package com.d2c.bicc.r2a.util

import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

class ArrayUtilTest {
  @Test def normalize(): Unit = {
    assertArrayEquals(Array(0.25, 0.75), ArrayUtil.normalize(Array(1.0, 3.0)), 1e-12)
    val zeros = Array(0.0, 0.0)
    assertSame(zeros, ArrayUtil.normalize(zeros))
  }
}
