/*
 * Reads command-line flags into the object's mutable fields and checks that an input path and a
 * date were given. It then starts Spark, loads the date's query rows, converts them to
 * DspQueryUnit records with a user-id mapping, and hands them to DspQueryKeywordExtracter.run.
 */
package com.d2c.bicc.r2a.nlp

import com.d2c.bicc.r2a.util.{DspQuery, DspQueryUnit, S3Util}
import org.apache.spark.rdd.RDD
import org.apache.spark.{SparkConf, SparkContext}

object bkFeatureArrayMaker extends S3Util {

  case class Query(query: String, date: String, tid: String, userId: String)

  case class Keyword(keyword: String, date: String, tid: String, userId: String)

  val acceptPat = ""
  val rejectPat = ",数|助詞|助動詞|記号"

  var input = ""
  var output = "output"
  var numPartitions = 10
  var memory = "1g"
  var date = ""
  implicit var dicPath = "./hdic"

  /**
   * main calls this without minSup, so the default of 1 applies.
   */
  def run(input: RDD[DspQueryUnit], output: String, numPartitions: Int, memory: String, minSup: Int = 1): Unit = {
    DspQueryKeywordExtracter.run(input, output, numPartitions, memory, minSup)
  }

  def main(args: Array[String]): Unit = {
    // Each flag's value is read at i + 1 and falls to the default case on the next pass; a flag
    // given last makes args(i + 1) throw, and a non-numeric -n throws NumberFormatException.
    for (i <- 0 until args.length) {
      args(i) match {
        case "-i" | "--input" =>
          input = args(i + 1)
        case "-o" | "--output" =>
          output = args(i + 1)
        case "-n" | "--num_partitions" =>
          numPartitions = args(i + 1).toInt
        case "-m" | "--memory" =>
          memory = args(i + 1).trim
        case "-d" | "--dic" =>
          dicPath = args(i + 1).trim
        case "-dt" | "--date" =>
          date = args(i + 1)
        case _ =>
      }
    }

    // A blank input path or date exits with status 1 before any SparkContext is created.
    if (input == null || input.trim.length == 0) {
      println("please input input path")
      System.exit(1)
    }
    if (date == null || date.trim.length == 0) {
      println("please input date")
      System.exit(1)
    }

    val conf = new SparkConf().setAppName(s"FeatureArrayMaker")
      .set("spark.executor.memory", memory)

    val sc = new SparkContext(conf)

    // The user-id mapping is built first because asDspQueryUnit takes it as an argument.
    val userIds = DspQuery.createUserId2LongIds(sc,date,"userid2longids")

    val dspQueries = DspQuery.asDspQueryUnit(sc,DspQuery.asDspQueryRow(sc,date),userIds)

    run(dspQueries, output, numPartitions, memory)

  }

}
