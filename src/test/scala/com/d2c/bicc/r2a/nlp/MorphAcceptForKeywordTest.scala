/*
 * Pins KjkQueryKeywordExtracter.accept on space-separated morphs, each written as a surface
 * followed by its features: lone morphs, sequences judged by their first and last morph, and bare
 * digits.
 */
package com.d2c.bicc.r2a.nlp

import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

class MorphAcceptForKeywordTest {
  // as the jobs mix it in
  def accept(morphSequence: String): Boolean = KjkQueryKeywordExtracter.accept(morphSequence)

  @Test def rejectsLoneMorphs(): Unit = {
    assertFalse(accept("本,名詞,一般,*,*,*,*,本,ホン,ホン"))
    assertFalse(accept("さん,名詞,接尾,人名,*,*,*,さん,サン,サン"))
    assertFalse(accept("お,接頭詞,名詞接続,*,*,*,*,お,オ,オ"))
    assertFalse(accept("2014,名詞,数,*,*,*,*"))
    assertFalse(accept("！？,記号,一般,*,*,*,*,！？,！？,！？"))
  }

  @Test def rejectsSequencesByHeadTailAndDigits(): Unit = {
    assertFalse(accept("さん,名詞,接尾,人名 東京,名詞,固有名詞"))
    assertFalse(accept("「,記号,括弧開 東京,名詞,固有名詞"))
    assertFalse(accept("東京,名詞,固有名詞 お,接頭詞,名詞接続"))
    assertFalse(accept("東京,名詞,固有名詞 」,記号,括弧閉"))
    // Bare digits without any feature fields are rejected as well.
    assertFalse(accept("2014"))
  }

  @Test def acceptsKeywords(): Unit = {
    assertTrue(accept("夜景,名詞,一般,*,*,*,*,夜景,ヤケイ,ヤケイ"))
    // A suffix such as さん is rejected alone and at the head of a sequence, but accepted at its
    // tail.
    assertTrue(accept("東京,名詞,固有名詞 タワー,名詞,固有名詞 さん,名詞,接尾,人名"))
  }
}
