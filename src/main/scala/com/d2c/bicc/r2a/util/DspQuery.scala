/*
 * Reads dated tab-separated query logs from the configured S3 bucket into Spark RDDs and derives
 * keyword RDDs, a 1-based user numbering, and fully numeric query records. The windowed asRdd is
 * the base: it unions the end date's file with the files for the preceding daysAgo days. The
 * keyword, row and unique-user methods all build on that window. asDspQueryUnit joins the rows to
 * the user numbering from the same window and then numbers each record, and createUserId2LongIds
 * saves that user numbering back under the bucket.
 */
package com.d2c.bicc.r2a.util

import org.apache.spark.SparkContext
import org.apache.spark.rdd.RDD
import java.util.Calendar

// ユーザーIDと取引IDを数値化したDspQueryのレコード
case class DspQueryUnit(keyword: String, user_id: Long, transaction_id: Long, date: Int)

// DspQueryのレコード
case class DspQueryRow(keyword: String, user_id: String, transaction_id: String, dateStr: String) {
  def intDate: Int = {
    // Strips the dashes and parses the rest, so "2014-06-01" becomes 20140601.
    dateStr.split("-").mkString("").toInt
  }
}

/**
 * DspQuery TSV表をアクセスするUtilです
 *
 */
object DspQuery {
  val bucket = "s3n://analytics-bucket.example"

  val prefix = "/dsp/query/dsp_query"

  val delimiter = "\t"

  /**
   * 指定した日付のファイルを読み込む
   *
   *
   */
  def asRdd(sc: SparkContext, date: String): RDD[String] = {
    val path = s"${bucket}/${prefix}_${date}.tsv"
    sc.textFile(path)
  }

  /**
   * daysAgo指定がある場合、endとなる日付まで遡って、過去daysAgo日のログも含めて読み込む
   *
   *  - end 読み込む一番最新の日付、例えば 2014-06-01 など
   *  - daysAgo 最新の日付まで過去daysAgo日のファイルを読み込む
   */
  def asRdd(sc: SparkContext, end: String, daysAgo: Int = 0): RDD[String] = {

    val path = s"${bucket}/${prefix}_${end}.tsv"

    var rdd = sc.textFile(path)

    val ss = end.split("-")
    val end_y = ss(0).toInt
    val end_m = ss(1).toInt
    val end_d = ss(2).toInt

    val date = Calendar.getInstance()
    // Only the date fields are set, so the current time of day remains, but %tF below prints only
    // the date.
    date.set(end_y, end_m - 1, end_d) // month is zero-based

    // With end 2014-06-01 and daysAgo 2, this reads 06-01, then 05-31 and 05-30, three files in
    // all. A daysAgo of 0 or less reads only the end file. Calendar handles month and year
    // rollover.
    for (i <- 1 to daysAgo) {
      date.add(Calendar.DATE, -1)

      // %tF prints yyyy-MM-dd, matching the file naming.
      val format = "%tF".format(date)

      val path = s"${bucket}/${prefix}_${format}.tsv"

      val d = sc.textFile(path)

      rdd = rdd.union(d)
    }

    rdd
  }

  /**
   * 指定した日付のDspQueryのkeyword(検索語句)を読み込む
   *
   *  - date 読み込む日付、例えば 2014-06-01 など
   */
  def asKeywordRdd(sc: SparkContext, date: String): RDD[String] = {
    val data = asRdd(sc, date)
    // Field 3 is the keyword. A line with fewer than four fields throws when the RDD is evaluated.
    data.map(l => l.split(delimiter)(3))
  }

  /**
   * daysAgo指定がある場合、endとなる日付まで遡って、過去daysAgo日のログも含めて、DspQueryのkeyword(検索語句)を読み込む
   *
   *  - end 読み込む一番最新の日付、例えば 2014-06-01 など
   *  - daysAgo 最新の日付まで過去daysAgo日のファイルを読み込む
   */
  def asKeywordRdd(sc: SparkContext, end: String, daysAgo: Int = 0): RDD[String] = {
    val data = asRdd(sc, end, daysAgo)
    data.map(l => l.split(delimiter)(3))
  }

  /**
   * 月間ユニークユーザーを算出するメソッド
   *
   * - date 最新の日付までUUを算出する、例えば 2014-06-01 など
   * - days 最新の日付まで過去days日のファイルを読み込む
   */
  def monthlyUU(sc: SparkContext, date: String, days: Int = 30): RDD[(String, Long)] = {
    uniqueUsers(asRdd(sc, date, days))
  }

  /**
   * 各行の列1のユーザーIDを重複なしで1から採番する
   */
  def uniqueUsers(queries: RDD[String]): RDD[(String, Long)] = {
    val users = queries.map(l => l.split(delimiter)(1).trim).distinct()

    // zipWithIndex starts at 0, so adding 1 makes IDs start at 1.
    users.zipWithIndex().map(t => (t._1, t._2 + 1l))
      .cache()
  }

  def asDspQueryRow(sc: SparkContext, date: String, days: Int = 30) = {
    asRdd(sc, date, days)
      .map(l => l.split(delimiter))
      .map(ss => DspQueryRow(ss(3), ss(1), ss(2), ss(4)))
  }

  def asDspQueryUnit(sc: SparkContext, date: String, days: Int = 30): RDD[DspQueryUnit] = {
    val queries = asDspQueryRow(sc, date, days)
    val uniqueUsers = monthlyUU(sc, date, days)

    // The inner join keeps only rows whose user ID appears in the numbering. The transaction
    // number comes from zipWithIndex plus 1, not from the row's transaction_id.
    queries.map(row => (row.user_id, row)).join(uniqueUsers)
      .map(t => t._2)
      .zipWithIndex()
      .map(t => {
        val row = t._1._1
        val user_long_id = t._1._2
        val transaction_long_id = t._2
        DspQueryUnit(row.keyword, user_long_id, transaction_long_id + 1l, row.intDate)
      })
  }

  def asDspQueryUnit(sc: SparkContext, queries: RDD[DspQueryRow], uniqueUsers: RDD[(String, Long)]): RDD[DspQueryUnit] = {
    queries.map(row => (row.user_id, row)).join(uniqueUsers)
      .map(t => t._2)
      .zipWithIndex()
      .map(t => {
        val row = t._1._1
        val user_long_id = t._1._2
        val transaction_long_id = t._2
        DspQueryUnit(row.keyword, user_long_id, transaction_long_id + 1l, row.intDate)
      })
  }

  def createUserId2LongIds(sc: SparkContext, date: String, outputPrefix: String, days: Int = 30): RDD[(String, Long)] = {
    val mau = DspQuery.monthlyUU(sc, date, days)

    val output = bucket + "/dsp/"

    // Each output line is "userId<TAB>longId" under bucket/dsp/<outputPrefix>_<date>.
    mau.map(t => t._1 + delimiter + t._2.toString).saveAsTextFile(output + outputPrefix + "_" + date)

    mau
  }
}
