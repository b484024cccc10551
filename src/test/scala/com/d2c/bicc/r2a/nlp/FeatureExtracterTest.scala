/*
 * Runs FeatureExtracter over two days of DSP query rows and checks which keywords it writes, each
 * with the date and transaction id of every row holding it.
 */
package com.d2c.bicc.r2a.nlp

import com.d2c.bicc.r2a.TestFiles._
import org.apache.spark.SparkContext
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.{AfterEach, Test}

class FeatureExtracterTest {
  @AfterEach def stop(): Unit = SparkContext.getOrCreate().stop()

  @Test def writesTheDateTidEntriesOfFrequentKeywords(): Unit = {
    val output = s3("warehouse.example/dsp/frequent_keyword2tids_2014-06-01.tsv")
    delete(output.getPath)
    write(s3("analytics-bucket.example/dsp/query/dsp_query_2014-06-01.tsv"),
      "-\tu1\tt1\t東京タワー 夜景\t2014-06-01", "-\tu2\tt2\t東京タワー\t2014-06-01")
    write(s3("analytics-bucket.example/dsp/query/dsp_query_2014-05-31.tsv"), "-\tu1\tt3\t東京タワー 夜景\t2014-05-31")
    FeatureExtracter.main(Array("-e", "2014-06-01", "-d", "1", "-s", "2"))

    // 東京タワー occurs in three rows over both days, above the minimum support of 2.
    val entries = Set("2014-06-01 t1", "2014-06-01 t2", "2014-05-31 t3")
    // 夜景 has exactly minSup entries and is left out
    val written = parts(output).map(_.split("\t")).map(c => c(0) -> c(1).split(" ").grouped(2).map(_.mkString(" ")).toSet).toMap
    assertEquals(Map("東京" -> entries, "タワー" -> entries, "東京 タワー" -> entries), written)
  }
}
