/*
 * Runs KeywordExtracter on one local query file and checks its two outputs: keywords with their
 * users, and transaction keys with their keywords.
 */
package com.d2c.bicc.r2a.nlp

import java.io.File

import com.d2c.bicc.r2a.TestFiles._
import org.apache.spark.SparkContext
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.{AfterEach, Test}

class KeywordExtracterTest {
  @AfterEach def stop(): Unit = SparkContext.getOrCreate().stop()

  /**
   * Splits each part line into its first column and the set of space-separated values in its
   * second.
   */
  def columns(dir: String): Map[String, Set[String]] =
    parts(new File(dir)).map(_.split("\t")).map(c => c(0) -> c(1).split(" ").toSet).toMap

  @Test def writesKeywordUsersAndTidKeywords(): Unit = {
    delete("target/kx/out", "target/kx/out.tid2keywords")
    // date, -, tid, query, user, -, -: 夜景 has one user and is left out
    val in = write(new File("target/kx/q.tsv"),
      "2015/01/01\t-\t1\t東京タワー 夜景\tu1\t-\t-", "2015/01/01\t-\t2\t東京タワー\tu2\t-\t-")
    KeywordExtracter.main(Array("-i", in.getPath, "-o", "target/kx/out", "-n", "2"))

    val users = Set("u1", "u2")
    // The whole query word 東京タワー is kept alongside its morphs 東京 and タワー.
    assertEquals(Map("東京タワー" -> users, "東京" -> users, "タワー" -> users), columns("target/kx/out"))
    val keywords = Set("東京タワー", "東京", "タワー")
    // The key is the date without slashes followed by the tid column, so 2015/01/01 with tid 1
    // gives 201501011.
    assertEquals(Map("201501011" -> keywords, "201501012" -> keywords), columns("target/kx/out.tid2keywords"))
  }
}
