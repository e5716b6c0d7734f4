package com.pelmevex.android.workflow;

import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * State for "pelmevex" ads. It keeps a map from each remote asset URL to the local file URL that
 * replaces it in the HTML.
 */
public class PelmeVexAdState extends AdState {
	private final Map<String, String> substitutions = new Hashtable<String, String>();
	public final AtomicInteger totalAssets = new AtomicInteger(0);	
		
	public PelmeVexAdState(AdLoadRequestEvent request) { 
		super(request, PelmeVexWorkflow.TYPE);
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		return (PelmeVexAdState)super.clone();
	}

	public Map<String, String> getSubstitutions() {
		return substitutions;
	}
	
	@Override
	public String getReplacedHtml() {
		return this.replacedHtml;
	}
	
	public void addSubstitution(String url, String file) {
		substitutions.put(url, "file://"+file);
	}
}
