/*
 * Singleton getter that passes AlphaChannelGetter.INSTANCE to ColorComponentGetter and reports
 * getColorAlpha as its property name; the private constructor blocks other instances.
 */
package app.color;

public final class GetColorAlphaAccessor extends ColorComponentGetter {
   public static final GetColorAlphaAccessor INSTANCE = new GetColorAlphaAccessor();
   private static final String NAME = "getColorAlpha";

   @Override
   public String getPropertyName() {
      return NAME;
   }

   private GetColorAlphaAccessor() {
      super(AlphaChannelGetter.INSTANCE);
   }
}
