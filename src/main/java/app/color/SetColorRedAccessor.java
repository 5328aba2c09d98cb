/*
 * Singleton setter that hands RedChannelSetter.INSTANCE to ColorComponentSetter and reports
 * setColorRed as its property name; the private constructor blocks other instances.
 */
package app.color;

public final class SetColorRedAccessor extends ColorComponentSetter {
   public static final SetColorRedAccessor INSTANCE = new SetColorRedAccessor();
   private static final String NAME = "setColorRed";

   @Override
   public String getPropertyName() {
      return NAME;
   }

   private SetColorRedAccessor() {
      super(RedChannelSetter.INSTANCE);
   }
}
