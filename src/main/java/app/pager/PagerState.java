/*
 * Immutable StateRegistry snapshot holding one page index. Two states are equal exactly when their
 * indexes match, and the hash is the index itself, which keeps it consistent with equals.
 */
package app.pager;

public final class PagerState implements StateRegistry.Snapshot {
   private final int pageIndex;

   public final int getPageIndex() {
      return this.pageIndex;
   }

   public PagerState(int pageIndex) {
      this.pageIndex = pageIndex;
   }

   @Override
   public String toString() {
      return "PagerState(currentPageIndex=" + this.pageIndex + ")";
   }

   @Override
   public int hashCode() {
      return this.pageIndex;
   }

   @Override
   public boolean equals(Object other) {
      if (this != other) {
         if (other instanceof PagerState) {
            PagerState state = (PagerState) other;
            if (this.pageIndex == state.pageIndex) {
               return true;
            }
         }

         return false;
      } else {
         return true;
      }
   }
}
