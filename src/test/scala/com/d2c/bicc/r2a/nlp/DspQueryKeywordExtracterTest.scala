package com.d2c.bicc.r2a.nlp

import java.io.File

import com.d2c.bicc.r2a.TestFiles._
import org.apache.spark.SparkContext
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.{AfterEach, Test}

class DspQueryKeywordExtracterTest {
  @AfterEach def stop(): Unit = {
    SparkContext.getOrCreate().stop()
    delete("userid2longids_2014-06-01")
  }

  // keyword, user, tid, -, date: 東京タワー has three units, 夜景 two
  def writeDays(): Unit = {
    write(s3("analytics-bucket.example/dsp/query/dsp_query_2014-06-01.tsv"),
      "東京タワー\tu1\tt1\t-\t2014-06-01", "東京タワー\tu2\tt2\t-\t2014-06-01", "夜景\tu1\tt3\t-\t2014-06-01")
    write(s3("analytics-bucket.example/dsp/query/dsp_query_2014-05-31.tsv"),
      "東京タワー\tu3\tt4\t-\t2014-05-31", "夜景\tu1\tt5\t-\t2014-05-31")
  }

  // keyword stats lines by the keyword's surfaces and date: unit count, user ids
  def stats(dir: File): Map[(String, String), (String, Set[String])] =
    parts(dir).map(_.split("\t")).map { c =>
      (c(0).split(" ").map(_.split(",")(0)).mkString(" "), c(1)) -> (c(2), c(3).split(" ").toSet)
    }.toMap

  @Test def writesUserIdsAndStatsOfKeywordsAboveMinSup(): Unit = {
    delete("userid2longids_2014-06-01")
    delete(s3("warehouse.example/dsp/keyword_stats_2014-06-01.tsv").getPath)
    writeDays()
    DspQueryKeywordExtracter.main(Array("-e", "2014-06-01", "-d", "1", "-s", "2"))

    val ids = parts(new File("userid2longids_2014-06-01")).map(_.split("\t")).map(c => c(0) -> c(1)).toMap
    assertEquals(Set("u1", "u2", "u3"), ids.keySet)
    assertEquals(Set("1", "2", "3"), ids.values.toSet)
    val expected = for (kw <- Seq("東京", "タワー", "東京 タワー"); date <- Seq("20140601", "20140531"))
      yield (kw, date) -> ("3", Set("1", "2", "3"))
    assertEquals(expected.toMap, stats(s3("warehouse.example/dsp/keyword_stats_2014-06-01.tsv")))
  }

  @Test def bkFeatureArrayMakerWritesTheStatsOfTheMonthToDate(): Unit = {
    delete("userid2longids_2014-06-01", "target/bk/stats")
    for (daysAgo <- 2 to 30) {
      write(s3(f"analytics-bucket.example/dsp/query/dsp_query_2014-05-${32 - daysAgo}%02d.tsv"))
    }
    writeDays()
    bkFeatureArrayMaker.main(Array("-i", "x", "-dt", "2014-06-01", "-o", "target/bk/stats"))

    val written = stats(new File("target/bk/stats"))
    assertEquals(("3", Set("1", "2", "3")), written(("東京 タワー", "20140531")))
    assertEquals("2", written(("夜景", "20140601"))._1)
  }
}
