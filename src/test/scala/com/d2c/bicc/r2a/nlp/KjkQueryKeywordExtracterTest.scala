/*
 * Runs KjkQueryKeywordExtracter over daily query files under the S3 test root and checks the
 * n-grams it writes, joined by underscores, keeping those counted more than the minimum support.
 */
package com.d2c.bicc.r2a.nlp

import com.d2c.bicc.r2a.TestFiles._
import org.apache.spark.SparkContext
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.{AfterEach, Test}

class KjkQueryKeywordExtracterTest {
  @AfterEach def stop(): Unit = SparkContext.getOrCreate().stop()

  @Test def writesKeywordsCountedMoreThanMinSupOverTheDays(): Unit = {
    val output = s3("output-bucket.example/formated_keywords_2016-01-01.tsv")
    delete(output.getPath)
    // Writes one file per date, with each query in the fourth column behind three placeholder
    // columns.
    def day(date: String, queries: String*) = write(s3(s"data-bucket.example/kjk/query/kjk_query_$date.tsv"), queries.map("-\t-\t-\t" + _): _*)
    day("2016-01-01", "東京タワー 夜景", "東京タワー")
    day("2015-12-31", "東京タワー  夜景", "東京タワー")
    // a day before -d 1 reaches: not read
    day("2015-12-30", "夜景", "夜景")
    // -d 1 covers the end date and the day before, so 東京タワー counts 2 + 2 = 4, and the 夜景 rows of
    // 2015-12-30 never reach the count.
    KjkQueryKeywordExtracter.main(Array("-e", "2016-01-01", "-d", "1", "-s", "3"))

    // 夜景 is counted exactly minSup times and left out
    assertEquals(Set("東京\t4", "タワー\t4", "東京_タワー\t4"), parts(output).toSet)
  }
}
