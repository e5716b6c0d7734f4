// Stand-in for the IronSource mediation SDK's config validation result (outside SDK, not rebuilt).
package com.ironsource.mediationsdk.config;

import com.ironsource.mediationsdk.logger.IronSourceError;

public class ConfigValidationResult {
    private boolean isValid = true;
    private IronSourceError ironSourceError;

    /**
     * The first error is kept; later ones only confirm the result is invalid.
     */
    public void setInvalid(IronSourceError error) {
        if (isValid) {
            ironSourceError = error;
        }
        isValid = false;
    }

    public boolean isValid() {
        return isValid;
    }

    public IronSourceError getIronSourceError() {
        return ironSourceError;
    }
}
