package com.telrilin.DragRacing.billing;

import com.telrilin.DragRacing.api.model.Resource;

import java.util.ArrayList;
import java.util.List;

/**
 * The shop's fixed item list: what each store item gives, how its bank tile looks, and the store
 * product id it is sold under.
 */
public class ShopStaticData {

    /**
     * Amount of one resource an item gives. The bonus comes on top of the amount.
     */
    public static class ResourceSkuValue {
        private final Resource resource;
        private final int amount;
        private final int bonus;

        public ResourceSkuValue(Resource resource, int amount, int bonus) {
            this.resource = resource;
            this.amount = amount;
            this.bonus = bonus;
        }

        public Resource getResource() {
            return resource;
        }

        public int getAmount() {
            return amount;
        }

        public int getBonus() {
            return bonus;
        }

        public int getTotalAmount() {
            return amount + bonus;
        }
    }

    /**
     * Look of an item's bank tile. The two factors are set by the tile from the running offer; 1
     * means no offer.
     */
    public static class SkuUiProperties {
        private int shiftImageY;
        private String bgImage;
        private String subBgImage;
        private int colorBg = -1;
        private String image;
        private int headerColor = 0xFFFFFFFF;
        private String headerLeftIcon;
        private boolean showXText;
        private String captureName;
        private int priceRP;
        private String buttonName;
        private float priceKof = 1f;
        private float countKof = 1f;

        SkuUiProperties shiftImageY(int shiftImageY) {
            this.shiftImageY = shiftImageY;
            return this;
        }

        SkuUiProperties bg(String bgImage, String subBgImage, int colorBg) {
            this.bgImage = bgImage;
            this.subBgImage = subBgImage;
            this.colorBg = colorBg;
            return this;
        }

        SkuUiProperties image(String image) {
            this.image = image;
            return this;
        }

        SkuUiProperties header(int headerColor, String headerLeftIcon, boolean showXText) {
            this.headerColor = headerColor;
            this.headerLeftIcon = headerLeftIcon;
            this.showXText = showXText;
            return this;
        }

        SkuUiProperties caption(String captureName, String buttonName) {
            this.captureName = captureName;
            this.buttonName = buttonName;
            return this;
        }

        SkuUiProperties priceRP(int priceRP) {
            this.priceRP = priceRP;
            return this;
        }

        public int getShiftImageY() {
            return shiftImageY;
        }

        public String getBgImage() {
            return bgImage;
        }

        public String getSubBgImage() {
            return subBgImage;
        }

        public int getColorBg() {
            return colorBg;
        }

        public String getImage() {
            return image;
        }

        public int getHeaderColor() {
            return headerColor;
        }

        public String getHeaderLeftIcon() {
            return headerLeftIcon;
        }

        public boolean isShowXText() {
            return showXText;
        }

        public String getCaptureName() {
            return captureName;
        }

        public int getPriceRP() {
            return priceRP;
        }

        public String getButtonName() {
            return buttonName;
        }

        public float getPriceKof() {
            return priceKof;
        }

        public void setPriceKof(float priceKof) {
            this.priceKof = priceKof;
        }

        public float getCountKof() {
            return countKof;
        }

        public void setCountKof(float countKof) {
            this.countKof = countKof;
        }
    }

    private static final int CHIPS_HEADER = 0xFFE8D123;

    /**
     * Store items. Consumable items can be bought again and again; the others are owned once.
     * VIDEO_OFFER and FREE_RP_OFFER are bank tiles handled by the game itself, not store items.
     */
    public enum SKUS {
        CASH_25000("cash_25000", true, "cash1", "$25000", new ResourceSkuValue(Resource.Credits, 25000, 0), new SkuUiProperties()),
        CASH_70000("cash_70000", true, "cash2", "$70000", new ResourceSkuValue(Resource.Credits, 60000, 10000), new SkuUiProperties()),
        CASH_160000("cash_160000", true, "cash3", "$160000", new ResourceSkuValue(Resource.Credits, 130000, 30000), new SkuUiProperties()),
        CASH_450000("cash_450000", true, "cash4", "$450000", new ResourceSkuValue(Resource.Credits, 350000, 100000), new SkuUiProperties()),

        RESP_450("resp_450", true, "rp1", "450 RP", new ResourceSkuValue(Resource.Respect, 450, 0), new SkuUiProperties()),
        RESP_600("resp_600", true, "rp1", "600 RP", new ResourceSkuValue(Resource.Respect, 600, 0), new SkuUiProperties()),
        RESP_1800("resp_1800", true, "rp2", "1800 RP", new ResourceSkuValue(Resource.Respect, 1500, 300), new SkuUiProperties()),
        RESP_2000("resp_2000", true, "rp2", "2000 RP", new ResourceSkuValue(Resource.Respect, 1700, 300), new SkuUiProperties()),
        RESP_3100("resp_3100", true, "rp3", "3100 RP", new ResourceSkuValue(Resource.Respect, 2500, 600), new SkuUiProperties()),
        RESP_5000_2("resp_5000_2", true, "rp3", "5000 RP", new ResourceSkuValue(Resource.Respect, 4000, 1000), new SkuUiProperties()),
        RESP_6500("resp_6500", true, "rp4", "6500 RP", new ResourceSkuValue(Resource.Respect, 5000, 1500), new SkuUiProperties()),
        RESP_10000_2("resp_10000_2", true, "rp4", "10000 RP", new ResourceSkuValue(Resource.Respect, 7500, 2500), new SkuUiProperties()),
        RESP_25000("resp_25000", true, "rp5", "25000 RP", new ResourceSkuValue(Resource.Respect, 17500, 7500), new SkuUiProperties()),
        FORTUMO_RESP("fortumo_resp", true, "rp1", "450 RP", new ResourceSkuValue(Resource.Respect, 450, 0), new SkuUiProperties()),

        CHIPS_Common("chips_common", false, null, "Common chips", new ResourceSkuValue(Resource.ChipsCommon, 10, 0),
                new SkuUiProperties().priceRP(100).header(CHIPS_HEADER, null, true).image("graphics/bank/chips_common.png")),
        CHIPS_Rare("chips_rare", false, null, "Rare chips", new ResourceSkuValue(Resource.ChipsRare, 10, 0),
                new SkuUiProperties().priceRP(250).header(CHIPS_HEADER, null, true).image("graphics/bank/chips_rare.png")),
        CHIPS_Epic("chips_epic", false, null, "Epic chips", new ResourceSkuValue(Resource.ChipsEpic, 10, 0),
                new SkuUiProperties().priceRP(600).header(CHIPS_HEADER, null, true).image("graphics/bank/chips_epic.png")),
        CHIPS_Legend("chips_legend", false, null, "Legend chips", new ResourceSkuValue(Resource.ChipsLegend, 10, 0),
                new SkuUiProperties().priceRP(1500).header(CHIPS_HEADER, null, true).image("graphics/bank/chips_legend.png")),

        DISABLE_ADS("disable_ads", false, "noAds", "No ads", null, new SkuUiProperties().caption("NO ADS", null)),
        STARTER_PACK("starter_pack", true, "starter_pack", "Starter pack", null, new SkuUiProperties().caption("STARTER PACK", null)),
        VIDEO_OFFER("video_offer", false, "video", "Free RP", null, new SkuUiProperties().caption("FREE RP", "WATCH")),
        FREE_RP_OFFER("free_rp_offer", false, "free_rp", "Free RP", null, new SkuUiProperties().caption("FREE RP", "FREE")),

        BOOSTER_GENERAL("booster_general", true, null, "Cash booster", null, new SkuUiProperties()),
        TICKETS_10("tickets_10", true, null, "10 tickets", null, new SkuUiProperties()),
        CAR_XKRS_POLICE("car_xkrs_police", false, null, "XKR-S Police Edition", null, new SkuUiProperties()),
        CAR_JAGUAR_XMAS("car_jaguar_xmas", false, null, "Jaguar", null, new SkuUiProperties()),
        CAR_JAGUAR_XMAS_DISCOUNT("car_jaguar_xmas_discount", false, null, "Jaguar", null, new SkuUiProperties());

        private final String sku;
        private final boolean consumable;
        private final String imageName;
        private final String text;
        private final ResourceSkuValue resource;
        private final SkuUiProperties properties;

        SKUS(String sku, boolean consumable, String imageName, String text, ResourceSkuValue resource, SkuUiProperties properties) {
            this.sku = sku;
            this.consumable = consumable;
            this.imageName = imageName;
            this.text = text;
            this.resource = resource;
            this.properties = properties;
        }

        /** Store product id. */
        public String getSku() {
            return sku;
        }

        public boolean isConsumable() {
            return consumable;
        }

        public String getImageName() {
            return imageName;
        }

        public String getText() {
            return text;
        }

        /** Null for items that give no plain resource amount. */
        public ResourceSkuValue getResource() {
            return resource;
        }

        public SkuUiProperties getProperties() {
            return properties;
        }

        /** True for items sold for real money through the store. */
        public boolean isStoreItem() {
            return this != VIDEO_OFFER && this != FREE_RP_OFFER && properties.getPriceRP() == 0;
        }

        /**
         * Returns null for an unknown product id.
         */
        public static SKUS findSKU(String sku) {
            for (SKUS s : values()) {
                if (s.sku.equals(sku)) return s;
            }
            return null;
        }
    }

    /**
     * Items a store sells again and again, Fortumo's own item left out.
     */
    public static List<SKUS> getConsumableSkus() {
        List<SKUS> list = new ArrayList<SKUS>();
        for (SKUS sku : SKUS.values()) {
            if (sku.isConsumable() && sku.isStoreItem() && sku != SKUS.FORTUMO_RESP) {
                list.add(sku);
            }
        }
        return list;
    }

    /**
     * The bank's tiles, one page of four per tab: credits, RP, chips, offers. A new list on every
     * call, so the caller may pad it.
     */
    public static List<SKUS> getBankSkus() {
        List<SKUS> list = new ArrayList<SKUS>();
        list.add(SKUS.CASH_25000);
        list.add(SKUS.CASH_70000);
        list.add(SKUS.CASH_160000);
        list.add(SKUS.CASH_450000);
        list.add(SKUS.RESP_600);
        list.add(SKUS.RESP_2000);
        list.add(SKUS.RESP_5000_2);
        list.add(SKUS.RESP_10000_2);
        list.add(SKUS.CHIPS_Common);
        list.add(SKUS.CHIPS_Rare);
        list.add(SKUS.CHIPS_Epic);
        list.add(SKUS.CHIPS_Legend);
        list.add(SKUS.DISABLE_ADS);
        list.add(SKUS.STARTER_PACK);
        list.add(SKUS.VIDEO_OFFER);
        list.add(SKUS.FREE_RP_OFFER);
        return list;
    }
}
