/*
 * Checks that BitWidthArray packs fixed-width values and reads them back in row order, and pins
 * what rangeCheck returns at the edges of a 10-bit width.
 */
package com.d2c.bicc.r2a.nlp

import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

class BitWidthArrayTest {
  @Test def readsBackValuesSetInRowOrder(): Unit = {
    // 10 bits a row: row 6 takes bits 60..69, across the first two longs
    val values = Seq(1L, 1023L, 512L, 7L, 0L, 300L, 1021L, 999L, 2L, 64L)
    val array = new BitWidthArray(10, values.size)
    values.zipWithIndex.foreach { case (v, row) => array.set(row, v) }
    assertEquals(values, array.toList)
    // Bits 60..63 of row 6 come from the first long and 64..69 from the second, so 1021 tests the
    // join of both halves.
    assertEquals(1021L, array(6))
  }

  @Test def rangeCheck(): Unit = {
    val array = new BitWidthArray(10, 1)
    assertFalse(array.rangeCheck(0))
    assertTrue(array.rangeCheck(1023))
    assertFalse(array.rangeCheck(array.maxValue))
  }
}
