/*
 * Singleton getter that hands RedChannelGetter.INSTANCE to ColorComponentGetter and reports
 * getColorRed as its property name; the private constructor blocks other instances.
 */
package app.color;

public final class GetColorRedAccessor extends ColorComponentGetter {
   public static final GetColorRedAccessor INSTANCE = new GetColorRedAccessor();
   private static final String NAME = "getColorRed";

   @Override
   public String getPropertyName() {
      return NAME;
   }

   private GetColorRedAccessor() {
      super(RedChannelGetter.INSTANCE);
   }
}
