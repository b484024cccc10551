/*
 * Reads tab-separated query logs with Spark, splits each query on spaces into keywords, and
 * gathers each keyword's date+tid strings and user ids. Keywords are tokenized per partition with
 * R2Tokenizer, cut into groups at full-width spaces, and expanded into contiguous n-grams longer
 * than one character. The grouped keywords then feed two passes: one saves each n-gram with its
 * distinct users to the output path, the other inverts n-grams into a tid-to-keywords listing
 * saved at output + ".tid2keywords". main parses args before run, and dicPath reaches splitKeyword
 * as an implicit.
 */
package com.d2c.bicc.r2a.nlp

import java.io.PrintWriter

import com.d2c.bicc.r2a.util.S3Util
import org.apache.spark.rdd.RDD
import org.apache.spark.{SparkConf, SparkContext}

import scala.collection.mutable.ArrayBuffer

object KeywordExtracter extends S3Util {

  case class Query(query: String, date: String, tid: String, userId: String)
  case class Keyword(keyword: String, date: String, tid: String, userId: String)

  val acceptPat = "" // filter for accepting words
  val rejectPat = ",数|助詞|助動詞|記号" // filter for rejecting words
  var input = ""
  var output = "output"
  var numPartitions = 10
  var memory = "1g"
  implicit var dicPath = "./hdic"

  def main(args: Array[String]) {
    // Each flag takes the following argument as its value, so a flag given as the last argument
    // makes args(i + 1) throw.
    for (i <- 0 until args.length) {
      args(i) match {
        case "-i" | "--input" => input = args(i + 1)
        case "-o" | "--output" => output = args(i + 1)
        case "-n" | "--num_partitions" => numPartitions = args(i + 1).toInt
        case "-m" | "--memory" => memory = args(i + 1).trim
        case "-d" | "--dic" => dicPath = args(i + 1).trim
        case _ => {}
      }
    }

    if (input == null || input.trim().length() == 0) {
      println("please input input path")
      System.exit(1)
    }

    run(input, output, numPartitions, memory)
  }

  def run(input: String, output: String, numPartitions: Int, memory: String, minSup: Int = 1) {
    val conf = new SparkConf().
      setAppName("KeywordExtracter")
      .set("spark.executor.memory", memory)

    val sc = new SparkContext(conf)
    val data = sc.textFile(input).repartition(numPartitions)

    // Field 0 is the date with slashes removed (a/b/c becomes abc), field 2 the tid, field 3 the
    // query and the third-from-last field the user id; a line with fewer than four fields throws.
    val queries = data.map(_.split("\t")).map(ss => {
      val date = ss(0).replace("/", "")
      val tid = ss(2).trim
      val keyword = ss(3).trim
      val userId = ss(ss.length - 3).trim
      Query(keyword, date, tid, userId)
    })

    val keywords = queries.flatMap(q => q.query.split(" ").filter(_.trim.length > 0).map(k => Keyword(k, q.date, q.tid, q.userId)))

    // The value pairs date concatenated with tid with the user, and that concatenated string is
    // what later serves as the tid key in tid2keywords.
    val akws = keywords.map(k => (k.keyword, (k.date + k.tid, k.userId))).
      aggregateByKey(ArrayBuffer.empty[(String, String)])(
        (v, t) => v += t,
        (v1, v2) => v1 ++= v2)

    val keyword2users = akws.map {
      case (kw, users) =>
        val uu = users.map(t => t._2)
        (kw, uu.distinct)
    }

    val morphems2users = splitKeyword(keyword2users)

    val eKeywords2user = expand(morphems2users)

    // Different keywords can yield the same n-gram, so their user lists are merged and
    // deduplicated; with minSup 1 an n-gram needs at least two distinct users.
    val frequentKeyword2users = eKeywords2user.reduceByKey(_ ++ _).
      map(t => (t._1, t._2.distinct)).
      filter(_._2.size > minSup)

    frequentKeyword2users.map(t => t._1 + "\t" + t._2.mkString(" ")).saveAsTextFile(output)

    val keyword2tids = akws.map {
      case (kw, users) =>
        val tt = users.map(t => t._1)
        (kw, tt)
    }

    val morphems2tids = splitKeyword(keyword2tids)

    val eKeywords2tids = expand(morphems2tids)

    val frequentKeyword2tids = eKeywords2tids.reduceByKey(_ ++ _).
      map(t => (t._1, t._2.distinct)).
      filter(_._2.size > minSup)

    // Each date+tid string is paired with every n-gram that reached it, then the n-grams are
    // gathered per date+tid.
    val tid2keywords = frequentKeyword2tids.
      flatMap(t => t._2.map(tid => (tid, t._1))).
      aggregateByKey(ArrayBuffer.empty[String])(
        (v, t) => v += t,
        (v1, v2) => v1 ++= v2)

    tid2keywords.map(t => t._1 + "\t" + t._2.mkString(" ")).saveAsTextFile(output + ".tid2keywords")
  }

  /**
   * One tokenizer is built per partition instead of per record.
   */
  def splitKeyword(data: RDD[(String, ArrayBuffer[String])])(implicit dicPath: String) = {
    data.mapPartitions({ iter =>
      val tokenizer = new R2Tokenizer(dicPath, acceptPat, rejectPat)
      iter.map({
        case (kw, users) =>
          (tokenizer.split(kw), users.toSeq)
      })
    })
  }

  /**
   * Collects the whole RDD to the driver and writes one tab-separated line per triple, joining
   * users with commas.
   */
  def output(fname: String, data: RDD[(String, Int, Seq[String])]) {
    val pw = new PrintWriter(fname)
    data.collect().foreach {
      case (kw, freq, users) =>
        pw.println(kw + "\t" + freq + "\t" + users.mkString(","))
    }
    pw.close()
  }

  def expand(parsed: RDD[(Seq[String], Seq[String])]) = {
    // morphemes are split into groups at full-width spaces; each group yields its own n-grams
    val parsed2 = parsed.flatMap {
      case (keywords, info) =>
        val ekws = keywords.mkString(" ").split("　").filter(_.length > 0).map(_.split(" ").filter(_.length > 0))
        ekws.map(t => (t.toList, info))
    }
    val res = parsed2.flatMap {
      case (keywords, info) =>
        val len = keywords.length
        // For three morphemes a, b, c this yields a, b, c, ab, bc and abc; start positions whose
        // end passes len give null, which is filtered out below.
        val ekeywords_with_freq = (1 to len).flatMap(ngram =>
          (0 until len).map(start => {
            val end = start + ngram
            if (end <= len) {
              val kw = keywords.slice(start, end).mkString("")
              if (keywordFilter(kw)) {
                (kw, info)
              } else null
            } else null
          }))
        ekeywords_with_freq.filter(_ != null)
    }

    res
  }

  def keywordFilter(keyword: String) = keyword.trim().length() > 1

  /**
   * The reported count is the size of all grouped users, before the list is made distinct.
   */
  def mine(ngram: Int, query2user: RDD[KeywordWithUser]): RDD[(String, Int, List[String])] = {
    val keyword_ngram = query2user.map(_.expand(data => NgramExpander.expand(ngram)(data)))
    val keyword2users = keyword_ngram.filter(_.size > 0).
      flatMap(_.keyword2user).
      groupByKey.
      map(d => (d._1, d._2.size, d._2.toList.distinct))
    keyword2users
  }
}
