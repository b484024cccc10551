package com.d2c.bicc.r2a.nlp

object NgramExpander extends Serializable {
  // Transaction expansion into ngram combinations
  // from [ a, b, c ] to [[ a, b ], [ a, c ], [ b, c ]]
  def expand(ngram:Int)(data: List[_]):List[List[_]]={
    if(ngram==0)return  List.empty
    // Last start index that still leaves ngram-1 items after it; negative means too few items.
    val limit=data.size-(ngram)
    var expanded = List.empty[List[_]]
    if(limit<0) return expanded
    if(data.size >1) {
      for(i <-0 to limit){
        val item=data(i)
        val rv=expand(ngram - 1)(data.drop(i+1))
         expanded =
           if (rv.size > 0) {
             expanded:::rv.map(subitemset => item::subitemset)
           }else{
             // Reached when ngram is 1, so the item ends a combination.
             expanded:::List(List(item))
           }
      }
    }else{
      // A one-item list comes back whole, e.g. expand(1)(List(a)) gives [[a]].
      expanded=List(data)
    }
    expanded
  }
}
