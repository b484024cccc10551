/*
 * A command-line Spark job that reads an input path, counts the unique users produced by DspQuery,
 * prints that count, and, when an output path is given, saves the users as delimiter-joined pairs.
 */
package com.d2c.bicc.r2a.util

import org.apache.spark.{SparkConf, SparkContext}

object UniqueUser {

  var input = ""
  var output = ""

  def main(args: Array[String]): Unit = {
    for (i <- 0 until args.length) {
      args(i) match {
        case "-i" | "--input" => input = args(i + 1)
        case "-o" | "--output" => output = args(i + 1)
        case _ =>
      }
    }
    // Exits with status 1 when no non-blank input path was supplied.
    if (input == null || input.trim().length() == 0) {
      println("please input input path")
      System.exit(1)
    }
    run(input, output)
  }
  
  def run(input:String, output:String){
    val sc = new SparkContext(new SparkConf().setAppName("UniqueUser"))
    val users = DspQuery.uniqueUsers(sc.textFile(input))
    println(users.count())
    if (output.trim().length() > 0) {
      users.map(t => t._1 + DspQuery.delimiter + t._2).saveAsTextFile(output)
    }
  }
	
}
