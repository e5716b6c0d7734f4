package com.pelmevex.android.workflow;

import com.pelmevex.android.PelmeVex;
import com.pelmevex.android.service.impl.Loggy;
import com.pelmevex.android.service.impl.ManifestManagerImpl;
import com.pelmevex.android.service.manifest.AdVariable;
import com.pelmevex.android.service.manifest.Asset;
import com.pelmevex.android.service.manifest.Manifest;
import com.pelmevex.android.service.manifest.VastAdSource;
import com.pelmevex.android.service.mdos.local.Utils;
import com.pelmevex.android.service.mdos.network.ManifestManager;
import com.pelmevex.android.service.mdos.network.StorageManager;
import com.pelmevex.android.service.scripting.ScriptManager;
import com.pelmevex.android.trackers.Macros;
import com.rollbar.android.mbrx.Rollbar;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentMap;

/**
 * Workflow for "pelmevex" ads. It pulls ids from the ad HTML and can resolve a VAST video into
 * it. It then downloads the creative's assets and rewrites the HTML to point at the local copies.
 */
public class PelmeVexWorkflow extends WorkflowBase {
	public final static String TYPE = "pelmevex";

	/**
	 * The group is greedy. For <html id="a" x="b"> it captures 'a" x="b', up to the last quote
	 * before ">".
	 */
	public static final String AD_ID_MATCHER_PATTERN = "<html\\s*id=\"(.*)\"\\s*>";
		
	// Order id regex
  private static final String ORDER_ID_MATCHER_PATTERN = "euui\"\\s*:\\s*\"(.*?)\"";
  // Line item id regex
  private static final String LINE_ID_MATCHER_PATTERN =  "adid\"\\s*:\\s*\"(.*?)\"";
  // Advertiser id regex
  private static final String ADVERTISER_ID_PATTERN = "advertiserID\"\\s*:\\s*\"(.*?)\"";
  // The product_type key
  private static final String PRODUCT_TYPE = "product_type";
  // This is the VAST video key found in the config
  private static final String VAST_ID_PATTERN = "Config\\.video\\.vast\\s=\\s\"(.*)\";";
  // The video key is used to check and replace with the vast video if one exists 
  private static final String VIDEO_MP4 = "Config\\.video\\.mp4\\s*=\\s*\"(.*)\";";
  // The duration key is used to check and replace
  private static final String VIDEO_DURATION = "Config\\.video\\.duration\\s*=\\s*\"(.*)\";";

  /**
   * Set during process and read by fetchAssets to queue the video download.
   */
  private VastAdState vastAdState = null;

	public PelmeVexWorkflow() {
		super(TYPE);
	}
	
	@Override
	public AdState process(AdState loadingAdState, PelmeVexRuntime runtime) {
	  PelmeVexAdState mbrxAdState = (PelmeVexAdState)loadingAdState;
		try {			    
			String html = mbrxAdState.getHtml();
			String url = mbrxAdState.getURL(); 
			// All three lookups read the html as received, before any VAST replacement.
			String adId = PelmeVexRuntime.getRegEx(html, AD_ID_MATCHER_PATTERN, 1);
			String vastVideoURL = PelmeVexRuntime.getRegEx(html, VAST_ID_PATTERN, 1);
			String accountId = PelmeVexRuntime.getRegEx(html, ADVERTISER_ID_PATTERN, 1);
			
			if (adId == null) {
				Loggy.service("could not extract creative id from url: " + url);
				Loggy.service("html: "+html);
				workflowFailed(mbrxAdState, runtime);
				return mbrxAdState;
			} 
			else {
        String product = null;

        // Cleared so that a VAST result from an earlier ad is never queued by fetchAssets.
        vastAdState = null;
        // If the html contains a VAST url, resolve it and put its video info into the html
        if ( vastVideoURL != null && !vastVideoURL.isEmpty() )
        {
          // Make a VAST source object and let the VAST workflow retrieve the video info
          VastAdSource vastAdSource = new VastAdSource();
          vastAdSource.setAdCallUri(vastVideoURL);
          AdState vastRequestState = AdStateFactory.getInstance().createVastAdState(mbrxAdState.getRequestEvent());
          vastRequestState.setHtml(html);
          vastRequestState.setAdSource(vastAdSource);
          // The VAST request uses this ad's request event and html.
          this.vastAdState = (new VastWorkflow()).getVASTinfo(vastVideoURL, vastRequestState, runtime);

          // Now replace the config vars with the vast object's info
          if ( vastAdState.getMediaFile() != null )
          {
            // Put the video file URL into the html file 
            html = html.replaceAll(VIDEO_MP4, "Config.video.mp4 = \""+vastAdState.getMediaFile()+"\";");
            Loggy.workflow("vast video = Config.video.mp4 = \""+vastAdState.getMediaFile()+"\";");
          }
          else
          {
            workflowFailed(mbrxAdState, runtime);
          }

          // Now check the duration info for any new duration info and put that into the html file as well
          if ( vastAdState.getDuration() != null )
          {
            String duration = vastAdState.getDuration();
            html = html.replaceAll(VIDEO_DURATION, "Config.video.duration = \""+duration+"\";");
            Loggy.workflow("vast duration = Config.video.duration = \""+duration+"\";");
          }
          else
          {
            workflowFailed(mbrxAdState, runtime);
          }
        }

        // The url split on "/" is only logged.
        Loggy.workflow("mbset = "+Arrays.toString(url.split("/")));
				Loggy.workflow("mbzone = "+mbrxAdState.getZone());
				String zone = mbrxAdState.getZone();

				mbrxAdState.setLocalAdId(adId);
				mbrxAdState.setCreativeId(adId);
				// Order and line item ids are read after the VAST replacements. Each is null when
				// its key is absent.
				mbrxAdState.setOrderId(PelmeVexRuntime.getRegEx(html, ORDER_ID_MATCHER_PATTERN, 1));
				mbrxAdState.setLineItemId(PelmeVexRuntime.getRegEx(html, LINE_ID_MATCHER_PATTERN, 1));
				mbrxAdState.setAdId(accountId);

				// Registered with Macros only after all ids have been set on the state.
				Macros.getInstance().addStateforZone(mbrxAdState);
				
				// The value must follow the colon as: one space, a quote, the value, a quote, then
				// a comma. For ': "abc",' lastIdx is 7 and substring(3, 6) gives "abc".
				int index = html.indexOf(PRODUCT_TYPE);
				if (index > 0) {
					String fromKey = html.substring(index);
					String fromColon = fromKey.substring(fromKey.indexOf(":"));
					int lastIdx = fromColon.indexOf(",");
					product = fromColon.substring(3, lastIdx-1);
				}
				
				if (product == null || product.length() < 1) {
					Loggy.service("could not extract product from htlm: " + html);
					workflowFailed(mbrxAdState, runtime);
					return mbrxAdState;
				}
				
				// attach the current product variables to the ad controller
				updateSocialVars(product, zone);
				
				// The map is keyed by asset id. fetchAssets uses each id as the local file name.
				Map<String, Asset> assets = runtime.getManifestManager().getAssetsForCreativeId(adId);
				if (assets == null) {
					Rollbar.reportMessage("PelmeVexWorkflow: Could not get assets for creative with id: "+adId);
					workflowFailed(mbrxAdState, runtime);
					return mbrxAdState;
				} else {
					fetchAssets(mbrxAdState, runtime, assets);
				}
			
				if (!Utils.isSdCardPresent()) {
					workflowHardFailure(mbrxAdState, runtime, 10, "SD card is not available");
					return mbrxAdState;
				}
				
				// Stores the VAST-updated html on the state. enrichHtml reads the html from the
				// state, not from this local variable.
				mbrxAdState.setHtml(html);
			}	
		} catch (Exception e) {
			Rollbar.reportException(e, "critical", "MBW Ad Failed: caught exception");
			Loggy.service("loadDone() failed", e);
			workflowFailed(mbrxAdState, runtime);
		}
		
		return mbrxAdState;
	}

	/**
	 * Copies the variables of the matching product (ignoring case) into the controller's
	 * mbrixVars, only from entries whose zone equals zone ignoring case. A later entry overwrites
	 * an earlier one with the same key. Returns without change when the manager, manifest or
	 * variables are missing.
	 */
	private void updateSocialVars(String product, String zone) {
		  AdState adController = PelmeVex.getAdController(zone);
		  HashMap<String, String> mbrixVars = adController.getMbrixVars();
		  ManifestManager mgr = ManifestManagerImpl.getInstance();
		  if (mgr == null)
		    return;
		  
		  Manifest mf = mgr.getManifest();
		  if (mf == null)
		    return;

			ConcurrentMap<String, List<AdVariable>> adVariables = mf.getAd_variables();
			if (adVariables == null)
			  return;
		  
			Set<Entry<String, List<AdVariable>>> adVariablesSet = adVariables.entrySet();
			int adVariablesSize = adVariablesSet.size();
			Iterator<Entry<String, List<AdVariable>>> adVariablesIterator = adVariablesSet.iterator();

			while (adVariablesIterator.hasNext()) {
				Entry<String, List<AdVariable>> zoneItem = adVariablesIterator.next();
				String currentZone = zoneItem.getKey();
				List<AdVariable> variables = zoneItem.getValue();

				for (AdVariable variable : variables) {
					if (variable.productVars != null) {
						Iterator<Entry<String, HashMap<String, String>>> it2 =
										variable.productVars.entrySet().iterator();
		
						while (it2.hasNext()) {
							Entry<String, HashMap<String, String>> pc = it2.next();
							if (pc.getKey().equalsIgnoreCase(product)) {
								Iterator<Entry<String, String>> it3 =
												pc.getValue().entrySet().iterator();

								while (it3.hasNext()) {
									Entry<String, String> single = it3.next();
									String k = single.getKey();
									String v = single.getValue();
			
									if (zone.equalsIgnoreCase(currentZone)) {
										mbrixVars.put(k, v);
									}
								}
							}
						}
					}
				}
			}

			adController.setMbrixVars(mbrixVars);
		}

	/**
	 * Each asset is saved as basePath/id. Its substitution is registered before the download is
	 * queued. The whole set runs enrichHtml on success and workflowFailed on failure. Ids mapped
	 * to null are skipped.
	 */
	private void fetchAssets(final PelmeVexAdState adState, final PelmeVexRuntime runtime,
			Map<String, Asset> assets) {
		final StorageManager storage = runtime.getStorageManager();
		String basePath = storage.baseDir();
		
		if (basePath == "") {
			workflowHardFailure(adState, runtime, 10, "SD card is not available");
			return;
		}
		
		Continuation successCont = new Continuation() {
			@Override
			public void proceed() {
				enrichHtml(adState, runtime);
			}
		};
		
		Continuation failureCont = new Continuation() {
			@Override
			public void proceed() {
				workflowFailed(adState, runtime);
			}
		};
		
		DownloadSet set = new DownloadSet(successCont, failureCont);
		
		for (String id : assets.keySet()) {
			Asset a = assets.get(id);
			if (a == null) {
				Loggy.storage("unable to find asset with id "+id);
				continue;
			}
			String url = a.getUrl();
			File f = new File(basePath, id).getAbsoluteFile();
			DownloadItem item = new DownloadItem(url, f.getAbsolutePath(), a.getSize());
			adState.addSubstitution(url, f.getAbsolutePath());
			set.add(item);
		}
			
		// Queue the VAST video for download as well
    if ( vastAdState != null )
    {
      try                                           
      {     
        String vastMediaFile = vastAdState.getMediaFile();
        // Local file name derived from the video URL, shortened if too long
        String idFromURL = Manifest.createIdFromURL(vastAdState.getMediaFile());

        // Names longer than 160 chars are cut to their first 100 plus ".mp4". A 200-char id
        // becomes 104 chars.
        if ( idFromURL.length() > 160 )
          idFromURL = idFromURL.substring(0,100)+".mp4";
        
        File vastVideoFile = new File(basePath, idFromURL);
        vastAdState.setVideoFile(vastVideoFile);
 
        DownloadItem vastItem = new DownloadItem(vastMediaFile, vastVideoFile.getAbsolutePath(), 0L);
        // Map the remote video URL to the local file for enrichHtml
        adState.addSubstitution(vastMediaFile, vastVideoFile.getAbsolutePath());
        set.add(vastItem);
      }
      catch ( Exception e2 )
      {
        Rollbar.reportException(e2, "critical", "MBW AdFailed: VastAdState could not get video to download");
        workflowFailed(adState, runtime);
      }
    }     
			
		storage.fetch(set);
	}
	
	/**
	 * Replaces each remote URL with its file URL, then injects the ScriptManager script at the
	 * "<!--INJECT_JAVASCRIPT-->" marker. When the marker is absent the state is marked failed.
	 */
	public void enrichHtml(PelmeVexAdState mbrxAdState, PelmeVexRuntime runtime) {
		String html = mbrxAdState.getHtml();
		Map<String, String> substitutions = mbrxAdState.getSubstitutions();
		for (String url : substitutions.keySet()) {		
			html = html.replace(url, substitutions.get(url));
		}
		
		String script = ScriptManager.getInstance().emit(false);
		if (html.contains("<!--INJECT_JAVASCRIPT-->")) {
			html = html.replace("<!--INJECT_JAVASCRIPT-->", script);
		} else {
			workflowFailed(mbrxAdState, runtime);
			return;
		}
		
		mbrxAdState.setReplacedHtml(html);
		workflowSucceeded(mbrxAdState, runtime);
	}
}
