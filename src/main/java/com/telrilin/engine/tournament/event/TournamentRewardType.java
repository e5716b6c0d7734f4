/*
 * Lists reward container tiers from highest to lowest, each with a texture base path, name and
 * description string resources, and four chip amounts. TournamentEvent turns every tier except
 * DailyContainer into a default reward with those amounts. The setters change the enum constant
 * itself, which is a single instance per tier, so a change is seen everywhere that tier is used.
 */
package com.telrilin.engine.tournament.event;

import com.telrilin.DragRacing.R;
import com.telrilin.engine.view.RacingSurfaceView;

public enum TournamentRewardType {
	/**
	 * The last four arguments are common, rare, epic and legend chips, and they fall tier by tier,
	 * from Platinum 72/30/14/8 down to Plastic 8/0/0/0.
	 */
	PlatinumContainer("graphics/events/platinum", R.string.TXT_EVENT_PLATINUM_CONTEINER, R.string.TXT_EVENT_PLATINUM_CONTEINER_DESCRIPTION, 72, 30, 14, 8),
	DiamondContainer("graphics/events/dimond", R.string.TXT_EVENT_DIAMOND_CONTEINER, R.string.TXT_EVENT_DIAMOND_CONTEINER_DESCRIPTION, 64, 27, 12, 5), 
	GoldenContainer("graphics/events/gold", R.string.TXT_EVENT_GOLDEN_CONTEINER, R.string.TXT_EVENT_GOLDEN_CONTEINER_DESCRIPTION, 56, 23, 11, 3),
	SilverContainer("graphics/events/silver", R.string.TXT_EVENT_SILVER_CONTEINER, R.string.TXT_EVENT_SILVER_CONTEINER_DESCRIPTION, 48, 20, 9, 2),
	BronzeContainer("graphics/events/bronze", R.string.TXT_EVENT_BRONZE_CONTEINER, R.string.TXT_EVENT_BRONZE_CONTEINER_DESCRIPTION, 40, 17, 3, 0),
	TitaniumContainer("graphics/events/titan", R.string.TXT_EVENT_TITANIUM_CONTEINER, R.string.TXT_EVENT_TITANIUM_CONTEINER_DESCRIPTION, 32, 13, 0, 0),
	SteelContainer("graphics/events/steel", R.string.TXT_EVENT_STEEL_CONTEINER, R.string.TXT_EVENT_STEEL_CONTEINER_DESCRIPTION, 24, 5, 0, 0),
	CarbonContainer("graphics/events/carbon", R.string.TXT_EVENT_CARBON_CONTEINER, R.string.TXT_EVENT_CARBON_CONTEINER_DESCRIPTION, 16, 0, 0, 0),
	PlasticContainer("graphics/events/plastic", R.string.TXT_EVENT_PLASTIC_CONTEINER, R.string.TXT_EVENT_PLASTIC_CONTEINER_DESCRIPTION, 8, 0, 0, 0),
	DailyContainer("graphics/events/daily", R.string.TXT_EVENT_DAILY_CONTEINER, R.string.TXT_EVENT_DAILY_CONTEINER_DESCRIPTION, 0, 0, 0, 0);
	
	private String texture;
    private int nameResID;
    private int descrResID;
    private int chipCommon;
    private int chipRare;
    private int chipEpic;
    private int chipLegend;


    TournamentRewardType(String texture, int nameResID, int descrResID, int chipCommon, int chipRare, int chipEpic, int chipLegend) {
		this.texture = texture;
        this.descrResID = descrResID;
        this.nameResID = nameResID;

		this.chipCommon = chipCommon;
		this.chipRare = chipRare;
		this.chipEpic = chipEpic;
		this.chipLegend = chipLegend;
	}

	public String getTexture() {
		return texture;
	}
	public String getCloseTexture() {
		// The suffix is appended to the base path, so graphics/events/gold becomes
		// graphics/events/gold_cl250.png when closed and graphics/events/gold_op250.png when open.
		return texture+"_cl250.png";
	}
	public String getOpenTexture() {
		return texture+"_op250.png";
	}
	public void setTexture(String texture) {
		this.texture = texture;
	}
	public int getNameResID() {
		return nameResID;
	}
	public void setNameResID(int nameResID) {
		this.nameResID = nameResID;
	}
	public int getDescrResID() {
		return descrResID;
	}
	public String getDescrString() {
		// Plastic and Daily show the bare description; every other tier is prefixed with the
		// TXT_EVENT_REACH string and a space. Comparing ordinals here matches comparing the
		// constants directly.
		return this.ordinal() == PlasticContainer.ordinal() || this.ordinal() == DailyContainer.ordinal()
				? RacingSurfaceView.getString(getDescrResID())
				: RacingSurfaceView.getString(R.string.TXT_EVENT_REACH) + " " + RacingSurfaceView.getString(getDescrResID());
	}

    public void setDescrResID(int descrResID) {
        this.descrResID = descrResID;
    }

    public int getChipCommon() {
        return chipCommon;
    }

    public void setChipCommon(int chipCommon) {
        this.chipCommon = chipCommon;
    }

    public int getChipRare() {
        return chipRare;
    }

    public void setChipRare(int chipRare) {
        this.chipRare = chipRare;
    }

    public int getChipEpic() {
        return chipEpic;
    }

    public void setChipEpic(int chipEpic) {
        this.chipEpic = chipEpic;
    }

    public int getChipLegend() {
        return chipLegend;
    }

    public void setChipLegend(int chipLegend) {
        this.chipLegend = chipLegend;
    }
}
