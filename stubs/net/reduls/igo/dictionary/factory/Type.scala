// Stand-in for the igo fork's dictionary location type; the Tagger stand-in reads no dictionary.
package net.reduls.igo.dictionary.factory

object Type extends Enumeration {
  val HDFS, ON_HEAP = Value
}
