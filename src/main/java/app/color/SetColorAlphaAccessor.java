/*
 * Singleton setter that passes AlphaChannelSetter.INSTANCE to ColorComponentSetter and reports
 * setColorAlpha as its property name; the private constructor blocks other instances.
 */
package app.color;

public final class SetColorAlphaAccessor extends ColorComponentSetter {
   public static final SetColorAlphaAccessor INSTANCE = new SetColorAlphaAccessor();
   private static final String NAME = "setColorAlpha";

   @Override
   public String getPropertyName() {
      return NAME;
   }

   private SetColorAlphaAccessor() {
      super(AlphaChannelSetter.INSTANCE);
   }
}
