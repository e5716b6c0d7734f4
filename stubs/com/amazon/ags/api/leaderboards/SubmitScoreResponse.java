// Stands in for Amazon GameCircle's answer to a submitted score.
package com.amazon.ags.api.leaderboards;

public class SubmitScoreResponse {
    SubmitScoreResponse() {
    }

    /**
     * @return false: a score is always kept
     */
    public boolean isError() {
        return false;
    }
}
