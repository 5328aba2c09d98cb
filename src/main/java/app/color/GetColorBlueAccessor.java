/*
 * Singleton getter that passes BlueChannelGetter.INSTANCE to ColorComponentGetter and reports
 * getColorBlue as its property name; the private constructor blocks other instances.
 */
package app.color;

public final class GetColorBlueAccessor extends ColorComponentGetter {
   public static final GetColorBlueAccessor INSTANCE = new GetColorBlueAccessor();
   private static final String NAME = "getColorBlue";

   @Override
   public String getPropertyName() {
      return NAME;
   }

   private GetColorBlueAccessor() {
      super(BlueChannelGetter.INSTANCE);
   }
}
