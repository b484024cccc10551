/*
 * Runs KeywordMiner2 on a local query file and checks its n-gram file, where n-grams of morphs are
 * written joined without spaces next to their counts.
 */
package com.d2c.bicc.r2a.nlp

import java.io.File

import com.d2c.bicc.r2a.TestFiles._
import org.apache.spark.SparkContext
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.{AfterEach, Test}

class KeywordMiner2Test {
  @AfterEach def stop(): Unit = SparkContext.getOrCreate().stop()

  @Test def writesJoinedNgramsOfTwoAndMoreMorphemes(): Unit = {
    val in = write(new File("target/km2/q.tsv"), "d\t-\tt\t東京タワー夜景", "d\t-\tt\t東京タワー夜景 花火")
    KeywordMiner2.main(Array("-i", in.getPath, "-o", "target/km2/out", "-n", "2"))

    // Single morphs such as 東京, 夜景 and 花火 are absent. Each two- and three-morph run counts 2, one
    // from each row.
    assertEquals(Set("東京タワー\t2", "タワー夜景\t2", "東京タワー夜景\t2"), lines(new File("target/km2/out.parsed.ngram")).toSet)
  }
}
