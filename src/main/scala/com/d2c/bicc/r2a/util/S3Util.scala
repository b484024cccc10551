/*
 * Turns file names into s3n URLs under one bucket, so Spark can read text files from that bucket
 * or write RDD rows joined by tabs to it.
 */
package com.d2c.bicc.r2a.util

import org.apache.spark.rdd.RDD
import org.apache.spark.SparkContext

class S3Util(bucket: String = "data-bucket.example") {

  def loadText(sc: SparkContext, fname: String): RDD[String] = {
    sc.textFile(getUrl(fname))
  }

  def saveAsTsv(fname: String, data: RDD[Seq[String]]) {
    data.map(_.mkString("\t")).saveAsTextFile(getUrl(fname))
  }

  def getUrl(fname: String): String = "s3n://" + bucket + "/" + fname

}
