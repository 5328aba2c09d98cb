/*
 * Singleton setter that passes GreenChannelSetter.INSTANCE to ColorComponentSetter and reports
 * setColorGreen as its property name; the private constructor blocks other instances.
 */
package app.color;

public final class SetColorGreenAccessor extends ColorComponentSetter {
   public static final SetColorGreenAccessor INSTANCE = new SetColorGreenAccessor();
   private static final String NAME = "setColorGreen";

   @Override
   public String getPropertyName() {
      return NAME;
   }

   private SetColorGreenAccessor() {
      super(GreenChannelSetter.INSTANCE);
   }
}
