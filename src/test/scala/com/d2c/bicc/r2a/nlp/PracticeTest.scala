/*
 * Checks the pairs that Practice.main prints.
 */
package com.d2c.bicc.r2a.nlp

import com.d2c.bicc.r2a.TestFiles._
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

class PracticeTest {
  @Test def printsTheFifteenPairsOfSixItems(): Unit = {
    // Results follow a line reading --. There are 15 of them, 6 choose 2, each tagged with its
    // index from 0.
    val pairs = stdout(Practice.main(Array())).dropWhile(_ != "--").tail
    assertEquals(15, pairs.size)
    assertEquals("(List(6, 5),0)", pairs.head)
    assertEquals("(List(2, 1),14)", pairs.last)
  }
}
