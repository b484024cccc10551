package com.d2c.bicc.r2a.util

import com.d2c.bicc.r2a.TestFiles._
import org.apache.spark.{SparkConf, SparkContext}
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.{AfterEach, Test}

class DspQueryTest {
  @AfterEach def stop(): Unit = SparkContext.getOrCreate().stop()

  @Test def asDspQueryUnitDropsRowsOfUsersWithoutIdAndNumbersTransactionsFromOne(): Unit = {
    val sc = SparkContext.getOrCreate(new SparkConf().setAppName("DspQueryTest"))
    // monthlyUU numbers the trimmed " u3" as u3, so its row, untrimmed, finds no id
    write(s3("analytics-bucket.example/dsp/query/dsp_query_2014-07-01.tsv"),
      "-\tu1\ta\t東京\t2014-07-01", "-\tu2\tb\t夜景\t2014-07-01", "-\t u3\tc\t花火\t2014-07-01")
    // as the jobs join them: the rows with the user ids that createUserId2LongIds saves
    val userIds = DspQuery.monthlyUU(sc, "2014-07-01", 0)
    val units = DspQuery.asDspQueryUnit(sc, DspQuery.asDspQueryRow(sc, "2014-07-01", 0), userIds).collect().toSet
    val ids = userIds.collectAsMap()
    assertEquals(Set(1L, 2L, 3L), ids.values.toSet)
    assertEquals(Set("東京", "夜景"), units.map(_.keyword))
    assertEquals(Set(1L, 2L), units.map(_.transaction_id))
    assertEquals(Set((ids("u1"), 20140701)), units.filter(_.keyword == "東京").map(u => (u.user_id, u.date)))
  }
}
