/*
 * Pairs a Resource with an int amount kept in a MixedInt. The static compare matcher lets array
 * utilities find an entry by its Resource.
 */
package com.telrilin.engine.api.model;

import cm.common.util.array.CompareDifferent;
import cm.common.util.impl.MixedInt;

import com.telrilin.DragRacing.api.model.Resource;

public class ResourceValue {
	public static CompareDifferent<ResourceValue, Resource> compare = new CompareDifferent<ResourceValue, Resource>() {
		@Override
		public boolean compare(ResourceValue rv, Resource resource) {
			// Matches by reference equality and is false for a null entry.
			return (rv != null && rv.getRes() == resource);
		}
	};

	Resource res;
	MixedInt value = new MixedInt();

	public ResourceValue(Resource res, int v) {
		this.res = res;
		value.setValue(v);
	}
	public Resource getRes() {
		return res;
	}
	public int getValue() {
		return value.getValue();
	}
	@Override
	public String toString() {
		return "ResourceValue [res=" + res + ", value=" + value + "]";
	}

}
