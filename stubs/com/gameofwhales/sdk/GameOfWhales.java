// Stands in for the GameOfWhales SDK: it accepts conversion reports and sends nothing; with no server there are no special offers.
package com.gameofwhales.sdk;

import java.util.Map;

public class GameOfWhales {
    private static final GameOfWhales instance = new GameOfWhales();

    private GameOfWhales() {
    }

    public static GameOfWhales getInstance() {
        return instance;
    }

    public static void Converting(Map<String, Long> resources, String place) {
        instance.converting(resources, place);
    }

    public void converting(Map<String, Long> resources, String place) {
    }

    /**
     * @return null: no offer for the product
     */
    public static SpecialOffer GetSpecialOffer(String productId) {
        return null;
    }
}
