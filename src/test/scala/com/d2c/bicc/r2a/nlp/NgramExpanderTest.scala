/*
 * Pins NgramExpander.expand(n), which lists every n-element combination of a list, each keeping
 * the input order.
 */
package com.d2c.bicc.r2a.nlp

import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

class NgramExpanderTest {
  @Test def expandsCombinationsInInputOrder(): Unit = {
    assertEquals(List(List("a", "b", "c"), List("a", "b", "d"), List("a", "c", "d"), List("b", "c", "d")),
      NgramExpander.expand(3)(List("a", "b", "c", "d")))
  }

  @Test def edgeCases(): Unit = {
    // n of 0, or n larger than the list, gives an empty list rather than one empty combination.
    assertEquals(List(), NgramExpander.expand(0)(List("a", "b")))
    assertEquals(List(), NgramExpander.expand(3)(List("a", "b")))
    assertEquals(List(List("a")), NgramExpander.expand(1)(List("a")))
  }
}
