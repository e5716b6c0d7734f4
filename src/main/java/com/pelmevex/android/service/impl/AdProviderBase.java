/*
 * Base for ad source providers: it keeps whatever properties object setAdSourceProperties hands
 * over and fetches a source URL, with macro values, through Fetcher.get.
 */
package com.pelmevex.android.service.impl;

import com.pelmevex.android.service.mdos.network.AdSourceProvider;

import java.util.Map;

public abstract class AdProviderBase<T> implements AdSourceProvider<T> {
    /**
     * Stays null until setAdSourceProperties runs, so subclasses reading it earlier see no
     * configuration.
     */
    protected T props = null;

    @Override
    public void setAdSourceProperties(T props) {
        this.props = props;
    }

    public String retrieve(String sourceUrl, Map<String, String> macros) {
		return Fetcher.get(sourceUrl, macros);
	}
}
