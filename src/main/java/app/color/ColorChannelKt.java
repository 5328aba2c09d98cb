/*
 * Converts between integer color channels in 0..255 and fractions in 0..1, throwing
 * IllegalArgumentException for out-of-range input; the public methods only delegate to the checked
 * private versions.
 */
package app.color;

public final class ColorChannelKt {
   public static final double channelToFraction(int channel) {
      return channelToFractionChecked(channel);
   }

   public static final int fractionToChannel(double fraction) {
      return fractionToChannelChecked(fraction);
   }

   private static final double channelToFractionChecked(int channel) throws IllegalArgumentException {
      if (!(0 <= channel ? channel < 256 : false)) {
         throw new IllegalArgumentException("Value out of channel range 0..255");
      } else {
         return (double)channel / 255.0F;
      }
   }

   private static final int fractionToChannelChecked(double fraction) throws IllegalArgumentException {
      if (fraction < 0.0D || fraction > 1.0D) {
         throw new IllegalArgumentException();
      } else {
         // Adding 0.5 before the cast truncates rounds to the nearest channel: 0.5 gives 127.5 +
         // 0.5 = 128.
         return (int)(fraction * 255.0F + 0.5F);
      }
   }
}
