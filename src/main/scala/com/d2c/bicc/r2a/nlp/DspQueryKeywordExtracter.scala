/*
 * Spark job that counts, per morpheme n-gram keyword and date, how many DSP query records contain
 * it and which distinct user ids issued them. main parses flags, loads query units for the chosen
 * end and day span through DspQuery, and calls run. run first groups units by raw keyword so the
 * tokenizer parses each distinct keyword only once. It then regroups the units by morpheme text
 * and passes them to expand to build n-gram candidates. Candidates backed by more than minSup
 * units are written as tab-separated lines.
 */
package com.d2c.bicc.r2a.nlp

import org.apache.spark.{SparkConf, SparkContext}
import org.apache.spark.rdd.RDD

import scala.collection.mutable.ArrayBuffer

import com.d2c.bicc.r2a.util.{DspQuery, DspQueryUnit}

/**
  * extract keyword with stats of user_id & date
  */
object DspQueryKeywordExtracter
  extends Accept
    with MorphAcceptForKeyword {

  val acceptPat =
    """名詞|接尾|接頭|数|記号"""
  val dicPath = "/opt/igo-xi/hdic"
  val rejectPat = "副詞可能"

  case class Morpheme(surface: String, feature: String)

  def main(args: Array[String]) {
    val conf = new SparkConf()
      .setAppName("KeywordExtracter3")
    val sc = new SparkContext(conf)

    var end = ""
    var days = 0
    var minSup = 10
    (0 until args.size).foreach {
      case i if args(i) == "-e" | args(i) == "--end" =>
        end = args(i + 1)
      case i if args(i) == "-d" | args(i) == "--days" =>
        days = args(i + 1).toInt
      case i if args(i) == "-s" | args(i) == "--minsup" =>
        minSup = args(i + 1).toInt
      case _ =>
    }
    // Only end is required; days defaults to 0 and minSup to 10.
    if (end.trim.size == 0) {
      println("please input end ver string")
      System.exit(1)
    }

    val userIds = DspQuery.createUserId2LongIds(sc, end, "userid2longids", days)
    val input = DspQuery
      .asDspQueryUnit(sc, DspQuery.asDspQueryRow(sc, end, days), userIds)
    run(input, s"s3n://warehouse.example/dsp/keyword_stats_${end}.tsv", 10, "1g", minSup)
  }

  def run(input: RDD[DspQueryUnit],
    output: String,
    numPartitions: Int,
    memory: String,
    minSup: Int = 1): Unit = {
    val tokenizer = new R2Tokenizer(
      dicPath, acceptPat, rejectPat)
    // The second aggregation appends whole buffers; only merges across partitions drop duplicate
    // units.
    val morphs2units = input
      .flatMap(u => u.keyword
        .split(" ")
        .filter(_.trim.size > 0)
        .map(kw => (kw, u)))
      .aggregateByKey(
        ArrayBuffer.empty[DspQueryUnit])(
        (u, v) => u += v,
        (u1, u2) => u1 ++ u2)
      .map(t => (tokenizer.parse(t._1), t._2))
      .map(t => (t._1.mkString(" "), t._2))
      .flatMap(t => t._1.split("　")
        .map(m => (m, t._2)))
      .aggregateByKey(
        ArrayBuffer.empty[DspQueryUnit])(
        (u, v) => u ++ v,
        (u1, u2) => (u1 ++ u2).distinct)

      // The filter is strict, so with minSup 10 a keyword needs at least 11 units. Size and user
      // list cover every date, and each date row repeats them, so distinct() collapses units that
      // share a date.
      expand(morphs2units)
        .aggregateByKey(
          ArrayBuffer.empty[DspQueryUnit])(
        (u, v) => u ++ v,
        (u1, u2) => (u1 ++ u2).distinct)
      .filter(_._2.size > minSup)
      .flatMap(t => t._2.map(
        u => ((t._1, u.date),
          (t._2.size,
            t._2.map(_.user_id).distinct))))
      .distinct()
      .map { case ((kw, date), (size, users)) =>
        kw + "\t" + date + "\t" + size + "\t" + users.mkString(" ") }
      .saveAsTextFile(output)
  }

  def format(data: RDD[(String, Int)]) = {
    // keeps the first comma-separated field of each space-separated morpheme, joined by "_"
    data.map(t => {
      val ms = t._1
      val freq = t._2
      val ss = ms.split(" ")
      // For example ("x,a y,b", 3) becomes ("x_y", 3).
      val kw = ss.map(_.split(",")(0))
          .mkString("_")
      (kw, freq)
    })
  }

  def expand(data: RDD[(String,
    ArrayBuffer[DspQueryUnit])]) = {
    data.flatMap {
      case (morphs, units) =>
        val ms = morphs.split(" ")
        val len = ms.size
        // every n-gram of the morphemes; rejected candidates become null and are dropped below
        val rv = for {
          ngram <- 1 to len
          start <- 0 until len
        } yield {
          val end = start + ngram
          if (end <= len) {
            val candidate = ms
              .slice(start, end)
              .mkString(" ")
              .trim
            if (accept(candidate)) (candidate, units) else null
          } else null
        }
        rv.filter(_ != null)
    }
  }
}
