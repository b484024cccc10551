/*
 * Recursively expands a list into ordered combinations of ngram items, printing each call; main
 * instead runs NgramExpander.expand on six numbers with ngram 2 and prints the 15 pairs with their
 * indexes.
 */
package com.d2c.bicc.r2a.nlp

class Practice {
  def expand(ngram:Int,items:List[_]):List[List[_]]={
    println("ngram:",ngram," items:",items)
    if(ngram <=0) {
      println("return ngram=0 empty")
      return List.empty
    }
    // Below zero, too few items remain and the result is empty; (2, [a,b,c]) yields
    // [[a,b],[a,c],[b,c]].
    val limit=items.size-ngram
    var expanded = List.empty[List[_]]
    if(limit>=0) {
      if(items.size >1) {
        for(i <-0 to limit){
          val item=items(i)
          val rv=expand(ngram-1,items.drop(i+1))
          expanded =
            if(rv.size >0) {
              expanded:::rv.map(subitemset => item::subitemset)
            }else{
               // An empty recursion result means ngram was 1, so the item stands alone.
               expanded:::List(List(item))
            }

        }
      }else{
        expanded=List(items)
      }
    }

    println("process ", expanded)
    expanded
  }
}

object Practice {
  def main(args: Array[String]): Unit = {
    val ngram=2
    val items=List(6,5,4,3,2,1)
    val rv=NgramExpander.expand(ngram)(items)
    println("--")
    rv.zipWithIndex.foreach(println(_))

  }
  def apply(): Practice = new Practice()
}
