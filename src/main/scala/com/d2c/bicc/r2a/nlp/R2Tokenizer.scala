/*
 * Tokenizes Japanese text with an igo Tagger loaded from a local or HDFS dictionary, keeping
 * morphs whose feature passes optional accept and reject regexes. parse returns "surface,feature"
 * strings and split returns surfaces only; in both, each run of dropped morphs becomes one
 * ideographic-space delimiter, so kept tokens from separate stretches stay apart.
 */
package com.d2c.bicc.r2a.nlp

import net.reduls.igo.Tagger
import net.reduls.igo.dictionary.factory.Type
import org.apache.spark.annotation.AlphaComponent
import org.apache.spark.ml.feature.Tokenizer
import scala.collection.mutable.ArrayBuffer

/**
  * @constructor tokenize japanese text
  * @param dicPath: morphological dictionary path, hdfs or local. e.g. "hdfs://user/path", "local_path"
  */
@AlphaComponent
class R2Tokenizer (dicPath:String,acceptRegex:String,rejectRegex:String) extends Tokenizer {
   val space="\u3000"
   var tagger:Tagger=if(dicPath.trim.startsWith("hdfs://")) new Tagger(dicPath,Type.HDFS)
                                  else new Tagger(dicPath,Type.ON_HEAP)
   val acceptPat=acceptRegex.r
   val rejectPat=rejectRegex.r
   import scala.collection.JavaConversions._
   def parse(text: String): Seq[String] ={
    var morphs=ArrayBuffer.empty[String]
     for (m <- tagger.parse(text)) {
       // Empty regexes are checked by length because an empty pattern would match every feature
       // and reject everything.
       if (rejectRegex.length==0||rejectPat.findAllIn(m.feature).hasNext==false) {
         if(acceptRegex.length>0) {
           if(acceptPat.findAllIn(m.feature).hasNext)
             morphs=morphs:+(m.normalizeSurface()+","+m.feature)
           else
             morphs=addDelimiter(morphs)
         }else{
           morphs=morphs:+(m.normalizeSurface()+","+m.feature)
         }
       }else{
         morphs=addDelimiter(morphs)
       }
     }
     morphs
  }

  def split(text:String):Seq[String]={
    var morphs=ArrayBuffer.empty[String]
    for (m <- tagger.parse(text)) {
      if (rejectRegex.length==0||rejectPat.findAllIn(m.feature).hasNext==false) {
        if(acceptRegex.length>0) {
          if(acceptPat.findAllIn(m.feature).hasNext)
            morphs=morphs:+(m.normalizeSurface())
          else
            morphs=addDelimiter(morphs)
        }else{
          morphs=morphs:+(m.normalizeSurface())
        }
      }else{
        morphs=addDelimiter(morphs)
      }
    }
    morphs
  }

  private def addDelimiter(morphs:ArrayBuffer[String]):ArrayBuffer[String] ={
     val len=morphs.size
     if(len > 0 ) {
        if( morphs(len - 1) != space ) morphs :+ space
        else morphs
     }else{
       morphs
     }
  }
}
