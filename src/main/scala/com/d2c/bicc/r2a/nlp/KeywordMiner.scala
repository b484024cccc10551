/*
 * Counts n-grams of search queries with Spark and records which users produced them. Each
 * tab-separated input row becomes a KeywordWithUser, and expand fills in its n-grams using the
 * function from NgramExpander.expand(n), pairing each n-gram with the row's user. main reads
 * command-line flags, and run repeats mine for each n from 1 to max_ngram. mine groups the pairs
 * by n-gram, and output writes each result to its own local file.
 */
package com.d2c.bicc.r2a.nlp

import java.io.PrintWriter

import org.apache.spark.rdd.RDD
import org.apache.spark.{SparkConf, SparkContext}

case class KeywordWithUser(keyword: String, userId: String) {
  /**
   * The query is split on single spaces and empty tokens are dropped, so "red  shoes" becomes
   * List(red, shoes).
   */
  val keywords = keyword.split(" ").filter(_.trim.length > 0).toList

  var ngrams: List[List[_]] = List.empty
  var keyword2user: List[(String, String)] = List.empty

  /**
   * This mutates ngrams and keyword2user in place and returns this, so size and keyword2user stay
   * empty until it is called.
   */
  def expand(f: List[_] => List[List[_]]): KeywordWithUser = {
    ngrams = f(keywords)

    tieUser()

    this
  }

  override def toString(): String = s"keywords: ${keywords} ngram: ${ngrams} userId: ${userId} keyword2user: ${keyword2user}"

  def size: Int = ngrams.size

  private def tieUser(): KeywordWithUser = {
    keyword2user = ngrams.map(kw => (kw.mkString(" "), userId))

    this
  }
}

object KeywordMiner {
  def main(args: Array[String]): Unit = {

    var input: String = ""
    var output = "output"
    var max_ngram: Int = 3
    var numPartitions: Int = 10

    // Each recognised flag takes the next argument as its value, and unrecognised tokens are
    // skipped.
    for (i <- args.indices) {
      args(i) match {
        case "-i" | "--input" => input = args(i + 1)
        case "-o" | "--output" => output = args(i + 1)
        case "-m" | "--max_ngram" => max_ngram = args(i + 1).toInt
        case "-n" | "--num_partitions" => numPartitions = args(i + 1).toInt
        case _ =>
      }
    }

    if (input == null || input.trim.length == 0) {
      println("please input input path")
      System.exit(1)
    }

    run(input, output, max_ngram, numPartitions)
  }

  def run(input: String, output: String, max_ngram: Int, numPartitions: Int): Unit = {
    val conf = new SparkConf().setAppName(s"KeywordMinor")
    val sc = new SparkContext(conf)

    // tab-separated lines: column 3 holds the query, column 11 the user id
    val query = sc.textFile(input).repartition(numPartitions)
    val query2user = query.map(l => l.split("\t")).map(ss => KeywordWithUser(ss(3), ss(11)))

    // query2user is not cached, so each pass re-reads the input and builds fresh objects before
    // mine mutates them.
    for (ngram <- 1 to max_ngram) {
      val keyword2users = mine(ngram, query2user)

      val fname = s"${output}.${ngram}ngram.tsv"
      KeywordMiner.output(fname, keyword2users)
    }
  }

  /**
   * collect pulls the whole result to the driver, which writes lines of keyword, count and
   * comma-joined users.
   */
  def output(fname: String, data: RDD[(String, Int, List[String])]): Unit = {
    val pw = new PrintWriter(fname)
    data.collect().foreach(t => pw.println(s"${t._1}\t${t._2}\t${t._3.mkString(",")}"))
    pw.close()
  }

  def mine(ngram: Int, query2user: RDD[KeywordWithUser]): RDD[(String, Int, List[String])] = {
    val keyword_ngram = query2user.map(_.expand(NgramExpander.expand(ngram)))

    // The count is the number of pairs, but the user list is deduplicated; pairs
    // (a,u1),(a,u1),(a,u2) give (a,3,List(u1,u2)).
    val keyword2users = keyword_ngram
      .filter(_.size > 0)
      .flatMap(_.keyword2user)
      .groupByKey()
      .map(d => (d._1, d._2.size, d._2.toList.distinct))

    keyword2users
  }
}
