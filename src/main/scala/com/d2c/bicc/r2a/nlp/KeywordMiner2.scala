/*
 * Counts the space-separated words in the fourth tab-separated column of the input lines, splits
 * each distinct word into tokens with R2Tokenizer, and writes every run of two or more adjacent
 * tokens, joined with no separator and paired with that word's count, to one local text file. main
 * reads the flags, run builds the Spark pipeline, expand makes the n-grams and output gathers the
 * pairs on the driver.
 */
package com.d2c.bicc.r2a.nlp

import org.apache.spark.{SparkConf, SparkContext}
import org.apache.spark.rdd.RDD

object KeywordMiner2 {
  def main(args: Array[String]) {
    var input = ""
    var output = "output"
    var num_partitions = 10
    var hdic = "./hdic"

    for (i <- 0 until args.length) {
      if (args(i).equals("-i") || args(i).equals("--input")) {
        input = args(i + 1)
      } else if (args(i).equals("-o") || args(i).equals("--output")) {
        output = args(i + 1)
      } else if (args(i).equals("-n") || args(i).equals("--num_partitions")) {
        num_partitions = args(i + 1).toInt
      } else if (args(i).equals("-d") || args(i).equals("--hdic")) {
        hdic = args(i + 1)
      }
    }

    if (input == null || input.trim().length() == 0) {
      println("please input input path")
      System.exit(1)
    }

    run(hdic, input, output, num_partitions)
  }

  val acceptPat = ""
  val rejectPat = ",数|助詞|助動詞|記号"
  def run(hdic: String, input: String, output: String, numPartitions: Int): Unit = {
    val conf = new SparkConf().setAppName(s"KeywordMinor2")
    val sc = new SparkContext(conf)

    val query = sc.textFile(input).repartition(numPartitions)

    // tab-separated lines; the fourth column holds the query
    val keywords = query.map(l => l.split("\t")).flatMap(ss =>
      for (w <- ss(3).split(" ") if w.size > 0) yield (w, 1)
    ).reduceByKey(_ + _)

    // One tokenizer is built per partition, not per record.
    val parsed = keywords.mapPartitions({ x =>
      val tokenizer = new R2Tokenizer(hdic, acceptPat, rejectPat)
      for (t <- x)
        yield (tokenizer.split(t._1), t._2)
    })

    val ngram_with_freq = expand(parsed)
    this.output(output + ".parsed.ngram", ngram_with_freq)
  }

  // Seq[token], freq => [(phrase, freq)]
  def expand(parsed: RDD[(Seq[String], Int)]): RDD[(String, Int)] = {
    // split the tokens into groups separated by full-width spaces
    val parsed2 = parsed.flatMap({ t =>
      val keywords = t._1
      val freq = t._2
      for (k <- keywords.mkString(" ").split("\u3000") if (k.size > 0)) yield (k.split(" ").filter(_.size > 0).toList, freq)
    })
    val res = parsed2.flatMap({ t =>
      val keywords = t._1
      val freq = t._2
      val len = keywords.length
      // generate ngram phrases
      (for (ngram <- 2 to len;
        start <- 0 until len)
        yield {
          val end = start + ngram
          // If the phrase would run past the end, the step yields null, which is then filtered
          // out; with tokens a, b, c this gives "ab", "bc" and "abc", and a one-token group gives
          // nothing.
          if (end > len) {
            null
          } else {
            (keywords.slice(start, end).mkString(""), freq)
          }
        }).filter(_ != null)
    })

    res
  }

  def output(fname: String, data: RDD[(String, Int)]): Unit = {
    import java.io.PrintWriter
    val pw = new PrintWriter(fname)
    // collect brings every pair to the driver, and the file is written to the driver's local disk.
    data.collect.foreach(t => pw.println(t._1 + "\t" + t._2))
    pw.close
  }
}
