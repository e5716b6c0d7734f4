/*
 * Builds DailyTask objects from their name strings and supplies the candidate names for each task
 * tier. getTask fixes each task's type, reward and target count. The tutor and rotor lists give
 * names that getTask accepts, and they leave out pro league, PvP or friends tasks when
 * PlatformConfigurator marks that feature disabled. The rotor lists also drop any name already
 * held by the tasks passed in, so the caller gets only names not yet in use.
 */
package com.telrilin.engine.daily.tasks;

import com.telrilin.DragRacing.R;
import com.telrilin.engine.daily.tasks.DailyTask.TYPE;
import com.telrilin.engine.view.RacingSurfaceView;
import com.telrilin.utils.PlatformConfigurator;

import java.util.ArrayList;

public class DailyTaskFabric {

    /**
     * Respect rewards by tier: TUTOR tasks pay 1, NORMAL tasks pay 3 and Difficult tasks pay 10,
     * and getTask passes the constant that matches each task's type.
     */
    public static final int tutorRP = 1;
    public static final int easyRP = 3;
    public static final int difcltRP = 10;


    /**
     * Each call builds a new task with zero progress, so no state is shared between results; a
     * null or unknown name returns null. The description is read from string resources when the
     * task is built. The last constructor argument is the target count: for example,
     * Perform15secondsBurnout needs 45 progress, while most one-off tasks need 1.
     */
    public static DailyTask getTask(String name) {
        if (name == null)
            return null;

        // A String switch compares with equals, so the match is case-sensitive and a name in any
        // other case falls through to null.
        switch (name) {
            case "WinFirstRace":
                DailyTask firstRace = new DailyTask(DailyTaskEnum.WinFirstRace, TYPE.TUTOR, tutorRP, RacingSurfaceView.getString(R.string.TXT_DAILY_TASK_WinFirstRace), 1);
                // Only this task allows progress before the player's first race; for every other
                // task, DailyTaskManager ignores progress while the race total is below 1.
                firstRace.setAllowInFirstRace(true);
                return firstRace;
            case "StartPerfectRace":
                return new DailyTask(DailyTaskEnum.StartPerfectRace, TYPE.TUTOR, tutorRP, RacingSurfaceView.getString(R.string.TXT_DAILY_TASK_StartPerfectRace), 1);
            case "Install5Upgrades":
                return new DailyTask(DailyTaskEnum.Install5Upgrades, TYPE.TUTOR, tutorRP, RacingSurfaceView.getString(R.string.TXT_DAILY_TASK_Install5Upgrades), 5);
            case "UseNitro3times":
                return new DailyTask(DailyTaskEnum.UseNitro3times, TYPE.TUTOR, tutorRP, RacingSurfaceView.getString(R.string.TXT_DAILY_TASK_UseNitro3times), 3);
            case "RepaintCar":
                return new DailyTask(DailyTaskEnum.RepaintCar, TYPE.TUTOR, tutorRP, RacingSurfaceView.getString(R.string.TXT_DAILY_TASK_RepaintCar), 1);
            case "CompleteOnlyPerfectShifts":
                return new DailyTask(DailyTaskEnum.CompleteOnlyPerfectShifts, TYPE.TUTOR, tutorRP, RacingSurfaceView.getString(R.string.TXT_DAILY_TASK_CompleteOnlyPerfectShifts), 1);
            case "WinProLeague":
                return new DailyTask(DailyTaskEnum.WinProLeague, TYPE.TUTOR, tutorRP, RacingSurfaceView.getString(R.string.TXT_DAILY_TASK_WinProLeague), 1);
            case "WinMultiplayer":
                return new DailyTask(DailyTaskEnum.WinMultiplayer, TYPE.TUTOR, tutorRP, RacingSurfaceView.getString(R.string.TXT_DAILY_TASK_WinMultiplayer), 1);
            case "UpgradeCarLevel2":
                return new DailyTask(DailyTaskEnum.UpgradeCarLevel2, TYPE.TUTOR, tutorRP, RacingSurfaceView.getString(R.string.TXT_DAILY_TASK_UpgradeCarLevel2), 1);
            case "BeatCareerBoss":
                return new DailyTask(DailyTaskEnum.BeatCareerBoss, TYPE.TUTOR, tutorRP, RacingSurfaceView.getString(R.string.TXT_DAILY_TASK_BeatCareerBoss), 1);
            case "Win10QuickEasyRaces":
                return new DailyTask(DailyTaskEnum.Win10QuickEasyRaces, TYPE.NORMAL, easyRP, RacingSurfaceView.getString(R.string.TXT_DAILY_TASK_Win10QuickEasyRaces), 10);
            case "Win5QuickHardRaces":
                return new DailyTask(DailyTaskEnum.Win5QuickHardRaces, TYPE.Difficult, difcltRP, RacingSurfaceView.getString(R.string.TXT_DAILY_TASK_Win5QuickHardRaces), 5);
            case "Win3QuickProRaces":
                return new DailyTask(DailyTaskEnum.Win3QuickProRaces, TYPE.Difficult, difcltRP, RacingSurfaceView.getString(R.string.TXT_DAILY_TASK_Win3QuickProRaces), 3);
            case "Win3RacePerfectShifts":
                return new DailyTask(DailyTaskEnum.Win3RacePerfectShifts, TYPE.NORMAL, easyRP, RacingSurfaceView.getString(R.string.TXT_DAILY_TASK_Win3RacePerfectShifts), 3);
            case "Hittop3ProLeague":
                return new DailyTask(DailyTaskEnum.Hittop3ProLeague, TYPE.NORMAL, easyRP, RacingSurfaceView.getString(R.string.TXT_DAILY_TASK_Hittop3ProLeague), 3);
            case "Hittop1ProLeague":
                return new DailyTask(DailyTaskEnum.Hittop1ProLeague, TYPE.Difficult, difcltRP, RacingSurfaceView.getString(R.string.TXT_DAILY_TASK_Hittop1ProLeague), 1);
            case "Win5Face2Face":
                return new DailyTask(DailyTaskEnum.Win5Face2Face, TYPE.NORMAL, easyRP, RacingSurfaceView.getString(R.string.TXT_DAILY_TASK_Win5Face2Face), 5);
            case "Win3Face2FaceRow":
                return new DailyTask(DailyTaskEnum.Win3Face2FaceRow, TYPE.Difficult, difcltRP, RacingSurfaceView.getString(R.string.TXT_DAILY_TASK_Win3Face2FaceRow), 3);
            case "Win10OnlineRacesWithoutNitro":
                return new DailyTask(DailyTaskEnum.Win10OnlineRacesWithoutNitro, TYPE.NORMAL, easyRP, RacingSurfaceView.getString(R.string.TXT_DAILY_TASK_Win10OnlineRracesWithoutNitro), 10);
            case "Win10DriversBattles":
                return new DailyTask(DailyTaskEnum.Win10DriversBattles, TYPE.Difficult, difcltRP, RacingSurfaceView.getString(R.string.TXT_DAILY_TASK_Win10DriversBattles), 10);
            case "OvertakeAtFinishLine":
                return new DailyTask(DailyTaskEnum.OvertakeAtFinishLine, TYPE.Difficult, difcltRP, RacingSurfaceView.getString(R.string.TXT_DAILY_TASK_OvertakeAtFinishLine), 1);
            case "Drive5miles":
                return new DailyTask(DailyTaskEnum.Drive5miles, TYPE.NORMAL, easyRP, RacingSurfaceView.getString(R.string.TXT_DAILY_TASK_Drive5miles), 5);
            case "DefeatOnlineby1sec":
                return new DailyTask(DailyTaskEnum.DefeatOnlineby1sec, TYPE.NORMAL, easyRP, RacingSurfaceView.getString(R.string.TXT_DAILY_TASK_DefeatOnlineby1sec), 1);
            case "DefeatOnlineby3sec":
                return new DailyTask(DailyTaskEnum.DefeatOnlineby3sec, TYPE.Difficult, difcltRP, RacingSurfaceView.getString(R.string.TXT_DAILY_TASK_DefeatOnlineby3sec), 1);
            case "Win3OnlineRacesLeadWholeTime":
                return new DailyTask(DailyTaskEnum.Win3OnlineRacesLeadWholeTime, TYPE.Difficult, difcltRP, RacingSurfaceView.getString(R.string.TXT_DAILY_TASK_Win3OnlineRacesLeadWholeTime), 3);
            case "Perform15secondsBurnout":
                return new DailyTask(DailyTaskEnum.Perform15secondsBurnout, TYPE.NORMAL, easyRP, RacingSurfaceView.getString(R.string.TXT_DAILY_TASK_Perform15secondsBurnout), 45);
            case "Beat5friends":
                return new DailyTask(DailyTaskEnum.Beat5friends, TYPE.NORMAL, easyRP, RacingSurfaceView.getString(R.string.TXT_DAILY_TASK_Beat5friends), 5);
            case "Win5BetRace":
                return new DailyTask(DailyTaskEnum.Win5BetRace, TYPE.NORMAL, easyRP, RacingSurfaceView.getString(R.string.TXT_DAILY_TASK_Win5BetRace), 5);
			default:
                return null;
        }
    }


    /**
     * Returns the tutor names in a fixed order: ten when the pro league and PvP are both enabled,
     * eight when both are disabled. Unlike the rotor lists, it takes no task list and filters
     * nothing out.
     */
    static public ArrayList<String> getTutorTasksID() {
        ArrayList<String> list = new ArrayList<>();

        // getTask returns null for any name without a matching case, so each string here must
        // match one exactly.
        list.add("WinFirstRace");
        list.add("StartPerfectRace");
        list.add("Install5Upgrades");
        list.add("UseNitro3times");
        list.add("RepaintCar");
        list.add("CompleteOnlyPerfectShifts");

        // Pro league and multiplayer tasks are left out when the matching feature flag is set.
        if (!PlatformConfigurator.isConfigurationFeature(PlatformConfigurator.ConfigurationFeature.DISABLE_PROLEAGUA))
            list.add("WinProLeague");
        if (!PlatformConfigurator.isConfigurationFeature(PlatformConfigurator.ConfigurationFeature.DISABLE_PVP))
            list.add("WinMultiplayer");

        list.add("UpgradeCarLevel2");
        list.add("BeatCareerBoss");

        return list;
    }

    /**
     * Returns NORMAL-tier names not already held by tasks. With every feature enabled there are
     * ten candidates. With pro league, PvP and friends all disabled, four remain:
     * Win10QuickEasyRaces, Win3RacePerfectShifts, Drive5miles and Perform15secondsBurnout.
     */
    static public ArrayList<String> getRotorNormalTasksID(ArrayList<DailyTask> tasks) {
        ArrayList<String> list = new ArrayList<>();


        list.add("Win10QuickEasyRaces");
        list.add("Win3RacePerfectShifts");

        if (!PlatformConfigurator.isConfigurationFeature(PlatformConfigurator.ConfigurationFeature.DISABLE_PROLEAGUA))
            list.add("Hittop3ProLeague");
        if (!PlatformConfigurator.isConfigurationFeature(PlatformConfigurator.ConfigurationFeature.DISABLE_PVP))
            list.add("Win5Face2Face");
        if (!PlatformConfigurator.isConfigurationFeature(PlatformConfigurator.ConfigurationFeature.DISABLE_PVP))
            list.add("Win10OnlineRacesWithoutNitro");

        list.add("Drive5miles");
        if (!PlatformConfigurator.isConfigurationFeature(PlatformConfigurator.ConfigurationFeature.DISABLE_PVP))
            list.add("DefeatOnlineby1sec");
        list.add("Perform15secondsBurnout");
        // Friends tasks depend on DISABLE_FRIENDS; the other optional names depend on DISABLE_PVP
        // or DISABLE_PROLEAGUA.
        if (!PlatformConfigurator.isConfigurationFeature(PlatformConfigurator.ConfigurationFeature.DISABLE_FRIENDS))
            list.add("Beat5friends");
        if (!PlatformConfigurator.isConfigurationFeature(PlatformConfigurator.ConfigurationFeature.DISABLE_PVP))
            list.add("Win5BetRace");

        // drop tasks that are already in the given list
        for (int i = 0; i < list.size(); i++) {
            // Matches against the enum name of each held task. For example, if tasks holds
            // Drive5miles, that entry is removed, and the i-- makes the next pass read the name
            // that slid into index i.
            String taskID = list.get(i);
            for (int j = 0; j < tasks.size(); j++) {
                if (taskID.equals(tasks.get(j).getID().name())) {
                    list.remove(i);
                    i--;
                }
            }
        }
        // An empty tasks list returns every enabled candidate unchanged.
        return list;
    }

    /**
     * Returns Difficult-tier names not already held by tasks. There are eight candidates with all
     * features enabled, and three (Win5QuickHardRaces, Win3QuickProRaces, OvertakeAtFinishLine)
     * when pro league and PvP are both disabled.
     */
    static public ArrayList<String> getRotorDifficultTasksID(ArrayList<DailyTask> tasks) {
        ArrayList<String> list = new ArrayList<>();


        list.add("Win5QuickHardRaces");
        list.add("Win3QuickProRaces");

        if (!PlatformConfigurator.isConfigurationFeature(PlatformConfigurator.ConfigurationFeature.DISABLE_PROLEAGUA))
            list.add("Hittop1ProLeague");
        if (!PlatformConfigurator.isConfigurationFeature(PlatformConfigurator.ConfigurationFeature.DISABLE_PVP))
            list.add("Win3Face2FaceRow");
        if (!PlatformConfigurator.isConfigurationFeature(PlatformConfigurator.ConfigurationFeature.DISABLE_PVP))
            list.add("Win10DriversBattles");

        list.add("OvertakeAtFinishLine");
        if (!PlatformConfigurator.isConfigurationFeature(PlatformConfigurator.ConfigurationFeature.DISABLE_PVP))
            list.add("DefeatOnlineby3sec");
        if (!PlatformConfigurator.isConfigurationFeature(PlatformConfigurator.ConfigurationFeature.DISABLE_PVP))
            list.add("Win3OnlineRacesLeadWholeTime");

        // drop tasks that are already in the given list
        for (int i = 0; i < list.size(); i++) {
            // This is the same removal pass as in the normal list; a held task from another tier
            // matches no name here and removes nothing.
            String taskID = list.get(i);
            for (int j = 0; j < tasks.size(); j++) {
                if (taskID.equals(tasks.get(j).getID().name())) {
                    list.remove(i);
                    i--;
                }
            }
        }
        return list;
    }
}
