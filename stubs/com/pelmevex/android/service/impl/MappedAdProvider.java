// Stand-in for part of the PelmeVex ad SDK (outside SDK, not rebuilt): the "mapped" ad source, which renames zones.
package com.pelmevex.android.service.impl;

class MappedAdProvider extends TemplateAdProvider {
	/**
	 * A zone missing from the source's map keeps its own name.
	 */
	@Override
	protected String zoneFor(String zone) {
		String mapped = props == null ? null : props.getZoneMap().get(zone);
		return mapped == null ? zone : mapped;
	}
}
