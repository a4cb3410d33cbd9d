/*
 * Works out which audio tracks of journeys need downloading. findMissingTracks and
 * hasMissingTracks ask FileUtils.findCoilFile whether each expected file is on storage.
 * buildTrackList lists every track a journey should have without touching the disk. CLEANSE
 * journeys are handled apart: their voice-analysis phases have two tracks, one per deep length,
 * and their "Custom tune-up" phases are left out. Phases inside steps are named by step name plus
 * "_" plus phase name.
 */
package com.briririx.betterguide.helpers;

import com.briririx.betterguide.manager.BetterConstants;
import com.briririx.betterguide.manager.JourneyManager;
import com.briririx.betterguide.models.Journey;
import com.briririx.betterguide.models.JourneyPhase;
import com.briririx.betterguide.models.JourneyStep;
import com.briririx.betterguide.models.TrackData;

import java.io.File;
import java.util.ArrayList;

public class DownloadHelper
{

    /**
     * Looks only at the journey's top-level phases, not step phases, and passes a null length, so
     * file names carry no deep-length suffix. The result is empty when every phase file is found.
     */
    public static ArrayList<TrackData> findMissingTracks(ArrayList<Journey> journeys)
    {
        ArrayList<TrackData> tracks = new ArrayList<>();
        for(Journey journey : journeys)
        {
            for(int x = 0; x < journey.getPhases().size(); x++)
            {
                JourneyPhase phase = journey.getPhases().get(x);
                // findCoilFile returns null when the file is absent, when it is 100 bytes or
                // smaller, or when the tracks folder cannot be created. Each of these cases adds
                // the phase to the result.
                File track = FileUtils.findCoilFile(journey, phase.getPhaseName(), null);
                if(track == null)
                {
                    tracks.add(new TrackData(journey, phase, null));
                }
                else if(track.length() < 100)
                {
                    track.delete();
                    tracks.add(new TrackData(journey, phase, null));
                }
            }
        }

        return tracks;
    }

    /**
     * Returns true if any expected file is absent. The loops set the flag and keep going rather
     * than stopping at the first gap. Which files are expected depends on the journey: CLEANSE,
     * journeys with steps, or the rest.
     */
    public static boolean hasMissingTracks(Journey journey)
    {
        boolean hasMissing = false;
        // The id is compared with the CLEANSE enum's name, the same text that buildTrackList
        // matches as the literal "CLEANSE".
        if(journey.getJourneyId().equals(BetterConstants.journeys.CLEANSE.name()))
        {
            for(JourneyPhase phase : journey.getPhases())
            {
                String phaseName = phase.getPhaseName();
                // A voice-analysis phase counts as present only if both its mediumDeep and
                // longDeep files exist; either one missing sets the flag.
                if(phase.isVoiceAnalysis())
                {
                    if(FileUtils.findCoilFile(journey, phaseName, BetterConstants.deepLength.mediumDeep) == null) { hasMissing = true; }
                    if(FileUtils.findCoilFile(journey, phaseName, BetterConstants.deepLength.longDeep) == null) { hasMissing = true; }
                }
                else if(!phase.getPhaseName().equals("Custom tune-up"))
                {
                    // Phases named exactly "Custom tune-up" are not checked at all in a CLEANSE
                    // journey.
                    if (FileUtils.findCoilFile(journey, phaseName, null) == null)
                    {
                        hasMissing = true;
                    }
                }
            }
        }
        else if(journey.getSteps().size() > 0)
        {
            // For journeys with steps, only step phases are checked, under the title step name +
            // "_" + phase name; the journey's own phases are ignored in this branch.
            hasMissing = false;
            for(JourneyStep step : journey.getSteps())
            {
                for(JourneyPhase phase : step.getPhases())
                {
                    if (FileUtils.findCoilFile(journey, step.getStepName() + "_" + phase.getPhaseName(), null) == null)
                    {
                        hasMissing = true;
                    }
                }
            }
        }
        else
        {
            // Any other journey needs one file per top-level phase, with no length suffix.
            for(JourneyPhase phase : journey.getPhases())
            {
                if (FileUtils.findCoilFile(journey, phase.getPhaseName(), null) == null)
                {
                    hasMissing = true;
                }
            }
        }
        return hasMissing;
    }


    /**
     * Builds the full download list from the journeys alone. Each journey contributes its
     * top-level phases first, in order, then every phase of every step. Nothing on storage is
     * read.
     */
    public static ArrayList<TrackData> buildTrackList(ArrayList<Journey> journeys)
    {
        ArrayList<TrackData> tracks = new ArrayList<>();
        for(Journey journey : journeys)
        {
            for(int x = 0; x < journey.getPhases().size(); x++)
            {
                TrackData trackData = null;
                JourneyPhase phase = journey.getPhases().get(x);
                // state picks how the phase is added: 0 adds trackData, 1 adds the two deep-length
                // entries, and 2 adds a newly built TrackData.
                int state = 0;
                TrackData mediumDeepData = null, longDeepData = null;
                switch(journey.getJourneyId())
                {
                    case "CLEANSE":
                        if(phase.isVoiceAnalysis())
                        {
                            state = 1;
                            // The two deep-length entries for a voice-analysis phase come from
                            // JourneyManager rather than being built here. Medium comes first,
                            // then long.
                            mediumDeepData = JourneyManager.getInstance().getTrackData(journey, null, phase, BetterConstants.deepLength.mediumDeep);
                            longDeepData = JourneyManager.getInstance().getTrackData(journey, null, phase, BetterConstants.deepLength.longDeep);
                        }
                        else if(!phase.getPhaseName().equals("Custom tune-up"))
                        {
                            trackData = new TrackData(journey, phase, null);
                        }
                        else
                        {
                            // custom tune-up phases are not downloaded
                            continue;
                        }
                        break;
                    // Each ORGANS phase yields one entry. A parent phase goes through state 2,
                    // which builds a TrackData with the same arguments as trackData.
                    case "ORGANS":
                        trackData = new TrackData(journey, phase, null);
                        if (phase.isParentPhase())
                        {
                            state = 2;
                        }
                        break;
                    default:
                        trackData = new TrackData(journey, phase, null);
                        break;
                }

                switch(state)
                {
                    case 0:
                        tracks.add(trackData);
                        break;
                    case 1:
                        tracks.add(mediumDeepData);
                        tracks.add(longDeepData);
                        break;
                    case 2:
                        tracks.add(new TrackData(journey, phase, null));
                        break;
                }
            }

            // Step phases are added for every journey, CLEANSE included, using the constructor
            // that also takes the step.
            for(int x = 0; x < journey.getSteps().size(); x++)
            {
                JourneyStep step = journey.getSteps().get(x);
                for(int y = 0; y < step.getPhases().size(); y++)
                {
                    JourneyPhase phase = step.getPhases().get(y);
                    tracks.add(new TrackData(journey, step, phase, null));
                }
            }
        }

        return  tracks;
    }

}
