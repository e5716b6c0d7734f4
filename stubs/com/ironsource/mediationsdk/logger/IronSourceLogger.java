// Stand-in for the IronSource mediation SDK's logger (outside SDK, not rebuilt).
package com.ironsource.mediationsdk.logger;

public abstract class IronSourceLogger {
    public enum IronSourceTag {
        API, ADAPTER_API, CALLBACK, ADAPTER_CALLBACK, NETWORK, INTERNAL, NATIVE
    }

    public abstract void log(IronSourceTag tag, String message, int logLevel);

    public abstract void logException(IronSourceTag tag, String message, Throwable e);
}
