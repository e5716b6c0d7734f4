// Stands in for the race server's thrift answer to a tournament registration.
package com.mastercode.dragracing.thrift;

public class TourneyInfoResponse {
    private final String id;
    private final int level;
    private final int distance;
    private final String vehicle;

    public TourneyInfoResponse(String id, int level, int distance, String vehicle) {
        this.id = id;
        this.level = level;
        this.distance = distance;
        this.vehicle = vehicle;
    }

    public String getId() {
        return id;
    }

    public int getLevel() {
        return level;
    }

    public int getDistance() {
        return distance;
    }

    /**
     * @return the car everyone drives, "carId~upgradeCode", or the registered car type
     */
    public String getVehicle() {
        return vehicle;
    }
}
