package com.d2c.bicc.r2a

import java.io.{ByteArrayOutputStream, File}

import org.apache.commons.io.FileUtils

import scala.collection.JavaConverters._

// the tests' small inputs and outputs; s3n://BUCKET/KEY lies at target/s3/BUCKET/KEY (pom.xml)
object TestFiles {
  def s3(path: String): File = new File(System.getProperty("s3.root"), path)

  def write(file: File, lines: String*): File = {
    FileUtils.writeLines(file, "UTF-8", lines.asJava)
    file
  }

  def lines(file: File): Seq[String] = FileUtils.readLines(file, "UTF-8").asScala

  // the lines of every part file that saveAsTextFile wrote into dir
  def parts(dir: File): Seq[String] = dir.listFiles().filter(_.getName.startsWith("part-")).toSeq.flatMap(lines)

  def delete(paths: String*): Unit = paths.foreach(p => FileUtils.deleteQuietly(new File(p)))

  def stdout(body: => Unit): Seq[String] = {
    val out = new ByteArrayOutputStream()
    Console.withOut(out)(body)
    out.toString("UTF-8").split("\n").toSeq
  }
}
