/*
 * Records samples of the JVM's free and total memory in two parallel arrays that grow in steps of
 * size entries; getCount says how many leading entries hold data.
 */
package cm.common.gdx.api.common;

import cm.common.util.array.ArrayUtils;

public class MemoryStatistics {

    /**
     * Returns the backing array itself, which is usually longer than getCount().
     */
    public long[] getFreeMemoryData() {
        return freeMemoryData;
    }

    public long[] getTotalMemoryData() {
        return totalMemoryData;
    }

    public int getCount() {
        return pointer;
    }


    int size = 1000;

    private long[] freeMemoryData = new long[size];
    private long[] totalMemoryData = new long[size];

    private int pointer = 0;

    public void dumpData() {
        try {
            Runtime runtime = Runtime.getRuntime();
            long freeMemory = runtime.freeMemory();
            long totalMemory = runtime.totalMemory();

            // When full, both arrays grow by size. For example, the 1001st call (pointer 1000)
            // copies them into 2000-slot arrays.
            if (pointer >= freeMemoryData.length) {
                freeMemoryData = ArrayUtils.copy(freeMemoryData, new long[freeMemoryData.length + size]);
                totalMemoryData = ArrayUtils.copy(totalMemoryData, new long[totalMemoryData.length + size]);
            }

            freeMemoryData[pointer] = freeMemory;
            totalMemoryData[pointer] = totalMemory;

            pointer++;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
