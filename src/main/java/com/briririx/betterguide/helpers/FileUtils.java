/*
 * Maps a journey, a phase title and an optional deep length to audio file names, and finds those
 * files on device storage. getCoilFileName and getWavFileName build the same cleaned-up base name,
 * ending in .coil or .wav. getCloudUrl puts a cloud storage path in front of the coil name.
 * findCoilFile and getCoilFile resolve names under a BetterGuide folder on external storage, and
 * findWavFile under a fixed shared mount folder. The folder getters create their folder when
 * needed and only log if that fails. deleteCachedAudio empties the app's audio cache folder on a
 * background job.
 */
package com.briririx.betterguide.helpers;

import android.os.Environment;

import com.briririx.betterguide.MyApplication;
import com.briririx.betterguide.manager.BetterConstants.deepLength;
import com.briririx.betterguide.models.Journey;
import com.arasthel.asyncjob.AsyncJob;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class FileUtils
{
    /**
     * The class's full name, used as the log tag.
     */
    private static final String TAG = FileUtils.class.getName();

    /**
     * The object name equals the local coil file name for the same arguments, so both sides use
     * one naming rule.
     */
    public static String getCloudUrl(Journey journey, String phaseTitle, deepLength length)
    {
        return "gs://storage-bucket.example/encrypted/" + getCoilFileName(journey, phaseTitle, length);
    }

    /**
     * Builds journey id + "_" + title, plus "_" + the enum name when length is non-null. It then
     * removes every character except letters, digits, underscore and space, lowercases, turns
     * spaces into underscores, and collapses "___" then "__". Runs of two to four underscores end
     * up as one. Example: id "CLEANSE", title "Deep Rest", mediumDeep gives
     * "cleanse_deep_rest_mediumdeep.coil"; title "Custom tune-up" loses its hyphen and gives
     * "..._custom_tuneup".
     */
    public static String getCoilFileName(Journey journey, String phaseTitle, deepLength length)
    {
        String fileName = "";
        if(length == null)
        {
            fileName = journey.getJourneyId() + "_" + phaseTitle;
        }
        else
        {
            fileName = journey.getJourneyId() + "_" + phaseTitle + "_" + length.name();
        }
        return  fileName.replaceAll("[^A-Za-z0-9_ ]", "").toLowerCase().replaceAll(" ", "_").toLowerCase().replaceAll("___", "_").toLowerCase().replaceAll("__", "_").toLowerCase() + ".coil";
    }


    /**
     * Same naming rule as getCoilFileName, but with a .wav extension.
     */
    public static String getWavFileName(Journey journey, String phaseTitle, deepLength length)
    {
        String fileName = "";
        if(length == null)
        {
            fileName = journey.getJourneyId() + "_" + phaseTitle;
        }
        else
        {
            fileName = journey.getJourneyId() + "_" + phaseTitle + "_" + length.name();
        }
        return  fileName.replaceAll("[^A-Za-z0-9_ ]", "").toLowerCase().replaceAll(" ", "_").toLowerCase().replaceAll("___", "_").toLowerCase().replaceAll("__", "_").toLowerCase() + ".wav";
    }

    /**
     * Returns at once; the deletion runs later on a background job. If the audio cache folder is
     * missing, listFiles gives null and nothing happens. Delete results are ignored, and
     * File.delete does not remove a non-empty subfolder.
     */
    public static void deleteCachedAudio()
    {
        AsyncJob.doInBackground(() -> {
            String cacheFolder = MyApplication.getInstance().getCacheDir() + File.separator + "audio" + File.separator;
            File folder = new File(cacheFolder);
            File[] files = folder.listFiles();
            if(files != null)
            {
                ArrayList<File> filesList = new ArrayList<>();
                filesList.addAll(Arrays.asList(files));
                for(File cache : filesList)
                {
                    cache.delete();
                }
            }
        });
    }

    /**
     * True only when the file existed and was removed; an absent file gives false.
     */
    public static boolean deleteIfExists (final File file)
    {
        return (file.exists () && file.delete ());
    }

    /**
     * Builds the external storage root plus "BetterGuide" and a trailing separator. The path is
     * returned even if creating the folder failed; the failure is only logged.
     */
    public static String getTracksDirectory()
    {
        String root = Environment.getExternalStorageDirectory() + File.separator + "BetterGuide" + File.separator;
        File root_dir = new File(root);
        if (!root_dir.exists())
        {
            if (root_dir.mkdirs())
            {
                LogHelper.info(TAG, "Tracks directory created");
            }
            else
            {
                LogHelper.error(TAG, "Error: Failed to create tracks directory");
            }
        }
        return root;
    }


    /**
     * A fixed absolute path under /mnt/shared, created on demand the same way as the tracks
     * folder.
     */
    public static String getGenymotionDirectory()
    {
        String root = File.separator + "mnt" + File.separator + "shared" + File.separator + "Genymotion" + File.separator + "Latest" + File.separator;
        File root_dir = new File(root);
        if (!root_dir.exists())
        {
            if (root_dir.mkdirs())
            {
                LogHelper.info(TAG, "BetterGuide Directory Created");
            }
            else
            {
                LogHelper.error(TAG, "Error: Failed to Create BetterGuide Directory");
            }
        }
        return root;
    }

    /**
     * Returns null if the folder cannot be made, if the file is missing, or if it is 100 bytes or
     * smaller. Otherwise it returns the file in the tracks folder.
     */
    public static File findCoilFile(Journey journey, String phaseTitle, deepLength length)
    {
        final String dir_path = getTracksDirectory();
        File root_dir = new File(dir_path);
        if (!root_dir.exists())
        {
            if (root_dir.mkdirs())
            {
                LogHelper.info(TAG, "BetterGuide Directory Created");
            }
            else
            {
                LogHelper.error(TAG, "Error: Failed to Create BetterGuide Directory");
                return null;
            }
        }

        String fileName = "";
        // Only the exact title "Custom tune-up" resolves to the .wav name. A title such as
        // "Step_Custom tune-up" still gets the .coil name.
        if(phaseTitle.equals("Custom tune-up"))
        {
            fileName = getWavFileName(journey, phaseTitle, length);
        }
        else
        {
            fileName = getCoilFileName(journey, phaseTitle, length);
        }

        File filePath = new File(dir_path, fileName);
        // File.length gives 0 for a missing file. Any file of 100 bytes or less is treated the
        // same as no file.
        if(filePath.exists() && filePath.length() > 100)
        {
            return filePath;
        }
        else
        {
            return  null;
        }
    }

    /**
     * Unlike findCoilFile, returns the path whether or not the file exists, and always with the
     * .coil name. It is null only when the folder cannot be created.
     */
    public static File getCoilFile(Journey journey, String phaseTitle, deepLength length)
    {
        File filePath = null;
        final String dir_path = getTracksDirectory();
        File root_dir = new File(dir_path);
        if (!root_dir.exists())
        {
            if (root_dir.mkdirs())
            {
                LogHelper.info(TAG, "BetterGuide Directory Created");
            }
            else
            {
                LogHelper.error(TAG, "Error: Failed to Create BetterGuide Directory");
                return null;
            }
        }

        String fileName = getCoilFileName(journey, phaseTitle, length);

        filePath = new File(dir_path, fileName);

        return filePath;
    }

    /**
     * Looks in the shared mount folder, not the tracks folder, and accepts any non-empty file.
     */
    public static File findWavFile(Journey journey, String phaseTitle, deepLength length)
    {
        File filePath = null;

        final String dir_path = getGenymotionDirectory();
        File root_dir = new File(dir_path);
        if (!root_dir.exists())
        {
            if (root_dir.mkdirs())
            {
                LogHelper.info(TAG, "BetterGuide Directory Created");
            }
            else
            {
                LogHelper.error(TAG, "Error: Failed to Create BetterGuide Directory");
                return null;
            }
        }

        String fileName = getWavFileName(journey, phaseTitle, length);

        filePath = new File(dir_path, fileName);

        if(filePath.exists() && filePath.length() > 0)
        {
            return filePath;
        }
        else
        {
            return  null;
        }
    }
}
