/*
 * Runs UniqueUser on a local DSP file and checks that it numbers distinct trimmed users from 1 and
 * prints their count.
 */
package com.d2c.bicc.r2a.util

import java.io.File

import com.d2c.bicc.r2a.TestFiles._
import org.apache.spark.SparkContext
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.{AfterEach, Test}

class UniqueUserTest {
  @AfterEach def stop(): Unit = SparkContext.getOrCreate().stop()

  @Test def numbersDistinctTrimmedUsersFromOne(): Unit = {
    delete("target/uu/out")
    // " u1 " trims to u1, so three rows give two users.
    val in = write(new File("target/uu/dsp.tsv"), "東京\tu1\tt1", "夜景\t u1 \tt2", "花火\tu2\tt3")
    val printed = stdout(UniqueUser.main(Array("-i", in.getPath, "-o", "target/uu/out")))
    // The printed lines include 2, the number of distinct users.
    assertTrue(printed.contains("2"))
    val ids = parts(new File("target/uu/out")).map(_.split("\t")).map(c => c(0) -> c(1)).toMap
    assertEquals(Set("u1", "u2"), ids.keySet)
    assertEquals(Set("1", "2"), ids.values.toSet)
  }
}
