/*
 * Singleton getter that passes GreenChannelGetter.INSTANCE to ColorComponentGetter and reports
 * getColorGreen as its property name; the private constructor blocks other instances.
 */
package app.color;

public final class GetColorGreenAccessor extends ColorComponentGetter {
   public static final GetColorGreenAccessor INSTANCE = new GetColorGreenAccessor();
   private static final String NAME = "getColorGreen";

   @Override
   public String getPropertyName() {
      return NAME;
   }

   private GetColorGreenAccessor() {
      super(GreenChannelGetter.INSTANCE);
   }
}
