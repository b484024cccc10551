/*
 * Saves two rows through S3Util as TSV, then checks the part files under the S3 test root and
 * reads them back with loadText.
 */
package com.d2c.bicc.r2a.util

import com.d2c.bicc.r2a.TestFiles._
import org.apache.spark.{SparkConf, SparkContext}
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.{AfterEach, Test}

class S3UtilTest {
  @AfterEach def stop(): Unit = SparkContext.getOrCreate().stop()

  @Test def savesTsvAndLoadsItBackThroughS3n(): Unit = {
    val sc = SparkContext.getOrCreate(new SparkConf().setAppName("S3UtilTest"))
    delete(s3("data-bucket.example/s3util/t.tsv").getPath)
    val s3util = new S3Util()
    // The key has no bucket, yet the files land under data-bucket.example, so S3Util supplies that
    // bucket for both saving and loading.
    s3util.saveAsTsv("s3util/t.tsv", sc.parallelize(Seq(Seq("東京", "1"), Seq("夜景", "2"))))
    assertEquals(Set("東京\t1", "夜景\t2"), parts(s3("data-bucket.example/s3util/t.tsv")).toSet)
    assertEquals(Set("東京\t1", "夜景\t2"), s3util.loadText(sc, "s3util/t.tsv").collect().toSet)
  }
}
