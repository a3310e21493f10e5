/*
 * Keeps a single, lazily created list of logged entries, and logTime appends to it, so entries
 * stay in call order.
 */
package alrivio.exodus.Durations;

import java.util.ArrayList;

public class Durations {
    public ArrayList<Duration> durationArray = new ArrayList<>();
    public static Durations instance = null;

    public static Durations getInstance() {
        if(instance == null) {
            instance = new Durations();
        }
        return instance;
    }

    public void logTime(String key, long seconds) {
        durationArray.add(new Duration(key, seconds));
    }
}
