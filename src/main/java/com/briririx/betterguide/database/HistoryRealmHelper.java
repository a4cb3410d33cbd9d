package com.briririx.betterguide.database;

import com.briririx.betterguide.MyApplication;
import com.briririx.betterguide.helpers.Prefs;
import com.briririx.betterguide.helpers.Utils;
import com.briririx.betterguide.manager.FirebaseManager;
import com.briririx.betterguide.models.DataLogin;
import com.briririx.betterguide.models.HistoryChildItem;
import com.briririx.betterguide.models.HistoryItem;
import com.briririx.betterguide.models.Journey;
import com.briririx.betterguide.models.JourneyPhase;
import com.briririx.betterguide.models.VoiceScanPhase;
import com.crashlytics.android.Crashlytics;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * A utility class which abstract the saving and retrieval of a history item from the database.
 */

public class HistoryRealmHelper {

    /**
     * Create a single history item that contains everything, including the journey it was based off and deeps.
     *
     * @param journeyName  the name of the journey
     * @param dataLogin    the current login
     * @param stepPosition the positions of the selected steps
     * @param allSteps     all steps from the local DB
     * @param deeps        the deeps played
     * @param journey      the journey
     * @param hasExtraDeep indicator to suggest the current step has extra deeps or not
     */
    public static void saveAlbumHistory(String journeyName,
                                     DataLogin dataLogin,
                                     ArrayList<Integer> stepPosition,
                                     String[] allSteps,
                                     ArrayList<VoiceScanPhase> deeps,
                                     Journey journey,
                                     boolean hasExtraDeep) {

        // An empty or null selection is only logged, not rejected; a null list then throws at the
        // step loops below, and an empty list matches an existing history for this journey with no
        // child items only if one is loaded, which loadHistoryItems never returns, so a new
        // history with no steps is saved.
        if (stepPosition == null || stepPosition.size() == 0) {
            // we don't want to be here
            Crashlytics.log(1, dataLogin.getProfiles().get(0).getEmail().isEmpty() ? Prefs.getInstance(MyApplication.getInstance()).getString("Email", "") : dataLogin.getProfiles().get(0).getEmail(), "selectedSteps empty");
        }

        // Only histories with at least one child item come back, so a journey saved without steps
        // is never matched and a new history is created on every play.
        List<HistoryItem> allHistories = loadHistoryItems(dataLogin);
        // Step positions index into this list; a position outside allSteps throws
        // IndexOutOfBoundsException.
        List<String> allStepsList = Arrays.asList(allSteps);
        boolean historyExists = false;

        // check if a history item exists for the journey played and what steps are selected.
        // if it exists, increase its times played
        for (HistoryItem item : allHistories) {
            // Matching is by journey name, not journey id, so two journeys with the same name
            // share history entries when their step names agree.
            if (item.getJourneyName().equals(journeyName)) {
                List<String> existingStepNames = new ArrayList<>();
                for (HistoryChildItem ci : item.getChildItems()) {
                    existingStepNames.add(ci.getStepName());
                }
                List<String> newStepNames = new ArrayList<>();
                for (Integer step : stepPosition) {
                    newStepNames.add(allStepsList.get(step));
                }

                // Set equality by content plus equal size; order does not matter, so steps {A, B}
                // match an existing {B, A}. Duplicate names can still fool it: new [A, A, B] and
                // existing [A, B, B] have the same size and containsAll holds.
                if (newStepNames.containsAll(existingStepNames) && newStepNames.size() == existingStepNames.size()) {
                    historyExists = true;
                    // Only the counter and date change on a match; the deeps and journey from this
                    // play are not stored, so the history keeps the deeps of its first play.
                    incrementTimesPlayed(item.getHistoryId());
                    // insert history item to firebase
                    HistoryItem historyItem = loadHistoryItem(item.getHistoryId());
                    // The item is reloaded after the increment so the pushed copy carries the new
                    // times played and date.
                    FirebaseManager.getInstance().saveHistoryItem(historyItem);
                    break;
                }
            }
        }

        // if history doesn't exist, save it
        if (!historyExists) {
            // save history
            String historyId = createHistoryItem(journeyName, dataLogin, hasExtraDeep);

            // save journey
            saveJourney(historyId, journey);

            // save deeps
            for (VoiceScanPhase deep : deeps) {
                // Deep ids are derived from historyId plus phase name, so two deeps with the same
                // name collapse into one row, the later one winning.
                saveRandomItem(historyId, deep);
            }

            // save selected steps
            for (int item : stepPosition) {
                // The stored index is the position in allSteps, not the order of selection; two
                // selected steps with the same name collapse into one row, as their ids match.
                saveChildItem(historyId, allSteps[item], item);
            }
            // insert history item to firebase
            HistoryItem historyItem = loadHistoryItem(historyId);
            FirebaseManager.getInstance().saveHistoryItem(historyItem);
        }
    }

    /**
     * Create a single history item that contains everything, including the journey it was based off and deeps.
     * "play now". Therefore everything gets played.
     *
     * @param journeyName  the name of the journey
     * @param dataLogin    the current login
     * @param allSteps     all steps from the local DB
     * @param deeps        the deeps played
     * @param journey      the journey
     * @param hasExtraDeep indicator to suggest the current step has extra deeps or not
     */
    public static void saveJourneyHistory(String journeyName,
                                DataLogin dataLogin,
                                String[] allSteps,
                                ArrayList<VoiceScanPhase> deeps,
                                Journey journey,
                                boolean hasExtraDeep) {

        List<HistoryItem> allHistories = loadHistoryItems(dataLogin);
        List<String> allStepsList = Arrays.asList(allSteps);
        boolean historyExists = false;

        // check if a history item exists for the journey played and what steps are selected.
        // if it exists, increase its times played
        for (HistoryItem item : allHistories) {
            if (item.getJourneyName().equals(journeyName)) {
                List<String> existingStepNames = new ArrayList<>();
                for (HistoryChildItem ci : item.getChildItems()) {
                    existingStepNames.add(ci.getStepName());
                }
                List<String> allStepsName = new ArrayList<>();
                for (String step : allStepsList) {
                    allStepsName.add(step);
                }

                // A play-now history matches only if its saved steps are exactly the full step
                // list by content and size, so a history built from a partial selection is not
                // reused.
                if (existingStepNames.containsAll(allStepsName) && existingStepNames.size() == allStepsName.size()) {
                    historyExists = true;
                    // Unlike saveAlbumHistory, a match here does not push the updated item to
                    // Firebase.
                    incrementTimesPlayed(item.getHistoryId());
                    break;
                }
            }
        }

        // if history doesn't exist, save it
        if (!historyExists) {
            // save history
            String historyId = createHistoryItem(journeyName, dataLogin, hasExtraDeep);

            // save journey
            saveJourney(historyId, journey);

            // save deeps
            for (VoiceScanPhase deep : deeps) {
                saveRandomItem(historyId, deep);
            }

            // save selected steps
            for (int i = 0; i <= allStepsList.size() - 1; i++) {
                // Every step is saved with its own index; steps with equal names share an id and
                // only the last one survives.
                saveChildItem(historyId, allSteps[i], i);
            }

            // insert history item to firebase
            HistoryItem historyItem = loadHistoryItem(historyId);
            FirebaseManager.getInstance().saveHistoryItem(historyItem);
        }
    }

    /**
     * Delete a history item
     * @param historyItem the history item to delete
     */
    public static void deleteHistoryItem(final HistoryItem historyItem) {
        // remove history
        Realm realm = Realm.getDefaultInstance();

        // Three separate transactions, so a failure after the first leaves deeps or child items
        // behind without their history. The journey row is not removed here, unlike in
        // deleteHistory.
        realm.executeTransaction(realm1 -> realm.where(HistoryItemRealm.class)
                .equalTo("historyId", historyItem.getHistoryId())
                .findAll()
                .deleteAllFromRealm());

        // remove deeps
        realm.executeTransaction(realm1 -> realm.where(HistoryRandomItemRealm.class)
                .equalTo("historyId", historyItem.getHistoryId())
                .findAll()
                .deleteAllFromRealm());

        // remove child items
        realm.executeTransaction(realm1 -> realm.where(HistoryChildItemRealm.class)
                .equalTo("historyId", historyItem.getHistoryId())
                .findAll()
                .deleteAllFromRealm());

        // The instance is closed on every path, as executeTransaction commits or rolls back before
        // returning.
        realm.close();
    }

    /**
     * Save a history item.
     * This method saves a history item and all its dependent classes.
     * @param historyItem the history item to save
     */
    public static void saveHistoryItem(HistoryItem historyItem) {

        Realm realm = Realm.getDefaultInstance();
        HistoryItemRealm historyItemRealm = new HistoryItemRealm();
        historyItemRealm.setHistoryId(historyItem.getHistoryId());
        historyItemRealm.setProfileId(historyItem.getProfileId());
        historyItemRealm.setJourneyName(historyItem.getJourneyName());
        historyItemRealm.setDatePlayed(historyItem.getDatePlayed());
        historyItemRealm.setTimesPlayed(historyItem.getTimesPlayed());
        historyItemRealm.setHasExtraDeeps(historyItem.isHasExtraDeeps());
        // The transaction is only opened if none is running, yet it is always committed, so a
        // caller's open transaction on this thread gets committed here too.
        if (!realm.isInTransaction()) {
            realm.beginTransaction();
        }
        // insertOrUpdate on the historyId primary key overwrites an existing row, which lets a
        // remote copy replace the local one.
        realm.insertOrUpdate(historyItemRealm);
        realm.commitTransaction();
        realm.close();

        // save journey details
        saveJourney(historyItem.getHistoryId(), historyItem.getJourney());

        // save deeps
        for (VoiceScanPhase deep : historyItem.getRandomItems()) {
            saveRandomItem(historyItem.getHistoryId(), deep);
        }

        // save selected steps
        for (HistoryChildItem hci : historyItem.getChildItems()) {
            saveChildItem(historyItem.getHistoryId(), hci.getStepName(), hci.getIndexPosition());
        }
    }

    /**
     * Brings the stored deeps and steps of a history in line with the given copy. saveHistoryItem
     * only adds and overwrites rows, so this removes the ones the copy no longer holds.
     * @param historyItem the history item as last saved remotely
     */
    public static void updateHistoryItem(HistoryItem historyItem) {
        List<String> deepIds = new ArrayList<>();
        for (VoiceScanPhase deep : historyItem.getRandomItems()) {
            deepIds.add(Utils.sha1Hex(historyItem.getHistoryId() + deep.getPhaseName()));
        }
        List<String> childIds = new ArrayList<>();
        for (HistoryChildItem child : historyItem.getChildItems()) {
            childIds.add(Utils.sha1Hex(historyItem.getHistoryId() + child.getStepName()));
        }

        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(realm1 -> {
            List<HistoryRandomItemRealm> staleDeeps = new ArrayList<>();
            for (HistoryRandomItemRealm deep : realm.where(HistoryRandomItemRealm.class).equalTo("historyId", historyItem.getHistoryId()).findAll()) {
                if (!deepIds.contains(deep.getHistoryRandomId())) {
                    staleDeeps.add(deep);
                }
            }
            for (HistoryRandomItemRealm deep : staleDeeps) {
                deep.deleteFromRealm();
            }

            List<HistoryChildItemRealm> staleChildren = new ArrayList<>();
            for (HistoryChildItemRealm child : realm.where(HistoryChildItemRealm.class).equalTo("historyId", historyItem.getHistoryId()).findAll()) {
                if (!childIds.contains(child.getChildId())) {
                    staleChildren.add(child);
                }
            }
            for (HistoryChildItemRealm child : staleChildren) {
                child.deleteFromRealm();
            }
        });
        realm.close();
    }

    /**
     * Save a new history item to local db
     * @param journeyName name of the journey that was played
     * @param dataLogin   the current login
     * @param hasExtraDeep indicator to suggest the current step has extra deeps or not
     * @return the historyId
     */
    private static String createHistoryItem(String journeyName, DataLogin dataLogin, boolean hasExtraDeep) {
        Realm realm = Realm.getDefaultInstance();
        HistoryItemRealm historyItemRealm = new HistoryItemRealm();
        // A random UUID per new history, so every unmatched play creates a distinct entry.
        String historyId = UUID.randomUUID().toString();
        historyItemRealm.setHistoryId(historyId);
        historyItemRealm.setProfileId(dataLogin.getProfileId());
        historyItemRealm.setJourneyName(journeyName);
        historyItemRealm.setDatePlayed(System.currentTimeMillis());
        // Starts at 1, as this play counts; incrementTimesPlayed adds from here.
        historyItemRealm.setTimesPlayed(1);
        historyItemRealm.setHasExtraDeeps(hasExtraDeep);
        if (!realm.isInTransaction()) {
            realm.beginTransaction();
        }
        realm.insertOrUpdate(historyItemRealm);
        realm.commitTransaction();
        realm.close();

        return historyId;
    }

    /**
     * Save deeps for a history
     * @param historyId  the historyId reference
     * @param randomItem the deep
     */
    private static void saveRandomItem(String historyId, VoiceScanPhase randomItem) {
        Realm realm = Realm.getDefaultInstance();
        HistoryRandomItemRealm randomItemRealm = new HistoryRandomItemRealm();

        // the id is derived from historyId + deepName, so insertOrUpdate replaces an existing entry
        randomItemRealm.setHistoryRandomId(Utils.sha1Hex(historyId + randomItem.getPhaseName()));
        randomItemRealm.setHistoryId(historyId);
        randomItemRealm.setPhaseName(randomItem.getPhaseName());
        randomItemRealm.setPosition(randomItem.getPosition());
        randomItemRealm.setDuration(randomItem.getDuration());
        if (!realm.isInTransaction()) {
            realm.beginTransaction();
        }
        realm.insertOrUpdate(randomItemRealm);
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Saves Child Items which are the selected steps
     * @param historyId    the historyId reference
     * @param stepName     the name of the step
     * @param indexPosition the index of the step
     */
    private static void saveChildItem(String historyId, String stepName, int indexPosition) {
        Realm realm = Realm.getDefaultInstance();
        HistoryChildItemRealm childItemRealm = new HistoryChildItemRealm();
        // Same derivation as deep ids: sha1 of historyId plus step name, so rewriting a step with
        // the same name replaces it rather than adding a duplicate.
        childItemRealm.setChildId(Utils.sha1Hex(historyId + stepName));
        childItemRealm.setHistoryId(historyId);
        childItemRealm.setStepName(stepName);
        childItemRealm.setIndexPosition(indexPosition);
        if (!realm.isInTransaction()) {
            realm.beginTransaction();
        }
        realm.insertOrUpdate(childItemRealm);
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Saves the journey that was played
     * @param historyId the historyId reference
     * @param journey   the journey that was played
     */
    private static void saveJourney(String historyId, Journey journey) {
        Realm realm = Realm.getDefaultInstance();
        JourneyHistoryRealm journeyHistoryRealm = new JourneyHistoryRealm();
        // historyId is the primary key of the journey row, so a history holds at most one journey
        // and saving again overwrites it.
        journeyHistoryRealm.setHistoryId(historyId);
        journeyHistoryRealm.setJourneyId(journey.getJourneyId());
        journeyHistoryRealm.setJourneyName(journey.getJourneyName());
        journeyHistoryRealm.setDescription(journey.getDescription());
        journeyHistoryRealm.setSubDescription(journey.getSubDescription());
        journeyHistoryRealm.setImageName(journey.getImageName());
        journeyHistoryRealm.setDateAdded(journey.getDateAdded());
        if (!realm.isInTransaction()) {
            realm.beginTransaction();
        }
        realm.insertOrUpdate(journeyHistoryRealm);
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Increment the times played counter of a history item
     * @param historyId the historyId reference
     */
    private static void incrementTimesPlayed(String historyId) {
        Realm realm = Realm.getDefaultInstance();
        // A missing id is a no-op apart from closing the instance.
        HistoryItemRealm historyItemRealm = realm.where(HistoryItemRealm.class).equalTo("historyId", historyId).findFirst();
        if (historyItemRealm != null) {
            if (!realm.isInTransaction()) {
                realm.beginTransaction();
            }
            int timesPlayed = historyItemRealm.getTimesPlayed();
            // Pre-increment so the stored value is the old count plus one, e.g. 3 becomes 4; the
            // date moves to now, which puts the item first in loadHistoryItems.
            historyItemRealm.setTimesPlayed(++timesPlayed);
            historyItemRealm.setDatePlayed(System.currentTimeMillis());
            realm.insertOrUpdate(historyItemRealm);
            realm.commitTransaction();
        }
        realm.close();
    }

    /**
     * Deletes a history item. This means the history and all its related items (deeps, selected steps, journey)
     * @param historyId the historyId reference
     */
    public static void deleteHistory(String historyId) {
        Realm realm = Realm.getDefaultInstance();
        HistoryItemRealm historyItemRealm = realm.where(HistoryItemRealm.class).equalTo("historyId", historyId).findFirst();

        if (historyItemRealm == null) {
            // close realm
            realm.close();
        } else {
            // remove history
            if (!realm.isInTransaction()) {
                realm.beginTransaction();
            }

            // All four deletions share one transaction, so they commit or fail together.
            historyItemRealm.deleteFromRealm();

            // remove journey
            RealmResults<JourneyHistoryRealm> journeyHistoryRealm = realm.where(JourneyHistoryRealm.class).equalTo("historyId", historyId).findAll();
            for (JourneyHistoryRealm journey : journeyHistoryRealm) {
                journey.deleteFromRealm();
            }

            // remove deeps
            RealmResults<HistoryRandomItemRealm> randomItems = realm.where(HistoryRandomItemRealm.class).equalTo("historyId", historyId).findAll();
            for (HistoryRandomItemRealm item : randomItems) {
                item.deleteFromRealm();
            }

            // remove child items
            RealmResults<HistoryChildItemRealm> childItems = realm.where(HistoryChildItemRealm.class).equalTo("historyId", historyId).findAll();
            for (HistoryChildItemRealm child : childItems) {
                child.deleteFromRealm();
            }

            realm.commitTransaction();

            // close realm
            realm.close();
        }
    }

    /**
     * Loads a history item and all its dependent items (deeps, selected steps, journey info)
     * @param historyId the historyId reference
     * @return the loaded history item
     */
    static private HistoryItem loadHistoryItem(String historyId) {

        Realm realm = Realm.getDefaultInstance();
        HistoryItem historyItem;
        // Assumes the id exists; a missing row gives null and the next line throws
        // NullPointerException.
        HistoryItemRealm historyItemRealm = realm.where(HistoryItemRealm.class).equalTo("historyId", historyId).findFirst();
        historyItem = new HistoryItem();
        historyItem.setHistoryId(historyItemRealm.getHistoryId());
        historyItem.setProfileId(historyItemRealm.getProfileId());
        historyItem.setJourneyName(historyItemRealm.getJourneyName());
        historyItem.setDatePlayed(historyItemRealm.getDatePlayed());
        historyItem.setTimesPlayed(historyItemRealm.getTimesPlayed());
        historyItem.setHasExtraDeeps(historyItemRealm.isHasExtraDeeps());

        // load journey
        RealmResults<JourneyHistoryRealm> journeyHistoryRealm = realm.where(JourneyHistoryRealm.class)
                .equalTo("historyId", historyItem.getHistoryId())
                .findAll();
        // At most one row, as historyId is the journey table's primary key.
        for (JourneyHistoryRealm journeyHistory : journeyHistoryRealm) {

            Journey journey = new Journey();

            journey.setJourneyId(journeyHistory.getJourneyId());
            journey.setJourneyName(journeyHistory.getJourneyName());
            journey.setDescription(journeyHistory.getDescription());
            journey.setSubDescription(journeyHistory.getSubDescription());
            journey.setImageName(journeyHistory.getImageName());
            journey.setDateAdded(journeyHistory.getDateAdded());

            // load journey phases
            RealmResults<JourneyPhaseRealm> journeyPhaseRealms = realm.where(JourneyPhaseRealm.class)
                    .equalTo("journeyId", journeyHistory.getJourneyId())
                    .findAllSorted("order");
            for (JourneyPhaseRealm journeyPhaseRealm : journeyPhaseRealms) {
                JourneyPhase journeyPhase = new JourneyPhase();

                journeyPhase.setPhaseName(journeyPhaseRealm.getPhaseName());
                journeyPhase.setHz(journeyPhaseRealm.getHz());
                journeyPhase.setLengthSeconds(journeyPhaseRealm.getLengthSeconds());
                journeyPhase.setLengthSecondsTotal(journeyPhaseRealm.getLengthSecondsTotal());
                journeyPhase.setLengthSecondsChildPhase(journeyPhaseRealm.getLengthSecondsChildPhase());
                journeyPhase.setVoiceAnalysis(journeyPhaseRealm.isVoiceAnalysis());
                journeyPhase.setClosing(journeyPhaseRealm.isClosing());
                journeyPhase.setParentPhase(journeyPhaseRealm.isParentPhase());

                journey.addPhase(journeyPhase);
            }

            historyItem.setJourney(journey);
        }

        // load deeps
        RealmResults<HistoryRandomItemRealm> randomItems = realm.where(HistoryRandomItemRealm.class)
                .equalTo("historyId", historyItem.getHistoryId())
                .findAll();
        // Result order is not specified by the query, so deeps come back in storage order, not by
        // position.
        for (HistoryRandomItemRealm randomItem : randomItems) {
            VoiceScanPhase historyRandomItem = new VoiceScanPhase();

            historyRandomItem.setPhaseName(randomItem.getPhaseName());
            historyRandomItem.setPosition(randomItem.getPosition());
            historyRandomItem.setDuration(randomItem.getDuration());

            historyItem.addRandomItem(historyRandomItem);
        }

        // load child items
        RealmResults<HistoryChildItemRealm> childItems = realm.where(HistoryChildItemRealm.class)
                .equalTo("historyId", historyItem.getHistoryId())
                .findAll();
        // Child items also come back unsorted; callers needing the original order must use
        // indexPosition.
        for (HistoryChildItemRealm childItem : childItems) {
            HistoryChildItem historyChildItem = new HistoryChildItem();

            historyChildItem.setChildId(childItem.getChildId());
            historyChildItem.setStepName(childItem.getStepName());
            historyChildItem.setIndexPosition(childItem.getIndexPosition());

            historyItem.addChildItem(historyChildItem);
        }

        // close realm
        realm.close();

        return historyItem;
    }

    /**
     * Loads all history items for the current profile
     *
     * @param dataLogin a profile
     * @return the history items of the given profile
     */
    static public ArrayList<HistoryItem> loadHistoryItems(DataLogin dataLogin) {
        // load all history items
        ArrayList<HistoryItem> allHistoryItems = new ArrayList<>();
        HistoryItem historyItem;

        Realm realm = Realm.getDefaultInstance();

        // Newest play first, as datePlayed is updated on every replay.
        RealmResults<HistoryItemRealm> historyItemRealms = realm.where(HistoryItemRealm.class)
                .equalTo("profileId", dataLogin.getProfileId())
                .findAllSorted("datePlayed", Sort.DESCENDING);
        for (HistoryItemRealm historyItemRealm : historyItemRealms) {
            historyItem = new HistoryItem();

            historyItem.setHistoryId(historyItemRealm.getHistoryId());
            historyItem.setProfileId(historyItemRealm.getProfileId());
            historyItem.setJourneyName(historyItemRealm.getJourneyName());
            historyItem.setDatePlayed(historyItemRealm.getDatePlayed());
            historyItem.setTimesPlayed(historyItemRealm.getTimesPlayed());
            historyItem.setHasExtraDeeps(historyItemRealm.isHasExtraDeeps());

            // load journey
            RealmResults<JourneyHistoryRealm> journeyHistoryRealm = realm.where(JourneyHistoryRealm.class)
                    .equalTo("historyId", historyItemRealm.getHistoryId())
                    .findAll();
            for (JourneyHistoryRealm journeyHistory : journeyHistoryRealm) {

                Journey journey = new Journey();

                journey.setJourneyId(journeyHistory.getJourneyId());
                journey.setJourneyName(journeyHistory.getJourneyName());
                journey.setDescription(journeyHistory.getDescription());
                journey.setSubDescription(journeyHistory.getSubDescription());
                journey.setImageName(journeyHistory.getImageName());
                journey.setDateAdded(journeyHistory.getDateAdded());

                // load journey phases
                RealmResults<JourneyPhaseRealm> journeyPhaseRealms = realm.where(JourneyPhaseRealm.class)
                        .equalTo("journeyId", journeyHistory.getJourneyId())
                        .findAllSorted("order");
                for (JourneyPhaseRealm journeyPhaseRealm : journeyPhaseRealms) {
                    JourneyPhase journeyPhase = new JourneyPhase();

                    journeyPhase.setPhaseName(journeyPhaseRealm.getPhaseName());
                    journeyPhase.setHz(journeyPhaseRealm.getHz());
                    journeyPhase.setLengthSeconds(journeyPhaseRealm.getLengthSeconds());
                    journeyPhase.setLengthSecondsTotal(journeyPhaseRealm.getLengthSecondsTotal());
                    journeyPhase.setLengthSecondsChildPhase(journeyPhaseRealm.getLengthSecondsChildPhase());
                    journeyPhase.setVoiceAnalysis(journeyPhaseRealm.isVoiceAnalysis());
                    journeyPhase.setClosing(journeyPhaseRealm.isClosing());
                    journeyPhase.setParentPhase(journeyPhaseRealm.isParentPhase());

                    journey.addPhase(journeyPhase);
                }

                historyItem.setJourney(journey);
            }

            // load deeps
            RealmResults<HistoryRandomItemRealm> randomItems = realm.where(HistoryRandomItemRealm.class)
                    .equalTo("historyId", historyItemRealm.getHistoryId())
                    .findAll();
            for (HistoryRandomItemRealm randomItem : randomItems) {
                VoiceScanPhase historyRandomItem = new VoiceScanPhase();

                historyRandomItem.setPhaseName(randomItem.getPhaseName());
                historyRandomItem.setPosition(randomItem.getPosition());
                historyRandomItem.setDuration(randomItem.getDuration());

                historyItem.addRandomItem(historyRandomItem);
            }

            // load child items
            RealmResults<HistoryChildItemRealm> childItems = realm.where(HistoryChildItemRealm.class)
                    .equalTo("historyId", historyItemRealm.getHistoryId())
                    .findAll();
            for (HistoryChildItemRealm childItem : childItems) {
                HistoryChildItem historyChildItem = new HistoryChildItem();

                historyChildItem.setChildId(childItem.getChildId());
                historyChildItem.setStepName(childItem.getStepName());
                historyChildItem.setIndexPosition(childItem.getIndexPosition());

                historyItem.addChildItem(historyChildItem);
            }

            // Histories with no child items are dropped from the result, though they stay in the
            // database.
            if (childItems.size() > 0) {
                allHistoryItems.add(historyItem);
            }
        }

        // close realm
        realm.close();

        return allHistoryItems;
    }
}
