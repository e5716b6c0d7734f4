/*
 * One resource amount within a reward, read from JSON under the resourcesType and resourceCount
 * keys.
 */
package com.telrilin.engine.tournament.event;

import com.telrilin.DragRacing.api.model.Resource;
import com.google.gson.annotations.SerializedName;

public class TournamentRewardElement {
    @SerializedName("resourcesType")
	private Resource resourcesType;
	@SerializedName("resourceCount")
	private int resourceCount;
	
	/**
	 * Gson can use this to create an instance and then fill the fields; a missing key leaves the
	 * type null or the count 0.
	 */
	public TournamentRewardElement() {
	}
	
	public TournamentRewardElement(Resource resourcesType, int resourceCount) {
		this.resourcesType = resourcesType;
		this.resourceCount = resourceCount;
	}
	
	public Resource getResourcesType() {
		return resourcesType;
	}
	public void setResourcesType(Resource resourcesType) {
		this.resourcesType = resourcesType;
	}
	public int getResourceCount() {
		return resourceCount;
	}
	public void setResourceCount(int resourceCount) {
		this.resourceCount = resourceCount;
	}
}
