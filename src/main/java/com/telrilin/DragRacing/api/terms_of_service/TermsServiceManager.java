package com.telrilin.DragRacing.api.terms_of_service;

import cm.common.gdx.app.App;
import cm.common.gdx.app.AppHandler;

import com.telrilin.engine.storage.Options;

/**
 * The terms gate. The version of the terms the player has seen is kept in Options; while it is
 * below TERMS_VERSION the main menu and the garage open TermsOfServiceView first, and ads stay
 * off.
 */
public class TermsServiceManager extends AppHandler {
    public static final int TERMS_VERSION = 1;
    static final String OPTION_SHOWN_VERSION = "termsShownVersion";

    private static final String TERMS = "TERMS OF SERVICE\n"
            + "By playing this game you agree to these terms and to the Privacy Policy. "
            + "The full text of both is at http://game-studio.example/terms-of-use/ and http://game-studio.example/privacy-policy/.\n"
            + "The game, its cars, tracks and virtual currencies are licensed to you for personal, non-commercial use. "
            + "Virtual currency and items have no real-world value and cannot be exchanged for money.\n"
            + "Online races, leaderboards and events need an internet connection; the results you send are checked and may be removed if they are not reached by fair play.\n"
            + "The game shows advertising and offers rewarded videos; rewards are given only for videos watched to the end.\n"
            + "We may update these terms; the game will show you the new version before you continue.";

    public boolean isWaitShowTerms() {
        return App.get(Options.class).getIntOption(OPTION_SHOWN_VERSION, 0) < TERMS_VERSION;
    }

    public boolean isTermsAccepted() {
        return !isWaitShowTerms();
    }

    public String getCurrentTerms() {
        return TERMS;
    }

    /**
     * Called when the player leaves the terms screen with Next.
     */
    public void onTermsShown() {
        Options options = App.get(Options.class);
        options.setIntOption(OPTION_SHOWN_VERSION, TERMS_VERSION);
        options.save();
    }
}
