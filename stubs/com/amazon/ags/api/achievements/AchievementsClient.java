// Stands in for Amazon GameCircle's achievements: the progress sent is kept; it only goes up, to at most 100.
package com.amazon.ags.api.achievements;

import java.util.HashMap;
import java.util.Map;

public class AchievementsClient {
    private final Map<String, Float> progress = new HashMap<String, Float>();

    public synchronized void updateProgress(String achievementId, float percentComplete) {
        Float old = progress.get(achievementId);
        float value = Math.min(100f, percentComplete);
        if (old == null || value > old) {
            progress.put(achievementId, value);
        }
    }
}
