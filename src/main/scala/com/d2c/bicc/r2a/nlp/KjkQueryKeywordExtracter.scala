/*
 * Counts space-separated query keywords from KjkQuery, splits each into morphemes with an
 * R2Tokenizer, and sums the counts of every contiguous morpheme n-gram that accept allows. N-grams
 * whose total exceeds minSup are kept and rewritten as underscore-joined surfaces. main reads
 * flags, requires an end value, runs this pipeline and saves tab-separated keyword/count lines to
 * S3.
 */
package com.d2c.bicc.r2a.nlp

import org.apache.spark.SparkConf
import org.apache.spark.SparkContext
import org.apache.spark.SparkContext._
import org.apache.spark.rdd.RDD

import com.d2c.bicc.r2a.util.KjkQuery

object KjkQueryKeywordExtracter extends Accept with MorphAcceptForKeyword {

  val acceptPat = "名詞|接尾|接頭|数|記号"
  val dicPath = "/opt/igo-xi/hdic"
  val rejectPat = "副詞可能"

  case class Morpheme(surface: String, feature: String)

  def main(args: Array[String]): Unit = {
    val conf = new SparkConf().setAppName("KeywordExtracter2")
    val sc = new SparkContext(conf)

    var end: String = ""
    var days = 0
    var minSup = 10
    for (i <- (0 until args.length)) {
      args(i) match {
        // A flag given as the last argument makes args(i + 1) throw.
        case "-e" | "--end" => end = args(i + 1)
        case "-d" | "--days" => days = args(i + 1).toInt
        case "-s" | "--minsup" => minSup = args(i + 1).toInt
        case _ => //NOP
      }
    }

    // end is required; it selects the input in KjkQuery and names the output file.
    if(end.trim.size == 0) {
      println("please input end ver string")
      System.exit(1)
    }

    val queries = KjkQuery.asKeywordRdd(sc, end, days)
    val formatedKeywords = run(queries, minSup).repartition(100)
    formatedKeywords.map(t => t._1 + "\t" + t._2.toString).saveAsTextFile(s"s3n://output-bucket.example/formated_keywords_${end}.tsv")
  }
  
  def run(queries: RDD[String], minSup: Int = 10):RDD[(String, Int)] = {
    val keywords = queries.flatMap{ q => q.split(" ").filter(x => x.trim.size > 0) }.map(k => (k, 1)).reduceByKey(_ + _)

    // one tokenizer per partition
    val analyzed = keywords.mapPartitions({ iter =>
      val tokenizer = new R2Tokenizer(dicPath, acceptPat, rejectPat)
      iter.map(t => (tokenizer.split(t._1), t._2))
    })

    val d = analyzed.map{ t => (t._1.mkString(" "), t._2)}.flatMap{ t =>
      // Tokens are joined with ordinary spaces, then split on full-width spaces into segments that
      // are counted separately.
      t._1.split("　").map((_, t._2))
    }.reduceByKey(_ + _)

    // The test is strict, so with the default minSup of 10 a total of exactly 10 is dropped.
    val frequentKeyword = expand(d).reduceByKey(_ + _).filter({ t =>
      val freq = t._2
      freq > minSup
    })

    val formatedKeywords = format(frequentKeyword)
    formatedKeywords
  }
  
  def format(data: RDD[(String, Int)]) = {
    data.map({ t =>
      val (ms, freq) = t
      val ss = ms.split(" ")
      // Each morpheme keeps only the text before its first comma, so "a,x b,y" becomes "a_b".
      var kw = ss.map(s => s.split(",")(0)).mkString("_")
      (kw, freq)
    })
  }

  def expand(data: RDD[(String, Int)]) = {
    data.flatMap({ t =>
      val (morphs, freq) = t
      val ms = morphs.split(" ")
      val len = ms.size
      // With three morphemes a b c this yields a, b, c, "a b", "b c" and "a b c"; windows running
      // past the end produce null.
      val rv = (1 to len).flatMap({ ngram =>    // 1-origin
        (0 until len).map({ start =>
          val end = start + ngram
          if(end <= len) {
            val candidate = ms.slice(start, end).mkString(" ")
            if(accept(candidate)) {
              (candidate, freq)
            } else {
              null
            }
          } else null
        })  
      })
      rv.filter(_ != null)
    })
  }
}
