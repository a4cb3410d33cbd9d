/*
 * Static helpers used across the app. They restart the process, hash strings, format durations and
 * numeric tuples, parse and join comma-separated doubles, read assets, and manage text files in a
 * BetterGuide folder on external storage. deleteTextFile, getTextFile and dumpTextToFile all use
 * that folder and add a .txt suffix, so a name written by one is found by the others. Many helpers
 * catch their own exceptions and report failure through a null, false or empty result, but roundTo
 * and readAsset throw to the caller.
 */
package com.briririx.betterguide.helpers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Some utility methods that universally useful
 */
public class Utils {

  private static final String TAG = Utils.class.getSimpleName();

  public static File dumpFile = null;

  /**
   * Schedules the app's launch activity to start again shortly and then ends the current process.
   * If the context, package manager or launch intent is missing, it only logs and the process
   * keeps running. Any exception is logged and swallowed.
   */
  public static void restartApplication(Context context) {
    try {
      if (context != null) {
        PackageManager pm = context.getPackageManager();
        if (pm != null) {
          Intent mStartActivity = pm.getLaunchIntentForPackage(context.getPackageName());
          if (mStartActivity != null) {
            mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Fixed request code. With FLAG_CANCEL_CURRENT, a pending intent already held under
            // the same code and intent is cancelled and replaced, so repeated calls leave one
            // scheduled launch.
            int mPendingIntentId = 223344;
            PendingIntent mPendingIntent = PendingIntent.getActivity(context, mPendingIntentId, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // The alarm must be registered before System.exit below, because nothing in this
            // process runs after it. RTC fires 100 ms of wall-clock time from now and does not
            // wake a sleeping device.
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
            System.exit(0);
          } else {
            Log.e(TAG, "Was not able to restart application, mStartActivity null");
          }
        } else {
          Log.e(TAG, "Was not able to restart application, PM null");
        }
      } else {
        Log.e(TAG, "Was not able to restart application, Context null");
      }
    } catch (Exception ex) {
      Log.e(TAG, "Was not able to restart application");
    }
  }

  /**
   * Returns the SHA-1 digest of the string's bytes, in the platform default charset, as 40
   * lowercase hex characters. Null input gives an empty string, and if the algorithm is
   * unavailable the result is null.
   */
  public static String sha1Hex(String toHash) {
    String hash = null;
    if (toHash == null) {
      return "";
    }
    try {
      MessageDigest digest = MessageDigest.getInstance("SHA1");
      digest.update(toHash.getBytes());
      byte[] bytes = digest.digest();

      StringBuilder sb = new StringBuilder();
      for (byte b : bytes) {
        // Masking with 0xFF turns a negative byte such as -1 into 255, which gives "ff". A value
        // below 16, such as 10, gives "a" and is padded to "0a", so every byte takes exactly two
        // characters.
        String hex = Integer.toHexString(b & 0xFF);
        while (hex.length() < 2) {
          hex = "0" + hex;
        }
        sb.append(hex);
      }
      hash = sb.toString();

    } catch (NoSuchAlgorithmException ex) {
      ex.printStackTrace();
    }

    return hash;
  }

  /**
   * Picks one of two fixed drawable resource ids depending on whether the device runs Lollipop or
   * later. getSecondaryIconRes below makes the same choice between another pair.
   */
  public static int getPrimaryIconRes() {
    int primaryIconRes = 2130837743;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      primaryIconRes = 2130837744;
    }
    return primaryIconRes;
  }

  public static int getSecondaryIconRes() {
    int secondaryIconRes = 2130837733;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      secondaryIconRes = 2130837734;
    }
    return secondaryIconRes;
  }

  /**
   * Formats milliseconds as mm:ss, or as hh:mm:ss once the duration reaches an hour, with each
   * field zero-padded to two digits. Negative input is clamped to 0 and gives "00:00". For
   * example, 3723000 ms is 1 h 2 min 3 s, giving "01:02:03", and 65000 ms gives "01:05".
   */
  public static String formatDuration(final long millis) {
    long duration = millis;
    if (duration < 0) {
      duration = 0;
    }
    long seconds = duration / 1000 % 60;
    long minutes = duration / (60 * 1000) % 60;
    // Hours are not reduced modulo 24, so 100 hours or more prints with three or more digits.
    long hours = duration / (60 * 60 * 1000);

    StringBuilder time = new StringBuilder();
    if (hours > 0) {
      String hoursStr = (hours == 0 ? "00" : (hours < 10 ? "0" + hours : String.valueOf(hours)));
      time.append(hoursStr).append(":");
    }

    String minutesStr = (minutes == 0 ? "00" : (minutes < 10 ? "0" + minutes : String.valueOf(minutes)));

    String secondsStr = (seconds == 0 ? "00" : (seconds < 10 ? "0" + seconds : String.valueOf(seconds)));

    time.append(minutesStr).append(":").append(secondsStr);
    return time.toString();
  }

  /**
   * Deletes <filename>.txt from the BetterGuide folder and returns whether it was removed. False
   * also covers a missing file or any exception, which is reported to Crashlytics.
   */
  public static boolean deleteTextFile(String filename) {
    boolean deleted = false;
    try {
      String directoryPath = Environment.getExternalStorageDirectory() + File.separator + "BetterGuide" + File.separator;
      File file = new File(directoryPath, filename + ".txt");
      deleted = file.delete();

    } catch (Exception ex) {
      // Log the exception to the crashlytics
      Crashlytics.logException(ex);
    }
    return deleted;
  }

  /**
   * Builds the File for <filename>.txt in the same folder without checking or creating it. Null is
   * returned only if building the path throws.
   */
  public static File getTextFile(String filename) {
    File file = null;
    try {
      String directoryPath = Environment.getExternalStorageDirectory() + File.separator + "BetterGuide" + File.separator;
      file = new File(directoryPath, filename + ".txt");

    } catch (Exception ex) {
      // Log the exception to the crashlytics
      Crashlytics.logException(ex);
    }
    return file;
  }

  /**
   * Writes the text to a new <filename>.txt, creating the folder first when needed. Returns null
   * when the folder cannot be made. Otherwise it returns the File even when nothing was written:
   * if the file already exists, createNewFile returns false and the old content stays.
   */
  public static File dumpTextToFile(String logs, String filename) {

    File file = null;

    String directoryPath = Environment.getExternalStorageDirectory() + File.separator + "BetterGuide" + File.separator;
    LogHelper.debug(TAG, "Dumping " + filename + " At : " + directoryPath);

    File dirFile = new File(directoryPath);

    if (!dirFile.exists()) {
      if (!dirFile.mkdirs()) {
        LogHelper.error(TAG, "Error: Failed to Create LogHelper Directory");
        // Without the folder no file can be created, so nothing is written.
        return file;
      } else {
        LogHelper.info(TAG, "LogHelper Directory Created Trying to Dump Logs");
      }
    } else {
      LogHelper.info(TAG, "LogHelper Directory Exist Trying to Dump Logs");
    }

    try {
      file = new File(directoryPath, filename + ".txt");

      if (file.createNewFile()) {
        FileOutputStream fileoutputstream = new FileOutputStream(file);
        OutputStreamWriter outputstreamwriter = new OutputStreamWriter(fileoutputstream);
        outputstreamwriter.append(logs);
        // Closing the writer pushes its buffered text, encoded in the platform default charset,
        // into the file stream.
        outputstreamwriter.close();
        fileoutputstream.flush();
        fileoutputstream.close();
      } else {
        LogHelper.error(TAG, "Error: Failed to Create LogHelper File");
      }
    } catch (IOException e) {
      LogHelper.error("Exception", "Error: File write failed: " + e.toString());
      e.fillInStackTrace();
    }
    return file;
  }

  /**
   * Shuffles the array in place so that every ordering can result; an empty array is left
   * unchanged.
   */
  public static void shuffle(String[] data) {
    // swap each element at index i
    // with a randomly chosen element in [i, N)
    int N = data.length;
    Random rand = new Random();
    rand.nextInt();
    for (int i = 0; i < N; i++) {
      // For N = 4 and i = 2, nextInt(2) yields 0 or 1, so position 2 swaps with itself or with
      // position 3. Positions before i are already final.
      swap(data, i, i + rand.nextInt(N - i));
    }
  }

  private static void swap(String[] a, int i, int j) {
    String swap = a[i];
    a[i] = a[j];
    a[j] = swap;
  }

  /**
   * Reads a whole asset into a String using the platform default charset; any IOException from
   * opening or reading reaches the caller.
   */
  public static String readAsset(String path, Context context)
      throws IOException {
    InputStream input = context.getAssets().open(path);
    // The buffer is sized from available(), the byte count the stream reports as readable without
    // blocking, and is filled by a single read call.
    int size = input.available();
    byte[] buffer = new byte[size];

    input.read(buffer);
    input.close();

    return new String(buffer);
  }

  /**
   * Parses comma-separated numbers, so "1.5,2,-3" gives {1.5, 2.0, -3.0}. One bad entry, a null
   * line or an empty line makes the whole result null, because an empty line splits into one empty
   * string, which does not parse.
   */
  public static double[] parseDoubleArray(String line) {
    double[] localValues;
    try {
      String[] stringValues = line.split(",");
      localValues = new double[stringValues.length];
      for (int i = 0; i < stringValues.length; i++) {
        localValues[i] = Double.parseDouble(stringValues[i]);
      }
    } catch (Exception ex) {
      // Log the exception to the crashlytics
      Crashlytics.logException(ex);
      localValues = null;
    }
    return localValues;
  }

  /**
   * Same parsing and failure rules as parseDoubleArray, but returns a List of boxed values.
   */
  public static List<Double> parseDoubleList(String line) {
    List<Double> localValues;
    try {
      String[] stringValues = line.split(",");
      localValues = new ArrayList<>();
      for (int i = 0; i < stringValues.length; i++) {
        localValues.add(Double.parseDouble(stringValues[i]));
      }
    } catch (Exception ex) {
      // Log the exception to the crashlytics
      Crashlytics.logException(ex);
      localValues = null;
    }
    return localValues;
  }

  /**
   * Reads the first seven comma-separated values, truncates each toward zero and wraps them as
   * "(a,b,c,d,e,f,g)". For example, "1.9,2,3,4,5,6,-7.8" gives "(1,2,3,4,5,6,-7)". Values after
   * the seventh are ignored; fewer than seven values, or any bad value, returns null.
   */
  public static String formatHz(String toTupleString) {
    String tuple;
    try {
      String[] stringValues = toTupleString.split(",");

      tuple = "(";
      for (int i = 0; i < 7; i++) {
        // Only the seventh value is written without a trailing comma.
        if (i == 6) {
          tuple = tuple.concat(String.valueOf((int) Double.parseDouble(stringValues[i])));
        } else {
          tuple = tuple.concat(String.valueOf((int) Double.parseDouble(stringValues[i])) + (","));
        }
      }
      tuple = tuple.concat(")");
    } catch (Exception ex) {
      // Log the exception to the crashlytics
      Crashlytics.logException(ex);
      tuple = null;
    }
    return tuple;
  }

  /**
   * Joins values with commas in Double.toString form, so {1.0, 2.5} gives "1.0,2.5"; an empty
   * array gives "".
   */
  public static String joinDoubles(double[] values) {
    String stringValue = "";
    StringBuilder strValues = new StringBuilder();
    if (values.length > 0) {
      for (double value : values) {
        strValues.append(value).append(",");
      }
      // Drops the comma added after the last value.
      strValues.deleteCharAt(strValues.length() - 1);
      stringValue = strValues.toString();
    }
    return stringValue;
  }

  /**
   * Rounds to the given number of decimal places, with halves going up; for example, roundTo(1.25,
   * 1) gives 1.3. A negative place count throws IllegalArgumentException.
   */
  public static double roundTo(double value, int places) {
    if (places < 0) throw new IllegalArgumentException();

    // new BigDecimal(double) keeps the exact binary value. A decimal such as 2.675 is stored
    // slightly below its written form, so it rounds to 2.67 at two places.
    BigDecimal bd = new BigDecimal(value);
    bd = bd.setScale(places, RoundingMode.HALF_UP);
    return bd.doubleValue();
  }

  /**
   * Reports whether the app with the fixed package name below holds the given permission among
   * those it requests. Returns false when that app is not installed, requests no permissions, or
   * any lookup fails; the exception is reported to Crashlytics.
   */
  public static boolean isPermissionGrantedToSearchApp(Context context, String permission) {
    boolean isGranted = false;
    try {
      PackageInfo info = context.getPackageManager().getPackageInfo("com.google.android.googlequicksearchbox", PackageManager.GET_PERMISSIONS);
      for (int i = 0; i < info.requestedPermissions.length; i++)
        if ((info.requestedPermissionsFlags[i] & PackageInfo.REQUESTED_PERMISSION_GRANTED) != 0)
          if (info.requestedPermissions[i].equals(permission)) {
            isGranted = true;
            break;
          }
    } catch (Exception ex) {
      // Log the exception to the crashlytics
      Crashlytics.logException(ex);
    }
    return isGranted;
  }

  /**
   * Walks a view tree, recycling each background bitmap and clearing the drawable's callback. For
   * a ViewGroup without a background, the children are handled depth-first and then removed. Any
   * exception, including one from a background that is not a BitmapDrawable, is printed and stops
   * work on that view only; its siblings are still visited.
   */
  public static void recycleViewTree(View v) {
    try {
      if (v != null && v.getBackground() != null) {
        ((BitmapDrawable) v.getBackground()).getBitmap().recycle();
        v.getBackground().setCallback(null);
        // a view whose background was recycled is not walked further
        v = null;
      }
      // Children are handled before removeAllViews, so each one is still reachable through
      // getChildAt during the loop.
      if (v instanceof ViewGroup) {
        for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
          recycleViewTree(((ViewGroup) v).getChildAt(i));
        }
        ((ViewGroup) v).removeAllViews();
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Returns true when any network reported by the connectivity service is in the CONNECTED state.
   * A missing service or an empty network list gives false.
   */
  public static boolean isNetworkConnected(Context context) {
    boolean connected = false;
    ConnectivityManager cm =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

    if (cm != null) {
      NetworkInfo[] info = cm.getAllNetworkInfo();

      if (info != null) {
        for (int i = 0; i < info.length; i++) {
          if (info[i].getState() == NetworkInfo.State.CONNECTED) {
            connected = true;
            break;
          }
        }
      }
    }
    return connected;
  }
}
