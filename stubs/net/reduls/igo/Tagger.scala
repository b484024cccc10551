// Stand-in for the igo morphological analyser fork, which no registry serves: it hands the
// analysis on to Kuromoji's IPADIC tokenizer, whose dictionary ships inside its jar, so the
// dictionary path and type given here are not read.
package net.reduls.igo

import java.text.Normalizer

import com.atilika.kuromoji.ipadic.Tokenizer
import net.reduls.igo.dictionary.factory.Type

// surface text and its IPADIC feature string, e.g. 名詞,固有名詞,地域,一般,*,*,東京,トウキョウ,トーキョー
class Morpheme(val surface: String, val feature: String) {
  def normalizeSurface(): String = Normalizer.normalize(surface, Normalizer.Form.NFKC)
}

class Tagger(dicPath: String, dicType: Type.Value) extends Serializable {
  def parse(text: String): java.util.List[Morpheme] = {
    val morphs = new java.util.ArrayList[Morpheme]()
    val tokens = Tagger.tokenizer.tokenize(text).iterator()
    while (tokens.hasNext) {
      val t = tokens.next()
      morphs.add(new Morpheme(t.getSurface, t.getAllFeatures))
    }
    morphs
  }
}

object Tagger {
  // one dictionary per JVM, loaded on first use on the driver or in a task
  lazy val tokenizer = new Tokenizer()
}
