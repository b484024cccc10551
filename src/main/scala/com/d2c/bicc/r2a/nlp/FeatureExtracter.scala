/*
 * Spark job that collects transaction ids per search keyword over a window of days ending at a
 * given end string, splits each keyword into morphemes with R2Tokenizer, and expands the morpheme
 * sequences into contiguous n-grams that pass accept. main parses the flags, loads rows through
 * DspQuery, and calls run, which calls expand. The n-grams whose distinct id list is longer than
 * minSup are written as tab-separated text, with the ids joined by spaces.
 */
package com.d2c.bicc.r2a.nlp

import com.d2c.bicc.r2a.util.{DspQuery, DspQueryRow}
import org.apache.spark.rdd.RDD
import org.apache.spark.{SparkConf, SparkContext}

import scala.collection.mutable.ArrayBuffer

object FeatureExtracter extends Accept with MorphAcceptForKeyword {

  case class Morpheme(surface: String, feature: String)

  val acceptPat = "名詞|接尾|接頭|数|記号"

  val dicPath = "/opt/igo-xi/hdic"

  val rejectPat = "副詞可能"

  def main(args: Array[String]): Unit = {
    val conf = new SparkConf()
      .setAppName(s"KeywordExtracter3")

    val sc = new SparkContext(conf)
    sc.setCheckpointDir("s3n://warehouse.example/tmp/spark-checkpoint")

    var end = ""
    var days = 30
    var minSup = 10
    // Each flag takes the following argument as its value; the values themselves and unknown
    // tokens fall through the empty case.
    for (i <- 0 until args.size) {
      args(i) match {
        case "-e" | "--end" =>
          end = args(i + 1)
        case "-d" | "--days" =>
          days = args(i + 1).toInt
        case "-s" | "--minsup" =>
          minSup = args(i + 1).toInt
        case _ =>
      }
    }
    if (end.trim.size == 0) {
      println("please input end ver string")
      System.exit(1)
    }

    val rows = DspQuery.asDspQueryRow(sc, end, days)
    val frequentKeywords = run(rows, "output", days, minSup)

    val outputPath = s"s3n://warehouse.example/dsp/frequent_keyword2tids_$end.tsv"

    frequentKeywords.map { t =>
      t._1 + "\t" + t._2.mkString(" ")
    }.saveAsTextFile(outputPath)
  }

  def run(input: RDD[DspQueryRow], output: String, days: Int = 30, minSup: Int = 10) = {
    val tokenizer = new R2Tokenizer(dicPath, acceptPat, rejectPat)

    // Ids are stored as "dateStr transaction_id", so the same id on different dates counts
    // separately.
    val keyword2tids = input.flatMap { unit =>
      unit.keyword.split(" ").filter(_.trim.size > 0)
        .map(kw => (kw, unit.dateStr + " " + unit.transaction_id))
    }.aggregateByKey(ArrayBuffer.empty[String])(
      (u, v) => u += v,
      (u1, u2) => u1 ++ u2
    )
    // Keywords that tokenize to no morphemes are dropped here.
    var analyzed = keyword2tids.map { case (k, v) => (tokenizer.split(k), v) }
      .filter { case (ms, _) => ms.size > 0 }
    // split the joined morphemes on the ideographic space
    val d = analyzed.map { case (ms, v) => (ms.mkString(" "), v) }
      .flatMap { t => t._1.split("　").map(m => (m, t._2)) }
      .aggregateByKey(ArrayBuffer.empty[String])(
        (u, v) => u ++ v,
        (u1, u2) => (u1 ++ u2).distinct
      )

    // The seqOp does not deduplicate, so the extra distinct removes repeats within a partition;
    // minSup 10 keeps only n-grams with 11 or more ids.
    val frequentKeywords = expand(d).aggregateByKey(ArrayBuffer.empty[String])(
      (u, v) => u ++ v, (u1, u2) => (u1 ++ u2).distinct)
      .map(t => (t._1, t._2.distinct))
      .filter(_._2.size > minSup)
    frequentKeywords
  }

  def format(data: RDD[(String, Int)]): RDD[(String, Int)] = {
    data.map { t =>
      val ms = t._1
      val freq = t._2

      val ss = ms.split(" ")
      // A token such as "a,x b,y" becomes "a_b", keeping the first comma field of each
      // space-separated part.
      val kw = ss.map(s => s.split(",")(0)).mkString("_")
      (kw, freq)
    }
  }

  // emits every accepted n-gram of the morpheme sequence with its ids
  def expand[T](data: RDD[(String, ArrayBuffer[T])]) = {
    data.flatMap { case (morphs, tids) =>
      val ms = morphs.trim.split(" ")
      val len = ms.size

      val rv = (1 to len).flatMap { ngram =>
        (0 until len).map { start =>
          val end = start + ngram
          if (end <= len) {
            val candidate = ms.slice(start, end).mkString(" ").trim
            if (accept(candidate)) (candidate, tids) else null
          } else null
        }
      }
      rv.filter(_ != null)
    }
  }
}
