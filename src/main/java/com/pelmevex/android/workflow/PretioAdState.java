package com.pelmevex.android.workflow;

import com.pelmevex.android.service.impl.EncodedKeyValues;

import java.io.File;
import java.util.Hashtable;
import java.util.Map;

/**
 * State for "pretio" ads. It keeps the same URL-to-local-file substitution map as
 * PelmeVexAdState, plus the pretio response fields.
 */
public class PretioAdState extends AdState {
	private final Map<String, String> substitutions = new Hashtable<String, String>();
	/**
	 * Created once per state. Callers add parameters to this same instance.
	 */
	private final EncodedKeyValues adCallQuery = new UrlEncodeQuery();
	
	/**
	 * The JSON starts as null, the iframe and URL start empty, and the response code defaults to
	 * 0.
	 */
	private String pretioJSON = null;
	private int pretioResponse;
	private String pretioIFrame = "";
	private String pretioURL = "";
	
	private File iframeFile;
	
	public PretioAdState(AdLoadRequestEvent request) { 
		super(request, "pretio");
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		return (PretioAdState)super.clone();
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

	public String getPretioURL() {
		return pretioURL;
	}

	public void setPretioURL(String pretioURL) {
		this.pretioURL = pretioURL;
	}

	public String getPretioJSON() {
		return pretioJSON;
	}

	public void setPretioJSON(String pretioJSON) {
		this.pretioJSON = pretioJSON;
	}

	public int getPretioResponse() {
		return pretioResponse;
	}

	public void setPretioResponse(int pretioResponse) {
		this.pretioResponse = pretioResponse;
	}

	public String getPretioIFrame() {
		return pretioIFrame;
	}

	public void setPretioIFrame(String pretioIFrame) {
		this.pretioIFrame = pretioIFrame;
	}
	
	public void setIFrameFile(File iFrameFile) {
		this.iframeFile = iFrameFile;
	}

	public File getIFrameFile() {
		return iframeFile;
	}

	public EncodedKeyValues getAdCallQuery() {
		return adCallQuery;
	}
}
