/*
 * Checks stage completion against a standalone model for each AchievementStages value. It sets up
 * a minimal App environment once, stores each model's value under the stage's options tag, and
 * fails when Achivement.isComplete() and the stage's isCompleted() disagree. Each stage is tried
 * at 0, one below its maximum and one above it.
 */
package com.telrilin.engine.game;

import cm.common.gdx.app.App;
import cm.common.gdx.thread.AppThreadPool;
import cm.common.util.lang.LangHelper;
import cm.common.util.reflect.ReflectHelper;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.telrilin.DragRacing.api.FileStreamProvider;
import com.telrilin.engine.game.AchievementApi.AchievementStages;
import com.telrilin.engine.game.AchievementApi.Achivement;
import com.telrilin.engine.storage.Options;
import com.telrilin.utils.PlatformConfigurator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AchievementApiTest {
    public void testCreate() {
        try {
            initVar();
        } catch (Exception e) {
            e.printStackTrace();
            // A setup failure is rethrown unchecked and stops the test.
            throw new RuntimeException(e);
        }
        /// pre-check
        for (AchievementStages ach : AchievementStages.values()) {
            Achivement model = new Achivement(ach, 0f);
            System.out.println("AchievementApiTest.testCreate() " + model);
            System.out.println("AchievementApiTest.testCreate() " + ach + " " + ach.getMaxValue());
            System.out.println(" ");
        }

        /// special case
        for (AchievementStages ach : AchievementStages.values()) {
            Achivement model = new Achivement(ach, 0f);

            // The values bracket the maximum; e.g. a maximum of 10 gives 9 and 11.
            Achivement model1 = new Achivement(ach, model.maxValue - 1f);
            Achivement model2 = new Achivement(ach, model.maxValue + 1f);

            test(ach, model);
            System.out.println("   ");
            test(ach, model1);
            System.out.println("   ");
            test(ach, model2);
            System.out.println("   ");
        }
    }

    private void test(AchievementStages ach, Achivement model) {
        String optionsTag = AchievementApi.getAchievementOptionsTag(ach);
        // Stores the model's value under the tag AchievementApi uses for this stage before the two
        // results are compared.
        App.get(Options.class).setFloatOption(optionsTag, model.value);
        if (model.isComplete() != ach.isCompleted()) {
            model.isComplete();
            ach.isCompleted();

            // The two calls above have their results discarded; the mismatch is then reported with
            // the stage and the model.
            LangHelper.throwRuntime("AchievementApiTest.test() issue " + ach + " " + model);
        }
    }

    /**
     * Static, so setup runs only once per JVM, shared by all instances.
     */
    private static App app;

    private void initVar() {
        if (app == null) {
            Answers.getInstance().logCustom(new CustomEvent("initVar1"));
            try {
                // Uses reflection to set the static AppThreadPool.instance to null before creating
                // the App; a missing field is only printed.
                ReflectHelper.setFieldValue(AppThreadPool.class.getField("instance"), (AppThreadPool) null, null);
            } catch (NoSuchFieldException e2) {
                e2.printStackTrace();
            }
            app = new App(null);
            // The Platforms property is set before PlatformConfigurator is constructed.
            System.getProperties().put("Platforms", "GOOGLE");

            App.put(new PlatformConfigurator());
            // An Options subclass whose preferences() does nothing.
            App.put(Options.class, new Options() {
                @Override
                protected void preferences() {

                }

            });

            // File access is stubbed: every method returns null or false.
            App.put(FileStreamProvider.class, new FileStreamProvider(null) {

                @Override
                public FileOutputStream openFileOutput(final String fileName) throws FileNotFoundException {
                    return null;
                }

                @Override
                public FileInputStream openFileInput(final String name) throws FileNotFoundException {
                    return null;
                }

                @Override
                public InputStream getAssetsStream(final String fileName) throws IOException {
                    return null;
                }

                @Override
                public File getFileStreamPath(final String name) {
                    return null;
                }

                @Override
                public boolean deleteFile(final String name) {
                    return false;
                }

            });

            // Registered after the services put above.
            App.put(new AchievementApi());
            Answers.getInstance().logCustom(new CustomEvent("initVar2"));
        }
    }
}
