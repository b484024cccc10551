package com.d2c.bicc.r2a.nlp

// Fixed-width unsigned values packed into an array of longs, most significant bits first.
class BitWidthArray(bitWidth: Int, size: Int) extends Seq[Long] {

  override def length: Int = size
  override def apply(idx: Int): Long = get(idx)
  override def iterator: Iterator[Long] = (0 until size).iterator.map(i => get(i))

  var debug: Boolean = false
  val LONG_SIZE: Int = 64
  /**
   * One long beyond size*bitWidth/64 is allocated. For example, 100 rows of 10 bits use 1000 bits,
   * so 15+1 = 16 longs are allocated.
   */
  val innerArray: Array[Long] = new Array[Long](size * bitWidth / LONG_SIZE + 1)
  val maxValue = 1L << bitWidth
  val LongSizeMinusBitWidth = LONG_SIZE - bitWidth
  val mask: Long = maskValue(bitWidth)

  def getBitWidth: Int = bitWidth

  def get(row: Int): Long = {
    val arrayIndex: Int = (row * bitWidth / LONG_SIZE)
    val offset: Int = ((row * bitWidth) % LONG_SIZE)
    var v: Long = 0
    if (offset + bitWidth <= LONG_SIZE) {
      v = (innerArray(arrayIndex) << offset) >>> LongSizeMinusBitWidth
    } else {
      // value spans two longs: upper bits from this one, lower bits from the next
      val offset2: Int = (((row + 1) * bitWidth) % LONG_SIZE)
      var uv = (innerArray(arrayIndex) << offset) >>> LongSizeMinusBitWidth
      // offset2 is the count of low bits held at the top of the next long, e.g. 6 for row 6 of 10 bits.
      val lv = (innerArray(arrayIndex + 1) >>> (LONG_SIZE - offset2))
      v = uv + lv
    }
    v
  }

  def set(row: Int, value: Long): Unit = {
    val arrayIndex: Int = (row * bitWidth / LONG_SIZE)
    val offset: Int = ((row * bitWidth) % LONG_SIZE)
    if (offset + bitWidth <= LONG_SIZE) {
      val shift = LongSizeMinusBitWidth - offset
      // Bits are ORed in, so the target bits must still be zero.
      innerArray(arrayIndex) = (innerArray(arrayIndex) | (value << shift))
    } else {
      // value spans two longs: write the upper bits here, the remaining low bits into the next long
      val shift = offset - LongSizeMinusBitWidth
      innerArray(arrayIndex) = (innerArray(arrayIndex) | (value >>> (shift)))
      var mask: Long = 1
      for (j <- 0 until shift) mask = mask | (mask << 1)
      val v = value & mask
      innerArray(arrayIndex + 1) = (innerArray(arrayIndex + 1) | (v << (LONG_SIZE - shift)))
    }
  }

  def usedByte: Int = innerArray.length * LONG_SIZE / 8

  def getRowSize: Long = size

  def innerArraySize: Int = { innerArray.length }

  def getMask: Long = {
    assert(mask > 0)
    mask
  }

  def maskValue(bitWidth: Int): Long = {
    var mask: Long = 1
    for (j <- 1 until bitWidth) mask = mask | (mask << 1)
    mask
  }

  def rangeCheck(value: Long): Boolean = {
    // Zero and negative values fail the check.
    if (value > 0) {
      if (value < maxValue) {
        true
      } else {
        false
      }
    } else {
      false
    }
  }

}
