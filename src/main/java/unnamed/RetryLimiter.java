package unnamed;

public class RetryLimiter {
  private int maxAttempts;
  private long timeoutMillis;
  private long deadline = 0L;
  private int attempts = 0;

  public RetryLimiter(int maxAttempts, long timeoutMillis) {
    this.maxAttempts = maxAttempts;
    this.timeoutMillis = timeoutMillis;
    reset();
  }

  public void reset() {
    attempts = 0;
  }

  /**
   * The deadline starts at the first call after reset; with maxAttempts 3 this returns true twice,
   * then false.
   */
  public boolean shouldContinue() {
    long now = System.currentTimeMillis();
    if (attempts == 0) {
      deadline = timeoutMillis + now;
    }

    // Stop once the attempt limit is reached or the deadline has passed.
    return ++attempts < maxAttempts && now < deadline;
  }
}
