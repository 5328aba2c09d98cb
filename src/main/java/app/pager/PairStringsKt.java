package app.pager;

import app.tuple.ValuePair;

/**
 * Shorthand accessors that return a string pair's components unchanged.
 */
public final class PairStringsKt {
   public static final String first(ValuePair<String, String> $this$first) {
      return $this$first.getFirst();
   }

   public static final String second(ValuePair<String, String> $this$second) {
      return $this$second.getSecond();
   }
}
