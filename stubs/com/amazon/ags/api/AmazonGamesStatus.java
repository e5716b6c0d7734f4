// Stands in for Amazon GameCircle's service states.
package com.amazon.ags.api;

public enum AmazonGamesStatus {
    INITIALIZING,
    SERVICE_CONNECTED,
    CANNOT_INITIALIZE
}
