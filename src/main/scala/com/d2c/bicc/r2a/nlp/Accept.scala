package com.d2c.bicc.r2a.nlp

// decides whether a space-separated sequence of morphs may stand as a keyword
trait Accept {
  def accept(morphSequence: String): Boolean
}
