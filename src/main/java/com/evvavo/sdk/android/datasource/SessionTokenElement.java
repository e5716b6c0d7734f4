/*
 * Pairs a session token with an absolute expiry time. The TTL is given in minutes, and
 * getSessionToken returns the token until that time and null after it.
 */
package com.evvavo.sdk.android.datasource;

public class SessionTokenElement {
    private String sessionToken;
    private long sessionValidTill;
    public SessionTokenElement( String sessionToken, long sessionTokenTTL){
        setToken(sessionToken);
        setTTL(sessionTokenTTL);
    }
    public void setToken(String sessionToken){
        this.sessionToken =sessionToken;
    }
    public void setTTL(long TTL){
        // Converts minutes to milliseconds from now: a TTL of 5 gives now plus 300000 ms. Calling
        // it again restarts the window.
        sessionValidTill=System.currentTimeMillis()+(TTL*1000*60);
    }
    public String getSessionToken(){
        return isValidByTtl() ? sessionToken : null;
    }
    private boolean isValidByTtl(){
        return (sessionValidTill - System.currentTimeMillis()>0);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SessionTokenElement that = (SessionTokenElement) o;

        // Two elements match only with the same token and the same expiry instant, so equal tokens
        // set at different times differ.
        if (sessionValidTill != that.sessionValidTill) return false;
        if (!sessionToken.equals(that.sessionToken)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = sessionToken.hashCode();
        // Folds the 64-bit expiry into an int by XOR of its high and low halves.
        result = 31 * result + (int) (sessionValidTill ^ (sessionValidTill >>> 32));
        return result;
    }
}
