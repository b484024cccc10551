/*
 * Counts keywords from the fourth tab-separated column of query logs, tokenizes each with
 * R2Tokenizer, and sums counts per morpheme sequence. Each sequence is then expanded into
 * contiguous n-grams passing the inherited accept check, their counts are summed, only those above
 * minSup are kept, and each is rendered as hyphen-joined surface text.
 */
package com.d2c.bicc.r2a

import org.apache.spark.rdd.RDD
import org.apache.spark.SparkContext._
import org.apache.spark.{ SparkContext, SparkConf }
import com.d2c.bicc.r2a.nlp._

object Memo extends Accept with MorphAcceptForKeyword {
  case class Morpheme(surface: String, feature: String)

  def main(args: Array[String]) {
    val conf = new SparkConf().setAppName("Memo").set("spark.executor.memory", "40g")
    val sc = new SparkContext(conf)
    val input = "s3n://bucket.example/query/query_2015-07-*.tsv"
    run(sc, input).collect().foreach(t => println(t._1 + "\t" + t._2))
  }

  def run(sc: SparkContext, input: String, minSup: Int = 10): RDD[(String, Int)] = {
    val data = sc.textFile(input)

    // Index 3 is the fourth field; a line with fewer fields throws.
    val queries = data.map(l => l.split("\t")(3))
    // Splits on single spaces and drops blank tokens, so "a  b" counts a and b once each.
    val keywords = queries.flatMap(q => q.split(" ").filter(_.trim.size > 0)).map(k => (k, 1)).reduceByKey(_ + _)

    val acceptPat = "名詞|接尾|接頭|数"
    val dicPath = "/opt/igo-xi/hdic"
    val rejectPat = "副詞可能"
    val tokenizer = new R2Tokenizer(dicPath, acceptPat, rejectPat)
    val analyzed = keywords.map(t => (tokenizer.parse(t._1), t._2))

    // Tokens are joined with an ASCII space but split on the full-width space.
    val d = analyzed.map(t => (t._1.mkString(" "), t._2)).flatMap(t => t._1.split("　").map(m => (m, t._2))).reduceByKey(_ + _)
    // The comparison is strict: with minSup 10, a count of exactly 10 is dropped.
    val frequentKeyword = expand(d).reduceByKey(_ + _).filter(t => t._2 > minSup)
    format(frequentKeyword)
  }

  def format(data: RDD[(String, Int)]) = {
    data.map { t =>
      val ms = t._1
      val freq = t._2
      val ss = ms.split(" ")
      // Keeps the text before each morpheme's first comma, so "a,b c,d" becomes "a-c".
      val kw = ss.map(s => s.split(",")(0)).mkString("-")
      (kw, freq)
    }
  }

  // every n-gram of the morpheme sequence that passes accept, with the sequence's frequency
  def expand(data: RDD[(String, Int)]) = {
    data.flatMap {
      case (morphs, freq) =>
        val ms = morphs.split(" ")
        val len = ms.size
        // For len 3 this tries 9 pairs, and out-of-range ends leave 6 slices.
        val rv = for (ngram <- 1 to len; start <- 0 until len) yield {
          val end = start + ngram
          if (end > len)
            null
          else {
            val candidate = ms.slice(start, end).mkString(" ")
            if (accept(candidate)) {
              (candidate, freq)
            } else
              null
          }
        }
        rv.filter(_ != null)
    }
  }

}
