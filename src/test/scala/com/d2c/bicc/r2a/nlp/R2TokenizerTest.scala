/*
 * Pins R2Tokenizer's accept and reject feature patterns: parse keeps each accepted morph's feature
 * string, split keeps surfaces, and each run of dropped morphs becomes one ideographic space.
 */
package com.d2c.bicc.r2a.nlp

import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

class R2TokenizerTest {
  val dicPath = "/opt/igo-xi/hdic"

  @Test def parseKeepsTheFeaturesOfAcceptedMorphs(): Unit = {
    val morphs = new R2Tokenizer(dicPath, "名詞", "副詞可能").parse("東京の夜景")
    assertEquals(3, morphs.size)
    assertTrue(morphs(0).startsWith("東京,名詞,固有名詞,地域"))
    // の fails the 名詞 pattern, so U+3000 takes its place.
    assertEquals("\u3000", morphs(1))
    assertTrue(morphs(2).startsWith("夜景,名詞,一般"))
  }

  @Test def splitCollapsesDroppedRunsIntoOneSpaceAndNoneLeading(): Unit = {
    // 「 leads, 」と「 is one run of dropped morphs
    assertEquals(Seq("東京", "\u3000", "タワー", "\u3000"), new R2Tokenizer(dicPath, "名詞", "").split("「東京」と「タワー」"))
  }

  @Test def rejectPatternWinsAndEmptyPatternsKeepAll(): Unit = {
    // 東京 is a noun but its features hold 固有名詞, so reject wins. The leading run 東京の leaves no space
    // because nothing kept comes before it.
    assertEquals(Seq("夜景"), new R2Tokenizer(dicPath, "名詞", "固有名詞").split("東京の夜景"))
    assertEquals(Seq("東京", "\u3000", "夜景"), new R2Tokenizer(dicPath, "", "助詞").split("東京の夜景"))
    // With both patterns empty every morph is kept, so の remains as itself.
    assertEquals(Seq("東京", "の", "夜景"), new R2Tokenizer(dicPath, "", "").split("東京の夜景"))
  }
}
