/*
 * Expires entries of a shared map by deadline. Callers register a key with putKeyWithTimeout, a
 * daemon Timer started by startTimer calls doIt periodically, and doIt removes every key whose
 * deadline has passed from both the deadline index and the map. Both methods lock on the map
 * itself, so code that holds the same lock never sees an eviction halfway through its own work.
 */
package io.arenadata.adcc.agent.ulp;

import java.util.Map;
import java.util.SortedMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

public class ContainerWithTimer<T extends Map<String, UlpMessage>> {
    private final T item;
    private final Timer timer;
    private final TimerTask timerTask;

    // <Timeout, Id>
    private final SortedMap<Long, String> timeKeyCollection;

    public ContainerWithTimer(T item) {
        this.item = item;
        this.timer = new Timer(true);

        this.timerTask = new TimerTask() {
            @Override
            public void run() {
                doIt();
            }
        };

        this.timeKeyCollection = new TreeMap<>();
    }

    public void startTimer(int secInterval) {
        // The first run happens at once, then every secInterval seconds, so 5 gives a 5000 ms
        // period. A TimerTask can be scheduled only once, so a second call, or a call after
        // stop(), throws IllegalStateException.
        this.timer.scheduleAtFixedRate(timerTask, 0, secInterval * 1000L);
    }

    public void stop() {
        timer.cancel();
    }

    public <N extends Map<String, UlpMessage>> void doIt() {
        final long timeForNow = System.currentTimeMillis();

        synchronized (item) {
            // subMap(0, now) holds only deadlines strictly before now; it is copied so that
            // removing from timeKeyCollection does not disturb the view being iterated.
            final SortedMap<Long, String> mapWithKeysForRemoving = new TreeMap<>(timeKeyCollection.subMap((long) 0, timeForNow));
            mapWithKeysForRemoving.forEach((key, value) -> {
                timeKeyCollection.remove(key, value);
                item.remove(value);
            });
        }
    }

    public T getItem() {
        return this.item;
    }

    public void putKeyWithTimeout(final String sig, final long time) {
        synchronized (item) {
            long key = time;
            // Two keys both due at 1000 are stored at 1000 and 1001, so the later one expires one
            // millisecond later.
            while (this.timeKeyCollection.containsKey(key)) {
                key++;
            }
            this.timeKeyCollection.put(key, sig);
        }
    }
}
