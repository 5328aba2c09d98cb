package app.color;

public final class ColorChannelKt {
   public static final double channelToFraction(int $this$channelToFraction) {
      return channelToFractionChecked($this$channelToFraction);
   }

   public static final int fractionToChannel(double $this$fractionToChannel) {
      return fractionToChannelChecked($this$fractionToChannel);
   }

   private static final double channelToFractionChecked(int $this$channelToFractionChecked) throws IllegalArgumentException {
      // Accepts 0 to 255 inclusive and throws for anything else.
      if (!(0 <= $this$channelToFractionChecked ? $this$channelToFractionChecked < 256 : false)) {
         throw new IllegalArgumentException("Value out of channel range 0..255");
      } else {
         // For example, 128 becomes 128/255 ≈ 0.502.
         return (double)$this$channelToFractionChecked / 255.0F;
      }
   }

   private static final int fractionToChannelChecked(double $this$fractionToChannelChecked) throws IllegalArgumentException {
      if ($this$fractionToChannelChecked < 0.0D || $this$fractionToChannelChecked > 1.0D) {
         throw new IllegalArgumentException();
      } else {
         // Adding 0.5 before truncating rounds to the nearest value: 0.502 × 255 ≈ 128.01 gives
         // 128, and 1.0 gives 255.
         return (int)($this$fractionToChannelChecked * 255.0F + 0.5F);
      }
   }
}
