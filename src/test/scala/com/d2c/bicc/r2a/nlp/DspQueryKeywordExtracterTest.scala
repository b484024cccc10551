/*
 * Runs DspQueryKeywordExtracter and bkFeatureArrayMaker on two days of DSP query rows and reads
 * back their tab-separated output. writeDays supplies the rows. stats parses each stats line,
 * keying it by the keyword's surfaces and date. Both tests delete the user-id output before
 * running, and the AfterEach step deletes it again after stopping Spark.
 */
package com.d2c.bicc.r2a.nlp

import java.io.File

import com.d2c.bicc.r2a.TestFiles._
import org.apache.spark.SparkContext
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.{AfterEach, Test}

class DspQueryKeywordExtracterTest {
  @AfterEach def stop(): Unit = {
    SparkContext.getOrCreate().stop()
    delete(ids.getPath)
  }

  /**
   * User-id output for the end date, removed before and after each test so that ids from an
   * earlier run never mix in.
   */
  val ids = s3("analytics-bucket.example/dsp/userid2longids_2014-06-01")

  // -, user, tid, keyword, date: 東京タワー has three units, 夜景 two
  def writeDays(): Unit = {
    write(s3("analytics-bucket.example/dsp/query/dsp_query_2014-06-01.tsv"),
      "-\tu1\tt1\t東京タワー\t2014-06-01", "-\tu2\tt2\t東京タワー\t2014-06-01", "-\tu1\tt3\t夜景\t2014-06-01")
    write(s3("analytics-bucket.example/dsp/query/dsp_query_2014-05-31.tsv"),
      "-\tu3\tt4\t東京タワー\t2014-05-31", "-\tu1\tt5\t夜景\t2014-05-31")
  }

  // keyword stats lines by the keyword's surfaces and date: unit count, user ids
  def stats(dir: File): Map[(String, String), (String, Set[String])] =
    // The keyword column holds space-separated morphs with comma-separated features, and only each
    // morph's first field is kept, so 東京,名詞 タワー,名詞 becomes 東京 タワー.
    parts(dir).map(_.split("\t")).map { c =>
      (c(0).split(" ").map(_.split(",")(0)).mkString(" "), c(1)) -> (c(2), c(3).split(" ").toSet)
    }.toMap

  @Test def writesUserIdsAndStatsOfKeywordsAboveMinSup(): Unit = {
    delete(ids.getPath, s3("warehouse.example/dsp/keyword_stats_2014-06-01.tsv").getPath)
    writeDays()
    // With -s 2, 夜景 with two units is dropped while 東京タワー with three is kept.
    DspQueryKeywordExtracter.main(Array("-e", "2014-06-01", "-d", "1", "-s", "2"))

    val userIds = parts(ids).map(_.split("\t")).map(c => c(0) -> c(1)).toMap
    assertEquals(Set("u1", "u2", "u3"), userIds.keySet)
    // Three users with three distinct ids, 1 to 3.
    assertEquals(Set("1", "2", "3"), userIds.values.toSet)
    // Both dates expect a count of 3 and all three user ids, although 2014-06-01 alone has only
    // two 東京タワー rows, so the figures cover both days together (2 + 1 = 3).
    val expected = for (kw <- Seq("東京", "タワー", "東京 タワー"); date <- Seq("20140601", "20140531"))
      yield (kw, date) -> ("3", Set("1", "2", "3"))
    assertEquals(expected.toMap, stats(s3("warehouse.example/dsp/keyword_stats_2014-06-01.tsv")))
  }

  @Test def bkFeatureArrayMakerWritesTheStatsOfTheMonthToDate(): Unit = {
    delete(ids.getPath, "target/bk/stats")
    // Writes empty query files for 2014-05-02 through 2014-05-30 (32 − 30 up to 32 − 2), so every
    // date from 2014-05-02 on has a file, and writeDays fills the last two days.
    for (daysAgo <- 2 to 30) {
      write(s3(f"analytics-bucket.example/dsp/query/dsp_query_2014-05-${32 - daysAgo}%02d.tsv"))
    }
    writeDays()
    bkFeatureArrayMaker.main(Array("-i", "x", "-dt", "2014-06-01", "-o", "target/bk/stats"))

    val written = stats(new File("target/bk/stats"))
    assertEquals(("3", Set("1", "2", "3")), written(("東京 タワー", "20140531")))
    // 夜景 has two units over the two days and still appears in this output.
    assertEquals("2", written(("夜景", "20140601"))._1)
  }
}
