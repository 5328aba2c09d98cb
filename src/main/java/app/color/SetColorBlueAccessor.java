/*
 * Singleton setter that passes BlueChannelSetter.INSTANCE to ColorComponentSetter and reports
 * setColorBlue as its property name; the private constructor blocks other instances.
 */
package app.color;

public final class SetColorBlueAccessor extends ColorComponentSetter {
   public static final SetColorBlueAccessor INSTANCE = new SetColorBlueAccessor();
   private static final String NAME = "setColorBlue";

   @Override
   public String getPropertyName() {
      return NAME;
   }

   private SetColorBlueAccessor() {
      super(BlueChannelSetter.INSTANCE);
   }
}
