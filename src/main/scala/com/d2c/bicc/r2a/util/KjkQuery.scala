/*
 * Builds S3 paths for daily query TSV files and loads them as Spark RDDs, either for one date or
 * for an end date unioned with the days before it; the keyword variants keep only the fourth
 * tab-separated column.
 */
package com.d2c.bicc.r2a.util

import java.util.Calendar

import org.apache.spark.rdd.RDD
import org.apache.spark.SparkContext

object KjkQuery {

  val bucket = "s3n://data-bucket.example"
  val prefix = "/kjk/query/kjk_query"

  /**
   *
   * @param date 2016-01-01
   */
  def asRdd(sc: SparkContext, date: String): RDD[String] = {
    val path = s"$bucket/${prefix}_$date.tsv"
    sc.textFile(path)
  }

  def asRdd(sc: SparkContext, end: String, daysAgo: Int = 0): RDD[String] = {

    val path = s"$bucket/${prefix}_$end.tsv"
    var rdd = sc.textFile(path)

    val ss = end.split("-")
    val end_y = ss(0).toInt
    val end_m = ss(1).toInt
    val end_d = ss(2).toInt
    val date = Calendar.getInstance()
    // Calendar months are zero-based, so the parsed month is shifted down by one.
    date.set(end_y, end_m - 1, end_d)

    // add one file per day going back from the end date
    for (n <- 1 to daysAgo) {
      date.add(Calendar.DATE, -1)
      // %tF prints yyyy-MM-dd, the same form as end, so stepping back from 2016-03-01 gives
      // 2016-02-29.
      val format = f"${date}%tF"
      val path = s"$bucket/${prefix}_$format.tsv"
      rdd = rdd.union(sc.textFile(path))
    }
    rdd
  }

  def asKeywordRdd(sc: SparkContext, date: String): RDD[String] = {
    val data = asRdd(sc, date)
    data.map(_.split("\t")(3))
  }

  def asKeywordRdd(sc: SparkContext, end: String, daysAgo: Int = 0): RDD[String] = {
    val data = asRdd(sc, end, daysAgo)
    data.map(_.split("\t")(3))
  }

}
