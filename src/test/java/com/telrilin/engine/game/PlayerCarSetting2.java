/*
 * Cut-down setting holding only a name and a tuning flag, with equals and hashCode over exactly
 * those two fields.
 */
package com.telrilin.engine.game;

/**
 * Distinct car setup stored for player
 */
public class PlayerCarSetting2 {
	public String carName = "My Car";

	public boolean hasTuning = false;

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((carName == null) ? 0 : carName.hashCode());
		// 1231 and 1237 are the values Boolean.hashCode returns for true and false.
		result = prime * result + (hasTuning ? 1231 : 1237);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj){return true;}
		// The null check is done here directly, before getClass is called on obj.
		if (obj == null){return false;}
		if (getClass() != obj.getClass()){return false;}
		PlayerCarSetting2 other = (PlayerCarSetting2)obj;
		if (carName == null) {
			if (other.carName != null){return false;}
		} else if (!carName.equals(other.carName)){return false;}
		if (hasTuning != other.hasTuning){return false;}
		return true;
	}
}
