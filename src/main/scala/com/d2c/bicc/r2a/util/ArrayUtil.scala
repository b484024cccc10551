/*
 * Scales double arrays: divides by their sum so the elements total one, returning zero-sum arrays
 * unchanged, or multiplies by a coefficient.
 */
package com.d2c.bicc.r2a.util

object ArrayUtil {

  def normalize(array: Array[Double]): Array[Double] = {
    val sum = array.sum
    if (sum != 0) array.map(_ / sum) else array
  }

  def times(array: Array[Double], coef: Double): Array[Double] = {
    array.map(_ * coef)
  }

}
