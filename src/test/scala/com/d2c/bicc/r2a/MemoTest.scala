/*
 * Runs the Memo job with no arguments on two daily query files under the S3 test root, and
 * compares the tab-separated lines it prints as a set.
 */
package com.d2c.bicc.r2a

import com.d2c.bicc.r2a.TestFiles._
import org.apache.spark.SparkContext
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.{AfterEach, Test}

class MemoTest {
  @AfterEach def stop(): Unit = SparkContext.getOrCreate().stop()

  @Test def printsNgramsCountedMoreThanTenTimes(): Unit = {
    // 東京タワー 8 times a day, 夜景 5 times a day: exactly 10 is left out
    for (day <- Seq("01", "02")) {
      write(s3(s"bucket.example/query/query_2015-07-$day.tsv"),
        Seq.fill(8)("d\t-\tt\t東京タワー") ++ Seq.fill(5)("d\t-\tt\t夜景"): _*)
    }
    // Only lines holding a tab enter the comparison, so other printed text cannot break it.
    val printed = stdout(Memo.main(Array())).filter(_.contains("\t"))
    // Each kept count is 8 rows a day times 2 days, which gives 16.
    assertEquals(Set("東京\t16", "タワー\t16", "東京-タワー\t16"), printed.toSet)
  }
}
