/*
 * Holds one logged label and the number recorded with it.
 */
package alrivio.exodus.Durations;

public class Duration {
    public String key;
    public Long duration;

    public Duration(String key, long duration) {
        this.key = key;
        this.duration = duration;
    }
}
