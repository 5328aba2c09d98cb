// Stand-in for the premium/ads SDK's rating prompt settings (its rating prompt is not rebuilt).
package rating;

public class RatePrompt {
    public enum Mode { VALIDATE_INTENT }
}
