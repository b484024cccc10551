/*
 * Runs KeywordMiner with -m 2 on two query rows and checks the unigram and bigram files, each line
 * holding the n-gram, its count and its users joined by commas.
 */
package com.d2c.bicc.r2a.nlp

import java.io.File

import com.d2c.bicc.r2a.TestFiles._
import org.apache.spark.SparkContext
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.{AfterEach, Test}

class KeywordMinerTest {
  @AfterEach def stop(): Unit = SparkContext.getOrCreate().stop()

  // query in column 3, user in column 11
  def row(query: String, user: String): String = (Seq("d", "-", "t", query) ++ Seq.fill(7)("-") :+ user).mkString("\t")

  @Test def writesEachNgramWithItsUsers(): Unit = {
    // The second query has two spaces between its words yet yields only the pair 東京 タワー, so empty
    // tokens form no n-grams.
    val in = write(new File("target/km/q.tsv"), row("東京 タワー 夜景", "u1"), row("東京  タワー", "u2"))
    KeywordMiner.main(Array("-i", in.getPath, "-o", "target/km/out", "-m", "2"))

    val bigrams = lines(new File("target/km/out.2ngram.tsv")).map(_.split("\t")).map(c => c(0) -> (c(1), c(2).split(",").toSet)).toMap
    assertEquals(("2", Set("u1", "u2")), bigrams("東京 タワー"))
    assertEquals(("1", Set("u1")), bigrams("東京 夜景"))
    // Three bigrams are the three ordered pairs of the first row's words. The unigram file
    // likewise holds 東京, タワー and 夜景.
    assertEquals(3, bigrams.size)
    assertEquals(3, lines(new File("target/km/out.1ngram.tsv")).size)
  }
}
