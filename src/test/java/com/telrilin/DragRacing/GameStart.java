package com.telrilin.DragRacing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the game in its host here and follows a script of steps, one a line: "tap x,y" (the
 * game's 800x480 units), "down x,y" and "up x,y" (a finger held between them), "key back" (or a
 * key code), "wait ms"; the device's own part: "type TEXT" into the native dialog showing,
 * "press ok" / "press cancel" on its buttons, "allow" / "deny" the permission request made last,
 * "restart" (the game closed and opened again, its files kept). After each step it prints the
 * step, the current screen, the title of a native dialog showing, the toasts shown and the
 * activities started since the step before, and saves the frame as target/game-start/NN.png. The
 * script is the file named by -Dgame.script, or the steps in -Dgame.steps separated by ';'. Not
 * part of the test run: started by its own command (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class GameStart {
    /** How many of the app's toasts the step lines have told. */
    private int toastsTold;

    @Test
    public void run() throws Exception {
        List<String> steps = new ArrayList<String>();
        String script = System.getProperty("game.script");
        if (script != null) {
            steps.addAll(Files.readAllLines(new File(script).toPath(), StandardCharsets.UTF_8));
        }
        String inline = System.getProperty("game.steps");
        if (inline != null) {
            steps.addAll(Arrays.asList(inline.split(";")));
        }
        File out = new File("target/game-start");
        GamePlayer player = new GamePlayer();
        int n = 0;
        report(player, out, n++, "start");
        for (String line : steps) {
            String step = line.trim();
            if (step.isEmpty() || step.startsWith("#")) {
                continue;
            }
            String[] words = step.split("\\s+", 2);
            String arg = words.length > 1 ? words[1].trim() : "";
            String[] xy = arg.split(",");
            if (words[0].equals("tap")) {
                player.tap(Float.parseFloat(xy[0].trim()), Float.parseFloat(xy[1].trim()));
            } else if (words[0].equals("down")) {
                player.press(Float.parseFloat(xy[0].trim()), Float.parseFloat(xy[1].trim()));
            } else if (words[0].equals("up")) {
                player.release(Float.parseFloat(xy[0].trim()), Float.parseFloat(xy[1].trim()));
            } else if (words[0].equals("key")) {
                player.key(arg.equals("back") ? KeyEvent.KEYCODE_BACK : Integer.parseInt(arg));
            } else if (words[0].equals("wait")) {
                player.waitMs(Long.parseLong(arg));
            } else if (words[0].equals("type")) {
                player.type(arg);
            } else if (words[0].equals("press") && (arg.equals("ok") || arg.equals("cancel"))) {
                player.pressDialogButton(arg.equals("ok"));
            } else if (words[0].equals("allow") || words[0].equals("deny")) {
                player.answerPermission(words[0].equals("allow"));
            } else if (words[0].equals("restart")) {
                player.finish();
                player = new GamePlayer();
            } else {
                throw new IllegalArgumentException("unknown step: " + step);
            }
            report(player, out, n++, step);
        }
        player.finish();
    }

    private void report(GamePlayer player, File out, int n, String step) throws Exception {
        File png = new File(out, String.format("%02d.png", n));
        player.saveFrame(png);
        StringBuilder shown = new StringBuilder(player.screen().getClass().getSimpleName());
        CharSequence title = player.dialogTitle();
        if (title != null) {
            shown.append(", dialog \"").append(title).append('"');
        }
        List<String> toasts = GamePlayer.toasts();
        for (String toast : toasts.subList(toastsTold, toasts.size())) {
            shown.append(", toast \"").append(toast).append('"');
        }
        toastsTold = toasts.size();
        // taken newest first, told oldest first
        StringBuilder started = new StringBuilder();
        for (Intent intent; (intent = shadowOf(player.activity).getNextStartedActivity()) != null; ) {
            started.insert(0, ", activity " + describe(intent));
        }
        shown.append(started);
        System.out.println("[game] " + step + " -> screen " + shown + ", frame " + png.getPath());
    }

    /**
     * An activity the game started: its action (or class) with its data, type and the stream it
     * hands on; for a chooser, the intent it offers.
     */
    private static String describe(Intent intent) {
        if (Intent.ACTION_CHOOSER.equals(intent.getAction())) {
            intent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        }
        String name = intent.getAction() != null ? intent.getAction() : intent.getComponent().getClassName();
        StringBuilder text = new StringBuilder(name.substring(name.lastIndexOf('.') + 1));
        for (Object part : new Object[] {intent.getData(), intent.getType(), intent.getParcelableExtra(Intent.EXTRA_STREAM)}) {
            if (part != null) {
                text.append(' ').append(part);
            }
        }
        return text.toString();
    }
}
