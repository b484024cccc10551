/*
 * Filters morph sequences for keywords: each space-separated morph is a comma-separated record,
 * and lone affix, numeral or 記号 morphs, bad heads and tails, and all-digit sequences are rejected.
 */
package com.d2c.bicc.r2a.nlp

trait MorphAcceptForKeyword extends Accept{
  override def accept(morphSequence: String): Boolean ={
    // Check single morph (except for numbers)
    val ss=morphSequence.split(" ")
    if (ss.size == 1) {
      val m=ss(0)
      val pos=m.split(",")(0)
      if(pos.trim.size==1)return false
      if(m.indexOf("接尾")>=0)return false
      if(m.indexOf("接頭")>=0)return false
      if(m.indexOf(",数,")>=0)return false
      if(m.indexOf("記号")>=0)return false
    }
    // Check morph sequence head
    val start=ss(0)
    if(start.indexOf("接尾")>=0)return false
    if(start.indexOf("記号")>=0)return false
    // Check morph sequence tail
    if(ss.size > 1) {
      val end=ss(ss.size-1)
      if(end.indexOf("接頭")>=0)return false
      if(end.indexOf("記号")>=0)return false
    }
    // Check number
    val digit=ss.map(_.split(",")(0)).mkString("")
    if( digit.matches("\\d+")) return false
    true
  }
}
