/*
 * Static helpers that return the first or second element of a pair of strings.
 */
package app.pager;

import app.tuple.ValuePair;

public final class PairStringsKt {
   public static final String first(ValuePair<String, String> pair) {
      return pair.getFirst();
   }

   public static final String second(ValuePair<String, String> pair) {
      return pair.getSecond();
   }
}
