/*
 * Declares a DateUtil class with no fields or methods.
 */
package com.d2c.bicc.r2a.util

class DateUtil {

}
