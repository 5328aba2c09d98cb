/*
 * Immutable value implementation of HeartBeatResult, built by HeartBeatResult.create. It rejects
 * null fields and compares instances by both fields.
 */
package app.heartbeat;

import java.util.List;

final class AutoValueHeartBeatResult extends HeartBeatResult {

  private final String userAgent;
  private final List<String> usedDates;

  AutoValueHeartBeatResult(String userAgent, List<String> usedDates) {
    // userAgent is checked first, so when both values are null the exception names userAgent.
    if (userAgent == null) {
      throw new NullPointerException("Null userAgent");
    }
    this.userAgent = userAgent;
    if (usedDates == null) {
      throw new NullPointerException("Null usedDates");
    }
    this.usedDates = usedDates;
  }

  @Override
  public List<String> usedDates() {
    return usedDates;
  }

  @Override
  public String userAgent() {
    return userAgent;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any HeartBeatResult compares equal when both accessors match, not only instances of this
    // class.
    if (o instanceof HeartBeatResult) {
      HeartBeatResult that = (HeartBeatResult) o;
      return (this.userAgent.equals(that.userAgent()))
           && (this.usedDates.equals(that.usedDates()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Multiply-then-xor with 1000003 over both fields in order, using the same fields as equals.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= this.userAgent.hashCode();
    h$ *= 1000003;
    h$ ^= this.usedDates.hashCode();
    return h$;
  }

  @Override
  public String toString() {
    return "HeartBeatResult{"
         + "userAgent=" + userAgent + ", "
         + "usedDates=" + usedDates
        + "}";
  }

}
