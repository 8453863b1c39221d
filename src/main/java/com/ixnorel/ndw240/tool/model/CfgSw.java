package com.ixnorel.ndw240.tool.model;

import com.ixnorel.lib.common.IxnorelTypes;
import com.ixnorel.lib.common.model.Brand;

import java.util.prefs.Preferences;

/**
 * Store software configuration that is applied at startup under the form of a
 * command line argument.
 *
 */
public class CfgSw {

  /** Is development mode. */
  private static boolean sIsDevelopperMode = false;
  /** Is check for update (software update is checked). Default value is true. */
  private static boolean sIsCheckForUpdate = true;
  /**
   * Run on OS startup. Default value is false.
   */
  private static boolean sIsRunOnStartup = false;
  /** Is inhibited check for update. Default value is false. */
  private static boolean sIsInhibitCheckForUpdate = false;
  /** Start app in tray. Default value is false. */
  private static boolean sIsStartInTray = false;
  /** Inhibit shutdown. Default value is false. */
  private static boolean sIsInhibitShutdown = false;
  /** Enable print screen. Default value is false. */
  private static boolean sIsEnablePrintScreen = false;
  /** Task before shutdown timeout. Default number is 5. */
  private static int sTaskBeforeShutdownTimeout = 5;
  /** Task to execute before shutdown. */
  private static String sTaskBeforeShutdown = "";
  /** Selected brand. */
  private static Brand sBrand = Brand.IXNOREL;

  /** Software configuration preferences. */
  private static Preferences sPrefs;

  /**
   * Parse command line argument and configure the software.
   *
   * @param args
   *          Command line argument sent to the class from the OS command
   *          invocation.
   */
  public static void init(String[] args) {
    for (String strArg : args) {
      if (strArg.compareToIgnoreCase("developperMode") == 0) {
        setIsDevelopperMode(true);
      }
      if (strArg.compareToIgnoreCase("brandNone") == 0) {
        sBrand = Brand.NONE;
      }
      if (strArg.compareToIgnoreCase("brandIxnorel") == 0) {
        sBrand = Brand.IXNOREL;
      }
      if (strArg.compareToIgnoreCase("brandLutze") == 0) {
        sBrand = Brand.LUTZE;
      }
      if (strArg.compareToIgnoreCase("inhibitCheckForUpdates") == 0) {
        setIsInhibitCheckForUpdate(true);
      }
      if (strArg.compareToIgnoreCase("enablePrintScreen") == 0) {
        setEnablePrintScreen(true);
      }
    }
    IxnorelTypes.setBrand(sBrand);
    //Initialize preferences
    try {
      sPrefs = Preferences.userRoot()
          .node((CfgSw.class.getName() + "." + sBrand).toLowerCase());
      //Read preferences and store in this class
      sIsCheckForUpdate = sPrefs.getBoolean("is_check_for_update", true);
      sIsRunOnStartup = sPrefs.getBoolean("is_run_on_startup", false);
      sIsStartInTray = sPrefs.getBoolean("is_start_in_tray", false);
      sIsInhibitShutdown = sPrefs.getBoolean("is_inhibit_shutdown", false);
      sTaskBeforeShutdownTimeout = sPrefs.getInt("task_before_shutdown_timeout",
          5);
      sTaskBeforeShutdown = sPrefs.get("is_run_task_before_shutdown", "");
    } catch (Exception e) {
      //No usable preferences
    }
  }

  /**
   * Get configuration preferences.
   *
   * @return Configuration preferences.
   */
  public static Preferences getPreferences() {
    return sPrefs;
  }

  /**
   * Is in development mode.
   *
   * @return true if is in development mode, false otherwise.
   */
  public static boolean isDevelopperMode() {
    return sIsDevelopperMode;
  }

  /**
   * Set if the app is in developper mode.
   *
   * @param isDevelopperMode
   *          Is developper mode.
   */
  public static void setIsDevelopperMode(boolean isDevelopperMode) {
    sIsDevelopperMode = isDevelopperMode;
  }

  /**
   * Is check for update.
   *
   * @return return The value of isCheckUpdate.
   */
  public static boolean isCheckForUpdate() {
    return sIsCheckForUpdate;
  }

  /**
   * Set check for update.
   *
   * @param isCheckUpdate
   *          The value to set to isCheckUpdate.
   */
  static public void setIsCheckForUpdate(boolean isCheckUpdate) {
    if (sIsCheckForUpdate != isCheckUpdate) {
      sIsCheckForUpdate = isCheckUpdate;
      sPrefs.putBoolean("is_check_for_update", isCheckUpdate);
    }
  }

  /**
   * Is run on OS startup.
   *
   * @return return The value of isRunOnStartup.
   */
  public static boolean isRunOnStartup() {
    return sIsRunOnStartup;
  }

  /**
   * Set on OS startup .
   *
   * @param isRunOnStartup
   *          The value to set to isRunOnStartup.
   */
  public static void setIsRunOnStartup(boolean isRunOnStartup) {
    if (sIsRunOnStartup != isRunOnStartup) {
      sIsRunOnStartup = isRunOnStartup;
      sPrefs.putBoolean("is_run_on_startup", isRunOnStartup);
    }
  }

  /**
   * Is check for update inhibited.
   *
   * @return true, if is checkForUpdateInhibited
   */
  public static boolean isInhibitCheckForUpdate() {
    return sIsInhibitCheckForUpdate;
  }

  /**
   * Sets the checkForUpdateInhibited.
   *
   * @param isInhibitCheckUpdate
   *          The value to set to checkForUpdateInhibited.
   */
  static public void setIsInhibitCheckForUpdate(boolean isInhibitCheckUpdate) {
    sIsInhibitCheckForUpdate = isInhibitCheckUpdate;
  }

  /**
   * Is start the app in tray.
   *
   * @return return The value of isStartInTray.
   */
  public static boolean isStartInTray() {
    return sIsStartInTray;
  }

  /**
   * Set start the app in tray.
   *
   * @param isStartInTray
   *          The value to set to isStartInTray.
   */
  public static void setIsStartInTray(boolean isStartInTray) {
    if (sIsStartInTray != isStartInTray) {
      sIsStartInTray = isStartInTray;
      sPrefs.putBoolean("is_start_in_tray", isStartInTray);
    }
  }

  /**
   * Is inhibit shutdown.
   *
   * @return return The value of isInhibitShutdown.
   */
  public static boolean isInhibitShutdown() {
    return sIsInhibitShutdown;
  }

  /**
   * Set inhibit shutdown.
   *
   * @param isInhibitShutdown
   *          The value to set to isInhibitShutdown.
   */
  public static void setIsInhibitShutdown(boolean isInhibitShutdown) {
    if (sIsInhibitShutdown != isInhibitShutdown) {
      sIsInhibitShutdown = isInhibitShutdown;
      sPrefs.putBoolean("is_inhibit_shutdown", isInhibitShutdown);
    }
  }

  /**
   * Is PrintScreen feature enabled.
   *
   * @return true if enabled, false otherwise.
   */
  public static boolean isEnablePrintScreen() {
    return sIsEnablePrintScreen;
  }

  /**
   * Set if PrintScreen feature is enabled.
   *
   * @param enablePrintScreen
   *          enablePrintScreen The value of enablePrintScreen.
   */
  public static void setEnablePrintScreen(boolean enablePrintScreen) {
    CfgSw.sIsEnablePrintScreen = enablePrintScreen;
  }

  /**
   * Get task before shutdown timeout.
   *
   * @return Return The value of taskBeforeShutdownTimeout.
   */
  public static int getTaskBeforeShutdownTimeout() {
    return sTaskBeforeShutdownTimeout;
  }

  /**
   * Set task before shutdown timeout.
   *
   * @param taskBeforeShutdownTimeout
   *          The value to set to taskBeforeShutdownTimeout.
   */
  public static void setTaskBeforeShutdownTimeout(
      int taskBeforeShutdownTimeout) {
    if (sTaskBeforeShutdownTimeout != taskBeforeShutdownTimeout) {
      sTaskBeforeShutdownTimeout = taskBeforeShutdownTimeout;
      if (sPrefs != null) {
        sPrefs.putInt("task_before_shutdown_timeout", taskBeforeShutdownTimeout);
      }
    }
  }

  /**
   * Get task to execute before shutdown.
   *
   * @return Return the taskBeforeShutdown.
   */
  public static String getTaskBeforeShutdown() {
    return sTaskBeforeShutdown;
  }

  /**
   * Set task to execute before shutdown.
   *
   * @param taskBeforeShutdown
   *          The taskBeforeShutdown to set.
   */
  public static void setTaskBeforeShutdown(String taskBeforeShutdown) {
    if (sTaskBeforeShutdown.compareTo(taskBeforeShutdown) != 0) {
      sTaskBeforeShutdown = taskBeforeShutdown;
      sPrefs.put("is_run_task_before_shutdown", taskBeforeShutdown);
    }
  }

  /**
   * Get brand.
   *
   * @return The brand.
   */
  public static Brand getBrand() {
    return sBrand;
  }

  /**
   * Get the product name.
   *
   * @return The product name.
   */
  public static String getProductName() {
    switch (sBrand) {
    case NONE:
      return "DC240";
    case IXNOREL:
      return "NDW240";
    case LUTZE:
      return "CNDW240";
    default:
      return "NDW240";
    }
  }
}
