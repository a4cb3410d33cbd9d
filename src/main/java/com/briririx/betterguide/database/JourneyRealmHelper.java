/*
 * Moves journeys between the in-memory Journey, JourneyStep and JourneyPhase models and their rows
 * in the default Realm, and deletes those rows in bulk. A save first deletes the stored copy of
 * the journey. It then writes the journey row, one row per step and one row per phase. A step's
 * phases are tied to it by a composite string key of journey id, step order and step name, while
 * journey-level phases carry the journey id itself. Every reader rebuilds detached model objects
 * with those same two lookups, so its results stay usable after it closes its Realm. No fields
 * hold state between calls; most methods open their own Realm instance and close it before
 * returning.
 */
package com.briririx.betterguide.database;

import com.briririx.betterguide.MyApplication;
import com.briririx.betterguide.helpers.Prefs;
import com.briririx.betterguide.helpers.Utils;
import com.briririx.betterguide.manager.AppController;
import com.briririx.betterguide.manager.BetterConstants;
import com.briririx.betterguide.models.DataLogin;
import com.briririx.betterguide.models.Journey;
import com.briririx.betterguide.models.JourneyPhase;
import com.briririx.betterguide.models.JourneyStep;
import com.crashlytics.android.Crashlytics;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.UUID;

public class JourneyRealmHelper {

    /**
     * Deletes every phase row named exactly "Custom tune-up", whichever journey or step it belongs
     * to. Realm's equalTo is case-sensitive by default, so a row named "custom tune-up" is kept.
     * The deletion commits as one write, or is cancelled if the block throws, before the Realm is
     * closed.
     */
    public static void deleteCustomTuneUpPhases() {

        final Realm realm = Realm.getDefaultInstance();

        // executeTransaction hands its own instance to execute, so querying the captured realm
        // inside the block works on the open transaction.
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm bgRealm) {
                RealmResults<JourneyPhaseRealm> results =
                        realm.where(JourneyPhaseRealm.class)
                                .equalTo("phaseName", "Custom tune-up")
                                .findAll();

                results.deleteAllFromRealm();

            }
        });

        // Closing balances the getDefaultInstance call above; Realm counts open instances per
        // thread and releases resources only when the count reaches zero.
        realm.close();
    }

    /**
     * Removes every journey row flagged custom, for all profiles, because no customProfileId
     * filter is applied. Only JourneyRealm rows are touched: the steps, phases and sync flags that
     * share those journey ids stay in the Realm.
     */
    public static void deleteCustomJourneys() {

        final Realm realm = Realm.getDefaultInstance();

        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm bgRealm) {
                RealmResults<JourneyRealm> results =
                        realm.where(JourneyRealm.class)
                                .equalTo("isCustom", true)
                                .findAll();

                results.deleteAllFromRealm();

            }
        });

        realm.close();
    }

    /**
     * Removes every journey row flagged protected, whether custom or not. As in
     * deleteCustomJourneys, only journey rows go; their steps, phases and sync flags remain.
     */
    public static void deleteProtectedJourneys() {

        final Realm realm = Realm.getDefaultInstance();

        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm bgRealm) {
                RealmResults<JourneyRealm> results =
                        realm.where(JourneyRealm.class)
                                .equalTo("isProtected", true)
                                .findAll();

                results.deleteAllFromRealm();

            }
        });

        realm.close();
    }

    /**
     * This removes every journey with its steps and phases, the "extraDeeps" pool included.
     */
    public static void clearJourneys() {

        final Realm realm = Realm.getDefaultInstance();

        // All three tables are emptied in one transaction, so a failure part way through leaves
        // all of them as they were. Sync flags and play histories are kept; clearRealm removes
        // those.
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm bgRealm) {
                realm.where(JourneyRealm.class).findAll().deleteAllFromRealm();
                realm.where(JourneyStepRealm.class).findAll().deleteAllFromRealm();
                realm.where(JourneyPhaseRealm.class).findAll().deleteAllFromRealm();
            }
        });

        realm.close();
    }

    /**
     * This removes the rest of the stored data: the journeys' sync flags and the play histories,
     * which are loaded again from Firebase.
     */
    public static void clearRealm() {

        final Realm realm = Realm.getDefaultInstance();

        // The five deletions commit together or not at all. Journey, step and phase rows are left
        // alone here, which is what clearJourneys is for.
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm bgRealm) {
                realm.where(JourneySyncRealm.class).findAll().deleteAllFromRealm();
                realm.where(JourneyHistoryRealm.class).findAll().deleteAllFromRealm();
                realm.where(HistoryItemRealm.class).findAll().deleteAllFromRealm();
                realm.where(HistoryRandomItemRealm.class).findAll().deleteAllFromRealm();
                realm.where(HistoryChildItemRealm.class).findAll().deleteAllFromRealm();
            }
        });

        realm.close();
    }

    /**
     * This deletes the journey row, its steps with their phases and its journey-level phases. The
     * cleanse journey keeps its custom tune-up phases.
     */
    public static void deleteJourney(final Journey journey) {

        // Each of the four blocks below runs in its own transaction. A failure in a later block
        // therefore leaves the deletions of the earlier blocks committed.
        final Realm realm = Realm.getDefaultInstance();

        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm bgRealm) {
                // The match is on journeyId, so every stored journey row with that id goes,
                // including any duplicates.
                RealmResults<JourneyRealm> results =
                        realm.where(JourneyRealm.class)
                                .equalTo("journeyId", journey.getJourneyId())
                                .findAll();

                results.deleteAllFromRealm();
            }
        });

        // Step rows and step phases are found through the steps of the passed journey, not the
        // stored copy. A journey passed with an empty step list leaves its stored steps and step
        // phases in place.
        if (journey.getSteps().size() > 0) {

            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm bgRealm) {
                    // All step rows of the journey are removed by one query on journeyId, whatever
                    // their order or name.
                    RealmResults<JourneyStepRealm> results =
                            realm.where(JourneyStepRealm.class)
                                    .equalTo("journeyId", journey.getJourneyId())
                                    .findAll();

                    results.deleteAllFromRealm();
                }
            });

            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm bgRealm) {
                    // Rebuilds the key that saveStepPhase wrote for each step. For example,
                    // journey "J1" with step order 2 named "Warm up" gives "J1 2 Warm up". Only
                    // phases of steps whose order and name match the passed journey's steps are
                    // removed.
                    for (JourneyStep step : journey.getSteps()) {
                        RealmResults<JourneyPhaseRealm> results =
                                realm.where(JourneyPhaseRealm.class)
                                        .equalTo("stepId", journey.getJourneyId() + " " + step.getOrder() + " " + step.getStepName())
                                        .findAll();

                        results.deleteAllFromRealm();
                    }
                }
            });

        }

        // Journey-level phases are matched by their journeyId. saveStepPhase does not set a
        // journey id on step phases, so step phases are not caught by these queries.
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm bgRealm) {
                // The id is compared with the CLEANSE constant's name while ignoring case, so
                // "cleanse" and "Cleanse" also take this branch.
                if (journey.getJourneyId().equalsIgnoreCase(BetterConstants.journeys.CLEANSE.name())) {
                    // The group requires both conditions: the row must have this journey id and
                    // also a name other than "Custom tune-up". Tune-up phases of this journey
                    // therefore survive both a delete and the re-save that follows one.
                    RealmResults<JourneyPhaseRealm> results =
                            realm.where(JourneyPhaseRealm.class)
                                    .beginGroup()
                                    .equalTo("journeyId", journey.getJourneyId())
                                    .notEqualTo("phaseName", "Custom tune-up")
                                    .endGroup()
                                    .findAll();

                    results.deleteAllFromRealm();
                } else {
                    // Every other journey loses all of its journey-level phases, tune-up phases
                    // included.
                    RealmResults<JourneyPhaseRealm> results =
                            realm.where(JourneyPhaseRealm.class)
                                    .equalTo("journeyId", journey.getJourneyId())
                                    .findAll();

                    results.deleteAllFromRealm();
                }

            }
        });

        realm.close();
    }

    /**
     * This saves the journey, its steps and its phases, replacing any previous copy. It returns
     * the journey id. The listeners save from background threads, so one save runs at a time.
     */
    public static synchronized String saveJourney(final Journey journey) {

        // Deleting first is what makes the save a replacement. Step and phase rows get fresh
        // random ids below, so insertOrUpdate will not match an old row and would otherwise add
        // new rows beside the old ones.
        deleteJourney(journey);

        final Realm realm = Realm.getDefaultInstance();
        // The row is built as an unmanaged object and copied in by insertOrUpdate, so its setters
        // need no open transaction.
        final JourneyRealm journeyRealm = new JourneyRealm();
        journeyRealm.setJourneyId(journey.getJourneyId());
        journeyRealm.setJourneyName(journey.getJourneyName());
        // Each "_newline" marker becomes a real line break, so "Day one_newlineDay two" is stored
        // as two lines. A null description skips the setter and leaves the field unset.
        if (journey.getDescription() != null) {
            journeyRealm.setDescription(journey.getDescription()
                    .replace("_newline", "\n"));
        }
        // The sub-description gets the same marker conversion; when it is null the setter is not
        // called.
        if (journey.getSubDescription() != null) {
            journeyRealm.setSubDescription(journey.getSubDescription() != null ? journey.getSubDescription()
                    .replace("_newline", "\n") : null);
        }
        // The itinerary gets the same conversion. Readers return the converted text, so the
        // markers are not restored on read.
        if (journey.getItinerary() != null) {
            journeyRealm.setItinerary(journey.getItinerary().replace("_newline", "\n"));
        }
        journeyRealm.setImageName(journey.getImageName());
        journeyRealm.setDateAdded(journey.getDateAdded());
        journeyRealm.setDateModified(journey.getDateModified());
        journeyRealm.setOrder(journey.getOrder());
        journeyRealm.setCustom(journey.isCustom());
        // The owning profile is recorded only for custom journeys, and only when a login with a
        // profile id exists. Otherwise customProfileId stays unset, and the per-profile custom
        // block of getAllJourneys will not list this journey.
        if (journey.isCustom() &&
                AppController.getInstance().getDataLogin() != null &&
                AppController.getInstance().getDataLogin().getProfileId() != null) {
            journeyRealm.setCustomProfileId(AppController.getInstance().getDataLogin().getProfileId());
        }
        journeyRealm.setShared(journey.isShared());
        journeyRealm.setSharedBy(journey.getSharedBy());
        journeyRealm.setProtected(journey.isProtected());
        journeyRealm.setPassword(journey.getPassword());
        journeyRealm.setBeta(journey.isBeta());

        // Joins a transaction already open on this thread's instance instead of starting a nested
        // one, which Realm rejects with an exception. The commit below then ends that transaction
        // as well.
        if (!realm.isInTransaction()) {
            realm.beginTransaction();
        }
        realm.insertOrUpdate(journeyRealm);
        realm.commitTransaction();
        // The journey row is committed before any step or phase is written. A failure while saving
        // a step or phase leaves the journey row stored.
        realm.close();

        // Steps and journey-level phases are optional; a null list skips that part. Each step is
        // saved together with its own phases before the next step starts.
        if (journey.getSteps() != null) {
            for (int i = 0; i < journey.getSteps().size(); i++) {
                JourneyStep step = journey.getSteps().get(i);
                saveStep(step, journey.getJourneyId());
            }
        }

        // A journey-level phase gets its list index as its order, so readers rebuild phases in
        // list sequence. For example, the third phase in the list is stored with order 2.
        if (journey.getPhases() != null) {
            for (int i = 0; i < journey.getPhases().size(); i++) {
                JourneyPhase phase = journey.getPhases().get(i);
                savePhase(phase, journey.getJourneyId(), i);
            }
        }

        // The id returned is the one passed in; no id is generated for the journey itself.
        return journey.getJourneyId();
    }

    /**
     * Writes a journey the same way as saveJourney, but stores the given profile id as owner,
     * whether or not the journey is flagged custom and whether or not anyone is logged in. Both
     * methods are static synchronized and share the class lock, so their delete-then-insert
     * sequences cannot interleave.
     */
    public static synchronized String saveCustomJourney(String profileId, final Journey journey) {

        // The stored copy is removed first, for the same reason as in saveJourney: the new step
        // and phase rows get random ids.
        deleteJourney(journey);

        final Realm realm = Realm.getDefaultInstance();
        final JourneyRealm journeyRealm = new JourneyRealm();
        journeyRealm.setJourneyId(journey.getJourneyId());
        journeyRealm.setJourneyName(journey.getJourneyName());
        if (journey.getDescription() != null) {
            journeyRealm.setDescription(journey.getDescription()
                    .replace("_newline", "\n"));
        }
        if (journey.getSubDescription() != null) {
            journeyRealm.setSubDescription(journey.getSubDescription() != null ? journey.getSubDescription()
                    .replace("_newline", "\n") : null);
        }
        if (journey.getItinerary() != null) {
            journeyRealm.setItinerary(journey.getItinerary().replace("_newline", "\n"));
        }
        journeyRealm.setImageName(journey.getImageName());
        journeyRealm.setDateAdded(journey.getDateAdded());
        journeyRealm.setDateModified(journey.getDateModified());
        journeyRealm.setOrder(journey.getOrder());
        journeyRealm.setCustom(journey.isCustom());
        // A null profileId stores null, and getAllJourneys's per-profile custom block then never
        // matches this journey.
        journeyRealm.setCustomProfileId(profileId);
        journeyRealm.setShared(journey.isShared());
        journeyRealm.setSharedBy(journey.getSharedBy());
        journeyRealm.setProtected(journey.isProtected());
        journeyRealm.setPassword(journey.getPassword());
        journeyRealm.setBeta(journey.isBeta());

        // Joins an open transaction rather than nesting one, then commits and closes, as
        // saveJourney does.
        if (!realm.isInTransaction()) {
            realm.beginTransaction();
        }
        realm.insertOrUpdate(journeyRealm);
        realm.commitTransaction();
        realm.close();

        // Steps and journey-level phases follow in the same order, with the same keys, as in
        // saveJourney.
        if (journey.getSteps() != null) {
            for (int i = 0; i < journey.getSteps().size(); i++) {
                JourneyStep step = journey.getSteps().get(i);
                saveStep(step, journey.getJourneyId());
            }
        }

        if (journey.getPhases() != null) {
            for (int i = 0; i < journey.getPhases().size(); i++) {
                JourneyPhase phase = journey.getPhases().get(i);
                savePhase(phase, journey.getJourneyId(), i);
            }
        }

        return journey.getJourneyId();
    }

    /**
     * Writes one step row, then each of its phases through saveStepPhase. Any exception is logged
     * to Crashlytics and swallowed, so the caller's loop goes on to the next step. A step row that
     * was already committed stays even when something after it throws.
     */
    private static void saveStep(JourneyStep step, String journeyId) {

        try {

            Realm realm = Realm.getDefaultInstance();
            JourneyStepRealm journeyStepRealm = new JourneyStepRealm();
            // A new random id per save means a step row is never updated in place. Older rows of
            // the same journey must already have been removed by deleteJourney.
            journeyStepRealm.setStepId(UUID.randomUUID().toString());
            journeyStepRealm.setStepName(step.getStepName());
            journeyStepRealm.setJourneyId(journeyId);
            // The step's own order value is stored, not its list index. That value sorts steps in
            // the readers and is part of its phases' key.
            journeyStepRealm.setOrder(step.getOrder());

            // Joins a transaction already open on this thread instead of nesting one, as in
            // saveJourney.
            if (!realm.isInTransaction()) {
                realm.beginTransaction();
            }
            realm.insertOrUpdate(journeyStepRealm);
            realm.commitTransaction();
            realm.close();


            // A null phase list leaves the step without phases.
            if (step.getPhases() != null) {
                for (int i = 0; i < step.getPhases().size(); i++) {
                    JourneyPhase phase = step.getPhases().get(i);
                    // Step phases get their order from their index in the step's list. They are
                    // linked by journey id, step order and name rather than by journey id alone.
                    saveStepPhase(phase, journeyId, step.getOrder(), step.getStepName(), i);
                }
            }

        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
    }


    /**
     * Writes one journey-level phase row with a fresh random id, tied to journeyId and stored with
     * the order the caller passes. Rows stored under the id "extraDeeps" form the pool that
     * getExtraDeepPhases reads and clearExtraDeeps deletes.
     */
    public static void savePhase(JourneyPhase phase, String journeyId, int order) {

        try {

            Realm realm = Realm.getDefaultInstance();
            JourneyPhaseRealm journeyPhaseRealm = new JourneyPhaseRealm();
            journeyPhaseRealm.setPhaseId(UUID.randomUUID().toString());
            journeyPhaseRealm.setPhaseName(phase.getPhaseName());
            journeyPhaseRealm.setJourneyId(journeyId);
            journeyPhaseRealm.setHz(phase.getHz());
            journeyPhaseRealm.setLengthSeconds(phase.getLengthSeconds());

            // When no total length was given and the phase is neither a voice analysis nor a
            // parent phase, the total is the number of values Utils.parseDoubleArray reads from
            // the hz string, times the length of one. For example, three values at 60 seconds give
            // 180. The (long) cast drops any fraction of the product.
            if (phase.getLengthSecondsTotal() == 0 && !phase.isVoiceAnalysis() && !phase.isParentPhase()) {
                long lengthTotal = (long) (Utils.parseDoubleArray(phase.getHz()).length * phase.getLengthSeconds());
                journeyPhaseRealm.setLengthSecondsTotal(lengthTotal);
            } else {
                journeyPhaseRealm.setLengthSecondsTotal(phase.getLengthSecondsTotal());
            }

            journeyPhaseRealm.setLengthSecondsChildPhase(phase.getLengthSecondsChildPhase());
            journeyPhaseRealm.setVoiceAnalysis(phase.isVoiceAnalysis());
            journeyPhaseRealm.setClosing(phase.isClosing());
            journeyPhaseRealm.setParentPhase(phase.isParentPhase());
            // The order comes from the caller's index, not from any field of the phase.
            journeyPhaseRealm.setOrder(order);

            // Joins an open transaction instead of nesting one, then commits and closes as the
            // other writers do.
            if (!realm.isInTransaction()) {
                realm.beginTransaction();
            }
            realm.insertOrUpdate(journeyPhaseRealm);
            realm.commitTransaction();
            realm.close();

        } catch (Exception ex) {
            // Before the exception is logged, a Crashlytics string key named after the journey id
            // records the phase name, so the report shows which phase of which journey failed.
            Crashlytics.setString(journeyId, phase.getPhaseName().toString());
            Crashlytics.logException(ex);
        }

    }

    /**
     * This writes one phase that belongs to a step, keyed by the journey id and the step's order
     * and name.
     */
    private static void saveStepPhase(JourneyPhase phase, String journeyId, int stepOrder, String stepName, int order) {
        // Failures are logged to Crashlytics and swallowed, so the remaining phases of the step
        // are still written.
        try {

            Realm realm = Realm.getDefaultInstance();
            JourneyPhaseRealm journeyPhaseRealm = new JourneyPhaseRealm();
            // Like step rows, each phase row gets a random id, so an earlier copy is replaced only
            // if deleteJourney removed it first.
            journeyPhaseRealm.setPhaseId(UUID.randomUUID().toString());
            journeyPhaseRealm.setPhaseName(phase.getPhaseName());
            // A step's phases are linked to it by "<journey id> <step order> <step name>"
            journeyPhaseRealm.setStepId(journeyId + " " + stepOrder + " " + stepName);
            // No journey id is set here, so the journeyId queries for journey-level phases do not
            // return this row. It is reached only through stepId.
            journeyPhaseRealm.setHz(phase.getHz());
            journeyPhaseRealm.setLengthSeconds(phase.getLengthSeconds());

            // Uses the same total-length rule as savePhase: a zero total on an ordinary phase
            // becomes the count of hz values times seconds per value.
            if (phase.getLengthSecondsTotal() == 0 && !phase.isVoiceAnalysis() && !phase.isParentPhase()) {
                long lengthTotal = (long) (Utils.parseDoubleArray(phase.getHz()).length * phase.getLengthSeconds());
                journeyPhaseRealm.setLengthSecondsTotal(lengthTotal);
            } else {
                journeyPhaseRealm.setLengthSecondsTotal(phase.getLengthSecondsTotal());
            }


            journeyPhaseRealm.setLengthSecondsChildPhase(phase.getLengthSecondsChildPhase());
            journeyPhaseRealm.setVoiceAnalysis(phase.isVoiceAnalysis());
            journeyPhaseRealm.setClosing(phase.isClosing());
            journeyPhaseRealm.setParentPhase(phase.isParentPhase());
            // The order is the phase's index in the step's list. Readers sort a step's phases by
            // it.
            journeyPhaseRealm.setOrder(order);

            if (!realm.isInTransaction()) {
                realm.beginTransaction();
            }
            realm.insertOrUpdate(journeyPhaseRealm);
            realm.commitTransaction();
            realm.close();

        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }

    }

    /**
     * Writes one sync-flag row for the journey through insertOrUpdate. isJourneySynced reads back
     * the first row stored with that id.
     */
    public static void setJourneySync(String journeyId, boolean sync) {

        Realm realm = Realm.getDefaultInstance();

        // Joins an open transaction instead of nesting one, then commits and closes.
        if (!realm.isInTransaction()) {
            realm.beginTransaction();
        }
        JourneySyncRealm journeySyncRealm = new JourneySyncRealm();
        journeySyncRealm.setJourneyId(journeyId);
        journeySyncRealm.setSync(sync);
        realm.insertOrUpdate(journeySyncRealm);
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Returns the flag of the first sync row with this journey id. It returns false when there is
     * none, so a journey that was never flagged reads as unsynced. Every reader calls it once per
     * journey while its own Realm is still open.
     */
    public static boolean isJourneySynced(String journeyId) {

        boolean isSynced = false;

        Realm realm = Realm.getDefaultInstance();
        JourneySyncRealm journeySyncRealm =
                realm.where(JourneySyncRealm.class)
                        .equalTo("journeyId", journeyId)
                        .findFirst();

        if (journeySyncRealm != null) {
            isSynced = journeySyncRealm.isSync();
        }

        return isSynced;
    }

    /**
     * Deletes the phase pool stored under the journey id "extraDeeps". These are journey-level
     * rows, so no step rows are involved. clearJourneys also removes them, since it deletes every
     * phase.
     */
    public static void clearExtraDeeps() {

        final Realm realm = Realm.getDefaultInstance();

        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm bgRealm) {
                RealmResults<JourneyPhaseRealm> results =
                        realm.where(JourneyPhaseRealm.class)
                                .equalTo("journeyId", "extraDeeps")
                                .findAll();

                results.deleteAllFromRealm();

            }
        });

    }

    /**
     * Returns the "extraDeeps" phases as new JourneyPhase objects in ascending stored order, or an
     * empty list when none are stored. Managed rows can no longer be read once their Realm closes,
     * so the values are copied out before the close below.
     */
    public static ArrayList<JourneyPhase> getExtraDeepPhases() {
        Realm realm = Realm.getDefaultInstance();
        ArrayList<JourneyPhase> journeyPhases = new ArrayList<>();
        RealmResults<JourneyPhaseRealm> results =
                realm.where(JourneyPhaseRealm.class)
                        .equalTo("journeyId", "extraDeeps")
                        .sort("order", Sort.ASCENDING)
                        .findAll();

        // Only the playback fields are copied. The stored order decides each phase's place in the
        // list but is not set on the phase.
        for (JourneyPhaseRealm r : results) {
            JourneyPhase phase = new JourneyPhase();
            phase.setPhaseName(r.getPhaseName());
            phase.setHz(r.getHz());
            phase.setLengthSeconds(r.getLengthSeconds());
            phase.setLengthSecondsTotal(r.getLengthSecondsTotal());
            phase.setLengthSecondsChildPhase(r.getLengthSecondsChildPhase());
            phase.setVoiceAnalysis(r.isVoiceAnalysis());
            phase.setClosing(r.isClosing());
            phase.setParentPhase(r.isParentPhase());
            journeyPhases.add(phase);
        }

        realm.close();
        return journeyPhases;
    }

    /**
     * Rebuilds one journey with its steps, each step's phases and its journey-level phases, or
     * returns null when no row has this id. Steps and both kinds of phase come back sorted by
     * their stored order, so a journey saved by saveJourney reads back in its original list order.
     */
    public static Journey getJourney(String journeyId) {

        Journey journey = null;
        Realm realm = Realm.getDefaultInstance();
        JourneyRealm journeyRealm =
                realm.where(JourneyRealm.class)
                        .equalTo("journeyId", journeyId)
                        .findFirst();

        if (journeyRealm != null) {
            journey = new Journey();
            journey.setJourneyId(journeyRealm.getJourneyId());
            journey.setJourneyName(journeyRealm.getJourneyName());
            journey.setDescription(journeyRealm.getDescription());
            journey.setSubDescription(journeyRealm.getSubDescription());
            journey.setItinerary(journeyRealm.getItinerary());
            journey.setImageName(journeyRealm.getImageName());
            journey.setDateAdded(journeyRealm.getDateAdded());
            journey.setDateModified(journeyRealm.getDateModified());
            journey.setOrder(journeyRealm.getOrder());
            journey.setCustom(journeyRealm.isCustom());

            // The shared flag is copied only when sharedBy is non-null and differs, ignoring case,
            // from the address stored under "Email". So a journey shared by the current user keeps
            // the value a new Journey starts with, whatever is stored.
            if (journeyRealm.getSharedBy() != null && !journeyRealm.getSharedBy().equalsIgnoreCase(
                    Prefs.getInstance(MyApplication.getInstance()).getString("Email", ""))) {
                journey.setShared(journeyRealm.isShared());
            }

            // sharedBy itself is copied in every case, so callers can still see who shared the
            // journey.
            journey.setSharedBy(journeyRealm.getSharedBy());
            journey.setProtected(journeyRealm.isProtected());
            journey.setPassword(journeyRealm.getPassword());
            // Sync state is kept in JourneySyncRealm rows, not in the journey row, so it is looked
            // up separately.
            journey.setSync(isJourneySynced(journeyRealm.getJourneyId()));
            journey.setBeta(journeyRealm.isBeta());

            // Steps are found by journeyId. The random step ids written by saveStep are not used
            // when reading.
            RealmResults<JourneyStepRealm> stepResults =
                    realm.where(JourneyStepRealm.class)
                            .equalTo("journeyId", journeyId)
                            .sort("order", Sort.ASCENDING)
                            .findAll();

            // Each step is rebuilt with its phases before it is added, so steps keep their stored
            // order in the journey.
            for (JourneyStepRealm sr : stepResults) {

                JourneyStep step = new JourneyStep();
                step.setStepName(sr.getStepName());
                step.setOrder(sr.getOrder());

                // A step's phases are found through the "<journey id> <order> <name>" key written
                // by saveStepPhase, not through the journey id field.
                RealmResults<JourneyPhaseRealm> phaseResults =
                        realm.where(JourneyPhaseRealm.class)
                                .equalTo("stepId", sr.getJourneyId() + " " + sr.getOrder() + " " + sr.getStepName())
                                .sort("order", Sort.ASCENDING)
                                .findAll();

                for (JourneyPhaseRealm pr : phaseResults) {
                    JourneyPhase phase = new JourneyPhase();
                    phase.setPhaseName(pr.getPhaseName());
                    phase.setHz(pr.getHz());
                    phase.setLengthSeconds(pr.getLengthSeconds());
                    phase.setLengthSecondsTotal(pr.getLengthSecondsTotal());
                    phase.setLengthSecondsChildPhase(pr.getLengthSecondsChildPhase());
                    phase.setVoiceAnalysis(pr.isVoiceAnalysis());
                    phase.setClosing(pr.isClosing());
                    phase.setParentPhase(pr.isParentPhase());
                    step.addPhase(phase);
                }
                journey.addStep(step);
            }

            // Journey-level phases come from a second query on journeyId, after all steps are
            // built.
            RealmResults<JourneyPhaseRealm> phaseResults =
                    realm.where(JourneyPhaseRealm.class)
                            .equalTo("journeyId", journeyId)
                            .sort("order", Sort.ASCENDING)
                            .findAll();

            for (JourneyPhaseRealm pr : phaseResults) {
                JourneyPhase phase = new JourneyPhase();
                phase.setPhaseName(pr.getPhaseName());
                phase.setHz(pr.getHz());
                phase.setLengthSeconds(pr.getLengthSeconds());
                phase.setLengthSecondsTotal(pr.getLengthSecondsTotal());
                phase.setLengthSecondsChildPhase(pr.getLengthSecondsChildPhase());
                phase.setVoiceAnalysis(pr.isVoiceAnalysis());
                phase.setClosing(pr.isClosing());
                phase.setParentPhase(pr.isParentPhase());
                journey.addPhase(phase);
            }
        }

        // The journey holds only copied values, so closing the Realm here does not affect what is
        // returned.
        realm.close();
        return journey;
    }

    /**
     * Builds the standard list in two blocks. First come journeys that are neither protected,
     * custom nor shared, sorted by order. Then come protected journeys that are neither custom nor
     * shared, sorted by name, and only while a login is present. The shared flag and sharedBy are
     * not copied onto these journeys.
     */
    public static ArrayList<Journey> getStandardJourneys() {

        ArrayList<Journey> journeyList = new ArrayList<>();
        // The journey variable is reused across iterations; each pass assigns a new object before
        // it is added.
        Journey journey = null;
        Realm realm = Realm.getDefaultInstance();
        // Chained equalTo calls are combined with AND, so a row must match all three flags.
        RealmResults<JourneyRealm> journeyResults =
                realm.where(JourneyRealm.class)
                        .equalTo("isProtected", false)
                        .equalTo("isCustom", false)
                        .equalTo("isShared", false)
                        .sort("order", Sort.ASCENDING)
                        .findAll();

        for (JourneyRealm journeyRealm : journeyResults) {

            if (journeyRealm != null) {
                journey = new Journey();
                journey.setJourneyId(journeyRealm.getJourneyId());
                journey.setJourneyName(journeyRealm.getJourneyName());
                journey.setDescription(journeyRealm.getDescription());
                journey.setSubDescription(journeyRealm.getSubDescription());
                journey.setItinerary(journeyRealm.getItinerary());
                journey.setImageName(journeyRealm.getImageName());
                journey.setDateAdded(journeyRealm.getDateAdded());
                journey.setDateModified(journeyRealm.getDateModified());
                journey.setOrder(journeyRealm.getOrder());
                journey.setCustom(journeyRealm.isCustom());
                journey.setProtected(journeyRealm.isProtected());
                journey.setPassword(journeyRealm.getPassword());
                journey.setSync(isJourneySynced(journeyRealm.getJourneyId()));
                journey.setBeta(journeyRealm.isBeta());

                // findAllSorted with only a field name sorts in ascending order, the same order as
                // the explicit sort calls in the other readers.
                RealmResults<JourneyStepRealm> stepResults =
                        realm.where(JourneyStepRealm.class)
                                .equalTo("journeyId", journeyRealm.getJourneyId())
                                .findAllSorted("order");

                for (JourneyStepRealm sr : stepResults) {

                    JourneyStep step = new JourneyStep();
                    step.setStepName(sr.getStepName());
                    step.setOrder(sr.getOrder());

                    // The step-phase key is rebuilt from the stored step row, in the same
                    // "<journey id> <order> <name>" form that saveStepPhase wrote.
                    RealmResults<JourneyPhaseRealm> phaseResults =
                            realm.where(JourneyPhaseRealm.class)
                                    .equalTo("stepId", sr.getJourneyId() + " " + sr.getOrder() + " " + sr.getStepName())
                                    .findAllSorted("order");

                    for (JourneyPhaseRealm pr : phaseResults) {
                        JourneyPhase phase = new JourneyPhase();
                        phase.setPhaseName(pr.getPhaseName());
                        phase.setHz(pr.getHz());
                        phase.setLengthSeconds(pr.getLengthSeconds());
                        phase.setLengthSecondsTotal(pr.getLengthSecondsTotal());
                        phase.setLengthSecondsChildPhase(pr.getLengthSecondsChildPhase());
                        phase.setVoiceAnalysis(pr.isVoiceAnalysis());
                        phase.setClosing(pr.isClosing());
                        phase.setParentPhase(pr.isParentPhase());
                        step.addPhase(phase);
                    }
                    journey.addStep(step);
                }

                // Journey-level phases are read after the steps, matched on journeyId and sorted
                // by order.
                RealmResults<JourneyPhaseRealm> phaseResults =
                        realm.where(JourneyPhaseRealm.class)
                                .equalTo("journeyId", journeyRealm.getJourneyId())
                                .findAllSorted("order");

                for (JourneyPhaseRealm pr : phaseResults) {
                    JourneyPhase phase = new JourneyPhase();
                    phase.setPhaseName(pr.getPhaseName());
                    phase.setHz(pr.getHz());
                    phase.setLengthSeconds(pr.getLengthSeconds());
                    phase.setLengthSecondsTotal(pr.getLengthSecondsTotal());
                    phase.setLengthSecondsChildPhase(pr.getLengthSecondsChildPhase());
                    phase.setVoiceAnalysis(pr.isVoiceAnalysis());
                    phase.setClosing(pr.isClosing());
                    phase.setParentPhase(pr.isParentPhase());
                    journey.addPhase(phase);
                }
            }
            journeyList.add(journey);
        }

        // journeyResults is reused for protected journeys, which follow all unprotected ones and
        // are sorted by name instead of order.
        journeyResults =
                realm.where(JourneyRealm.class)
                        .equalTo("isProtected", true)
                        .equalTo("isCustom", false)
                        .equalTo("isShared", false)
                        .sort("journeyName", Sort.ASCENDING)
                        .findAll();

        for (JourneyRealm journeyRealm : journeyResults) {

            if (journeyRealm != null) {

                // The query keeps only non-custom rows, so a row passes this test exactly when a
                // login is present. A signed-out user gets only the first block.
                if (AppController.getInstance().getDataLogin() != null &&
                        ((journeyRealm.isCustom() &&
                                journeyRealm.getCustomProfileId()
                                        .equalsIgnoreCase(AppController
                                                .getInstance()
                                                .getDataLogin()
                                                .getProfileId())) ||
                                !journeyRealm.isCustom())) {

                    journey = new Journey();
                    journey.setJourneyId(journeyRealm.getJourneyId());
                    journey.setJourneyName(journeyRealm.getJourneyName());
                    journey.setDescription(journeyRealm.getDescription());
                    journey.setSubDescription(journeyRealm.getSubDescription());
                    journey.setItinerary(journeyRealm.getItinerary());
                    journey.setImageName(journeyRealm.getImageName());
                    journey.setDateAdded(journeyRealm.getDateAdded());
                    journey.setDateModified(journeyRealm.getDateModified());
                    journey.setOrder(journeyRealm.getOrder());
                    journey.setCustom(journeyRealm.isCustom());
                    journey.setProtected(journeyRealm.isProtected());
                    journey.setPassword(journeyRealm.getPassword());
                    journey.setSync(isJourneySynced(journeyRealm.getJourneyId()));
                    journey.setBeta(journeyRealm.isBeta());

                    RealmResults<JourneyStepRealm> stepResults =
                            realm.where(JourneyStepRealm.class)
                                    .equalTo("journeyId", journeyRealm.getJourneyId())
                                    .findAllSorted("order");

                    for (JourneyStepRealm sr : stepResults) {

                        JourneyStep step = new JourneyStep();
                        step.setStepName(sr.getStepName());
                        step.setOrder(sr.getOrder());

                        RealmResults<JourneyPhaseRealm> phaseResults =
                                realm.where(JourneyPhaseRealm.class)
                                        .equalTo("stepId", sr.getJourneyId() + " " + sr.getOrder() + " " + sr.getStepName())
                                        .findAllSorted("order");

                        for (JourneyPhaseRealm pr : phaseResults) {
                            JourneyPhase phase = new JourneyPhase();
                            phase.setPhaseName(pr.getPhaseName());
                            phase.setHz(pr.getHz());
                            phase.setLengthSeconds(pr.getLengthSeconds());
                            phase.setLengthSecondsTotal(pr.getLengthSecondsTotal());
                            phase.setLengthSecondsChildPhase(pr.getLengthSecondsChildPhase());
                            phase.setVoiceAnalysis(pr.isVoiceAnalysis());
                            phase.setClosing(pr.isClosing());
                            phase.setParentPhase(pr.isParentPhase());
                            step.addPhase(phase);
                        }
                        journey.addStep(step);
                    }

                    // sort with only a field name is ascending, matching findAllSorted above.
                    RealmResults<JourneyPhaseRealm> phaseResults =
                            realm.where(JourneyPhaseRealm.class)
                                    .equalTo("journeyId", journeyRealm.getJourneyId())
                                    .sort("order")
                                    .findAll();

                    for (JourneyPhaseRealm pr : phaseResults) {
                        JourneyPhase phase = new JourneyPhase();
                        phase.setPhaseName(pr.getPhaseName());
                        phase.setHz(pr.getHz());
                        phase.setLengthSeconds(pr.getLengthSeconds());
                        phase.setLengthSecondsTotal(pr.getLengthSecondsTotal());
                        phase.setLengthSecondsChildPhase(pr.getLengthSecondsChildPhase());
                        phase.setVoiceAnalysis(pr.isVoiceAnalysis());
                        phase.setClosing(pr.isClosing());
                        phase.setParentPhase(pr.isParentPhase());
                        journey.addPhase(phase);
                    }
                } else {
                    // Skipping here also skips the add below, so nothing is appended for a
                    // filtered row.
                    continue;
                }
            }
            journeyList.add(journey);
        }
        realm.close();

        return journeyList;
    }

    /**
     * Builds the full list in three blocks. First come non-protected, non-custom journeys by
     * order, shared ones included. Next come protected, non-custom journeys by name. Last come the
     * non-protected custom journeys of the current profile, by name. Protected custom journeys,
     * and custom journeys of another profile, do not appear. Unlike getStandardJourneys, the
     * protected block does not depend on a login.
     */
    public static ArrayList<Journey> getAllJourneys() {

        ArrayList<Journey> journeyList = new ArrayList<>();
        Journey journey = null;
        Realm realm = Realm.getDefaultInstance();

        // profileId stays null when nobody is logged in or the login has no profile id, and then
        // the third block is skipped.
        String profileId = null;
        DataLogin dataLogin = AppController.getInstance().getDataLogin();
        if (dataLogin != null) {
            profileId = dataLogin.getProfileId();
        }

        // Unlike getStandardJourneys, this block has no isShared filter, so shared journeys appear
        // here among the standard ones by their order.
        RealmResults<JourneyRealm> journeyResults =
                realm.where(JourneyRealm.class)
                        .equalTo("isProtected", false)
                        .equalTo("isCustom", false)
                        .sort("order", Sort.ASCENDING)
                        .findAll();

        for (JourneyRealm journeyRealm : journeyResults) {
            if (journeyRealm != null) {
                journey = new Journey();
                journey.setJourneyId(journeyRealm.getJourneyId());
                journey.setJourneyName(journeyRealm.getJourneyName());
                journey.setDescription(journeyRealm.getDescription());
                journey.setSubDescription(journeyRealm.getSubDescription());
                journey.setItinerary(journeyRealm.getItinerary());
                journey.setImageName(journeyRealm.getImageName());
                journey.setDateAdded(journeyRealm.getDateAdded());
                journey.setDateModified(journeyRealm.getDateModified());
                journey.setOrder(journeyRealm.getOrder());
                journey.setCustom(journeyRealm.isCustom());
                journey.setProtected(journeyRealm.isProtected());
                journey.setPassword(journeyRealm.getPassword());
                journey.setSync(isJourneySynced(journeyRealm.getJourneyId()));
                journey.setBeta(journeyRealm.isBeta());

                // Steps are read in ascending order, and each step's phases through the composite
                // stepId key, as in getJourney.
                RealmResults<JourneyStepRealm> stepResults =
                        realm.where(JourneyStepRealm.class)
                                .equalTo("journeyId", journeyRealm.getJourneyId())
                                .sort("order", Sort.ASCENDING)
                                .findAll();

                for (JourneyStepRealm sr : stepResults) {

                    JourneyStep step = new JourneyStep();
                    step.setStepName(sr.getStepName());
                    step.setOrder(sr.getOrder());

                    RealmResults<JourneyPhaseRealm> phaseResults =
                            realm.where(JourneyPhaseRealm.class)
                                    .equalTo("stepId", sr.getJourneyId() + " " + sr.getOrder() + " " + sr.getStepName())
                                    .sort("order", Sort.ASCENDING)
                                    .findAll();

                    for (JourneyPhaseRealm pr : phaseResults) {
                        JourneyPhase phase = new JourneyPhase();
                        phase.setPhaseName(pr.getPhaseName());
                        phase.setHz(pr.getHz());
                        phase.setLengthSeconds(pr.getLengthSeconds());
                        phase.setLengthSecondsTotal(pr.getLengthSecondsTotal());
                        phase.setLengthSecondsChildPhase(pr.getLengthSecondsChildPhase());
                        phase.setVoiceAnalysis(pr.isVoiceAnalysis());
                        phase.setClosing(pr.isClosing());
                        phase.setParentPhase(pr.isParentPhase());
                        step.addPhase(phase);
                    }
                    journey.addStep(step);
                }

                // Journey-level phases are matched on journeyId, so step phases, which carry no
                // journey id, are not added twice.
                RealmResults<JourneyPhaseRealm> phaseResults =
                        realm.where(JourneyPhaseRealm.class)
                                .equalTo("journeyId", journeyRealm.getJourneyId())
                                .sort("order", Sort.ASCENDING)
                                .findAll();

                for (JourneyPhaseRealm pr : phaseResults) {
                    JourneyPhase phase = new JourneyPhase();
                    phase.setPhaseName(pr.getPhaseName());
                    phase.setHz(pr.getHz());
                    phase.setLengthSeconds(pr.getLengthSeconds());
                    phase.setLengthSecondsTotal(pr.getLengthSecondsTotal());
                    phase.setLengthSecondsChildPhase(pr.getLengthSecondsChildPhase());
                    phase.setVoiceAnalysis(pr.isVoiceAnalysis());
                    phase.setClosing(pr.isClosing());
                    phase.setParentPhase(pr.isParentPhase());
                    journey.addPhase(phase);
                }
                // A journey is added only inside the null check, so a missing row adds nothing.
                journeyList.add(journey);
            }
        }

        // Protected journeys follow all unprotected ones, sorted by name. Shared protected
        // journeys are included, since no isShared filter is applied.
        journeyResults =
                realm.where(JourneyRealm.class)
                        .equalTo("isProtected", true)
                        .equalTo("isCustom", false)
                        .sort("journeyName", Sort.ASCENDING)
                        .findAll();

        for (JourneyRealm journeyRealm : journeyResults) {

            if (journeyRealm != null) {

                journey = new Journey();
                journey.setJourneyId(journeyRealm.getJourneyId());
                journey.setJourneyName(journeyRealm.getJourneyName());
                journey.setDescription(journeyRealm.getDescription());
                journey.setSubDescription(journeyRealm.getSubDescription());
                journey.setItinerary(journeyRealm.getItinerary());
                journey.setImageName(journeyRealm.getImageName());
                journey.setDateAdded(journeyRealm.getDateAdded());
                journey.setDateModified(journeyRealm.getDateModified());
                journey.setOrder(journeyRealm.getOrder());
                journey.setCustom(journeyRealm.isCustom());
                journey.setProtected(journeyRealm.isProtected());
                journey.setPassword(journeyRealm.getPassword());
                journey.setSync(isJourneySynced(journeyRealm.getJourneyId()));
                journey.setBeta(journeyRealm.isBeta());

                RealmResults<JourneyStepRealm> stepResults =
                        realm.where(JourneyStepRealm.class)
                                .equalTo("journeyId", journeyRealm.getJourneyId())
                                .sort("order", Sort.ASCENDING)
                                .findAll();

                for (JourneyStepRealm sr : stepResults) {

                    JourneyStep step = new JourneyStep();
                    step.setStepName(sr.getStepName());
                    step.setOrder(sr.getOrder());

                    RealmResults<JourneyPhaseRealm> phaseResults =
                            realm.where(JourneyPhaseRealm.class)
                                    .equalTo("stepId", sr.getJourneyId() + " " + sr.getOrder() + " " + sr.getStepName())
                                    .sort("order", Sort.ASCENDING)
                                    .findAll();

                    for (JourneyPhaseRealm pr : phaseResults) {
                        JourneyPhase phase = new JourneyPhase();
                        phase.setPhaseName(pr.getPhaseName());
                        phase.setHz(pr.getHz());
                        phase.setLengthSeconds(pr.getLengthSeconds());
                        phase.setLengthSecondsTotal(pr.getLengthSecondsTotal());
                        phase.setLengthSecondsChildPhase(pr.getLengthSecondsChildPhase());
                        phase.setVoiceAnalysis(pr.isVoiceAnalysis());
                        phase.setClosing(pr.isClosing());
                        phase.setParentPhase(pr.isParentPhase());
                        step.addPhase(phase);
                    }
                    journey.addStep(step);
                }

                // sort with only a field name is ascending, like the explicit ascending sorts in
                // this method.
                RealmResults<JourneyPhaseRealm> phaseResults =
                        realm.where(JourneyPhaseRealm.class)
                                .equalTo("journeyId", journeyRealm.getJourneyId())
                                .sort("order")
                                .findAll();

                for (JourneyPhaseRealm pr : phaseResults) {
                    JourneyPhase phase = new JourneyPhase();
                    phase.setPhaseName(pr.getPhaseName());
                    phase.setHz(pr.getHz());
                    phase.setLengthSeconds(pr.getLengthSeconds());
                    phase.setLengthSecondsTotal(pr.getLengthSecondsTotal());
                    phase.setLengthSecondsChildPhase(pr.getLengthSecondsChildPhase());
                    phase.setVoiceAnalysis(pr.isVoiceAnalysis());
                    phase.setClosing(pr.isClosing());
                    phase.setParentPhase(pr.isParentPhase());
                    journey.addPhase(phase);
                }
                journeyList.add(journey);
            }
        }

        // Custom journeys are matched on customProfileId. saveJourney sets that field only when a
        // login with a profile id exists, and saveCustomJourney sets it from its argument.
        if (profileId != null) {
            journeyResults =
                    realm.where(JourneyRealm.class)
                            .equalTo("isProtected", false)
                            .equalTo("isCustom", true)
                            .equalTo("customProfileId", profileId)
                            .sort("journeyName", Sort.ASCENDING)
                            .findAll();

            for (JourneyRealm journeyRealm : journeyResults) {

                if (journeyRealm != null) {
                    journey = new Journey();
                    journey.setJourneyId(journeyRealm.getJourneyId());
                    journey.setJourneyName(journeyRealm.getJourneyName());
                    journey.setDescription(journeyRealm.getDescription());
                    journey.setSubDescription(journeyRealm.getSubDescription());
                    journey.setItinerary(journeyRealm.getItinerary());
                    journey.setImageName(journeyRealm.getImageName());
                    journey.setDateAdded(journeyRealm.getDateAdded());
                    journey.setDateModified(journeyRealm.getDateModified());
                    journey.setOrder(journeyRealm.getOrder());
                    journey.setCustom(journeyRealm.isCustom());
                    journey.setProtected(journeyRealm.isProtected());
                    journey.setPassword(journeyRealm.getPassword());
                    journey.setSync(isJourneySynced(journeyRealm.getJourneyId()));
                    journey.setBeta(journeyRealm.isBeta());

                    // Steps and their phases are rebuilt exactly as in the earlier blocks.
                    RealmResults<JourneyStepRealm> stepResults =
                            realm.where(JourneyStepRealm.class)
                                    .equalTo("journeyId", journeyRealm.getJourneyId())
                                    .sort("order", Sort.ASCENDING)
                                    .findAll();

                    for (JourneyStepRealm sr : stepResults) {

                        JourneyStep step = new JourneyStep();
                        step.setStepName(sr.getStepName());
                        step.setOrder(sr.getOrder());

                        RealmResults<JourneyPhaseRealm> phaseResults =
                                realm.where(JourneyPhaseRealm.class)
                                        .equalTo("stepId", sr.getJourneyId() + " " + sr.getOrder() + " " + sr.getStepName())
                                        .sort("order", Sort.ASCENDING)
                                        .findAll();

                        for (JourneyPhaseRealm pr : phaseResults) {
                            JourneyPhase phase = new JourneyPhase();
                            phase.setPhaseName(pr.getPhaseName());
                            phase.setHz(pr.getHz());
                            phase.setLengthSeconds(pr.getLengthSeconds());
                            phase.setLengthSecondsTotal(pr.getLengthSecondsTotal());
                            phase.setLengthSecondsChildPhase(pr.getLengthSecondsChildPhase());
                            phase.setVoiceAnalysis(pr.isVoiceAnalysis());
                            phase.setClosing(pr.isClosing());
                            phase.setParentPhase(pr.isParentPhase());
                            step.addPhase(phase);
                        }
                        journey.addStep(step);
                    }

                    // Journey-level phases of the custom journey are read last, in ascending
                    // order.
                    RealmResults<JourneyPhaseRealm> phaseResults =
                            realm.where(JourneyPhaseRealm.class)
                                    .equalTo("journeyId", journeyRealm.getJourneyId())
                                    .sort("order")
                                    .findAll();

                    for (JourneyPhaseRealm pr : phaseResults) {
                        JourneyPhase phase = new JourneyPhase();
                        phase.setPhaseName(pr.getPhaseName());
                        phase.setHz(pr.getHz());
                        phase.setLengthSeconds(pr.getLengthSeconds());
                        phase.setLengthSecondsTotal(pr.getLengthSecondsTotal());
                        phase.setLengthSecondsChildPhase(pr.getLengthSecondsChildPhase());
                        phase.setVoiceAnalysis(pr.isVoiceAnalysis());
                        phase.setClosing(pr.isClosing());
                        phase.setParentPhase(pr.isParentPhase());
                        journey.addPhase(phase);
                    }
                    journeyList.add(journey);
                }
            }
        }
        // All three blocks are copied before the close, so the returned list holds detached
        // objects only.
        realm.close();

        return journeyList;
    }

    /**
     * Returns every journey flagged shared, newest dateAdded first, with steps and phases rebuilt
     * as in getJourney. The shared flag and sharedBy are copied as stored, without getJourney's
     * check against the user's own email. Protection and password are not copied.
     */
    public static ArrayList<Journey> getSharedJourneys() {

        ArrayList<Journey> journeyList = new ArrayList<>();
        Journey journey = null;
        Realm realm = Realm.getDefaultInstance();
        // No custom or protected filter is applied, so a shared journey that is also custom or
        // protected is listed too.
        RealmResults<JourneyRealm> journeyResults =
                realm.where(JourneyRealm.class)
                        .equalTo("isShared", true)
                        .sort("dateAdded", Sort.DESCENDING)
                        .findAll();

        for (JourneyRealm journeyRealm : journeyResults) {

            if (journeyRealm != null) {
                journey = new Journey();
                journey.setJourneyId(journeyRealm.getJourneyId());
                journey.setJourneyName(journeyRealm.getJourneyName());
                journey.setDescription(journeyRealm.getDescription());
                journey.setSubDescription(journeyRealm.getSubDescription());
                journey.setItinerary(journeyRealm.getItinerary());
                journey.setImageName(journeyRealm.getImageName());
                journey.setDateAdded(journeyRealm.getDateAdded());
                journey.setDateModified(journeyRealm.getDateModified());
                journey.setOrder(journeyRealm.getOrder());
                journey.setCustom(journeyRealm.isCustom());
                journey.setShared(journeyRealm.isShared());
                journey.setSharedBy(journeyRealm.getSharedBy());
                journey.setSync(isJourneySynced(journeyRealm.getJourneyId()));
                journey.setBeta(journeyRealm.isBeta());

                // Steps in ascending order, each with phases found through the composite stepId
                // key.
                RealmResults<JourneyStepRealm> stepResults =
                        realm.where(JourneyStepRealm.class)
                                .equalTo("journeyId", journeyRealm.getJourneyId())
                                .sort("order", Sort.ASCENDING)
                                .findAll();

                for (JourneyStepRealm sr : stepResults) {

                    JourneyStep step = new JourneyStep();
                    step.setStepName(sr.getStepName());
                    step.setOrder(sr.getOrder());

                    RealmResults<JourneyPhaseRealm> phaseResults =
                            realm.where(JourneyPhaseRealm.class)
                                    .equalTo("stepId", sr.getJourneyId() + " " + sr.getOrder() + " " + sr.getStepName())
                                    .sort("order", Sort.ASCENDING)
                                    .findAll();

                    for (JourneyPhaseRealm pr : phaseResults) {
                        JourneyPhase phase = new JourneyPhase();
                        phase.setPhaseName(pr.getPhaseName());
                        phase.setHz(pr.getHz());
                        phase.setLengthSeconds(pr.getLengthSeconds());
                        phase.setLengthSecondsTotal(pr.getLengthSecondsTotal());
                        phase.setLengthSecondsChildPhase(pr.getLengthSecondsChildPhase());
                        phase.setVoiceAnalysis(pr.isVoiceAnalysis());
                        phase.setClosing(pr.isClosing());
                        phase.setParentPhase(pr.isParentPhase());
                        step.addPhase(phase);
                    }
                    journey.addStep(step);
                }

                // Journey-level phases follow, matched on journeyId and sorted by order.
                RealmResults<JourneyPhaseRealm> phaseResults =
                        realm.where(JourneyPhaseRealm.class)
                                .equalTo("journeyId", journeyRealm.getJourneyId())
                                .sort("order", Sort.ASCENDING)
                                .findAll();

                for (JourneyPhaseRealm pr : phaseResults) {
                    JourneyPhase phase = new JourneyPhase();
                    phase.setPhaseName(pr.getPhaseName());
                    phase.setHz(pr.getHz());
                    phase.setLengthSeconds(pr.getLengthSeconds());
                    phase.setLengthSecondsTotal(pr.getLengthSecondsTotal());
                    phase.setLengthSecondsChildPhase(pr.getLengthSecondsChildPhase());
                    phase.setVoiceAnalysis(pr.isVoiceAnalysis());
                    phase.setClosing(pr.isClosing());
                    phase.setParentPhase(pr.isParentPhase());
                    journey.addPhase(phase);
                }
            }
            journeyList.add(journey);
        }
        realm.close();

        return journeyList;

    }

    /**
     * Returns every journey flagged custom, newest dateAdded first, for all profiles, because no
     * customProfileId filter is applied; getAllJourneys limits its custom block to the current
     * profile. Shared state is copied as stored, while protection and password are not.
     */
    public static ArrayList<Journey> getCustomJourneys() {

        ArrayList<Journey> journeyList = new ArrayList<>();
        Journey journey = null;
        Realm realm = Realm.getDefaultInstance();
        RealmResults<JourneyRealm> journeyResults =
                realm.where(JourneyRealm.class)
                        .equalTo("isCustom", true)
                        .sort("dateAdded", Sort.DESCENDING)
                        .findAll();

        for (JourneyRealm journeyRealm : journeyResults) {

            if (journeyRealm != null) {
                journey = new Journey();
                journey.setJourneyId(journeyRealm.getJourneyId());
                journey.setJourneyName(journeyRealm.getJourneyName());
                journey.setDescription(journeyRealm.getDescription());
                journey.setSubDescription(journeyRealm.getSubDescription());
                journey.setItinerary(journeyRealm.getItinerary());
                journey.setImageName(journeyRealm.getImageName());
                journey.setDateAdded(journeyRealm.getDateAdded());
                journey.setDateModified(journeyRealm.getDateModified());
                journey.setOrder(journeyRealm.getOrder());
                journey.setCustom(journeyRealm.isCustom());
                journey.setShared(journeyRealm.isShared());
                journey.setSharedBy(journeyRealm.getSharedBy());
                journey.setSync(isJourneySynced(journeyRealm.getJourneyId()));
                journey.setBeta(journeyRealm.isBeta());

                // Steps and both kinds of phase are rebuilt with the same queries and ordering as
                // in getJourney.
                RealmResults<JourneyStepRealm> stepResults =
                        realm.where(JourneyStepRealm.class)
                                .equalTo("journeyId", journeyRealm.getJourneyId())
                                .sort("order", Sort.ASCENDING)
                                .findAll();

                for (JourneyStepRealm sr : stepResults) {

                    JourneyStep step = new JourneyStep();
                    step.setStepName(sr.getStepName());
                    step.setOrder(sr.getOrder());

                    RealmResults<JourneyPhaseRealm> phaseResults =
                            realm.where(JourneyPhaseRealm.class)
                                    .equalTo("stepId", sr.getJourneyId() + " " + sr.getOrder() + " " + sr.getStepName())
                                    .sort("order", Sort.ASCENDING)
                                    .findAll();

                    for (JourneyPhaseRealm pr : phaseResults) {
                        JourneyPhase phase = new JourneyPhase();
                        phase.setPhaseName(pr.getPhaseName());
                        phase.setHz(pr.getHz());
                        phase.setLengthSeconds(pr.getLengthSeconds());
                        phase.setLengthSecondsTotal(pr.getLengthSecondsTotal());
                        phase.setLengthSecondsChildPhase(pr.getLengthSecondsChildPhase());
                        phase.setVoiceAnalysis(pr.isVoiceAnalysis());
                        phase.setClosing(pr.isClosing());
                        phase.setParentPhase(pr.isParentPhase());
                        step.addPhase(phase);
                    }
                    journey.addStep(step);
                }

                RealmResults<JourneyPhaseRealm> phaseResults =
                        realm.where(JourneyPhaseRealm.class)
                                .equalTo("journeyId", journeyRealm.getJourneyId())
                                .sort("order", Sort.ASCENDING)
                                .findAll();

                for (JourneyPhaseRealm pr : phaseResults) {
                    JourneyPhase phase = new JourneyPhase();
                    phase.setPhaseName(pr.getPhaseName());
                    phase.setHz(pr.getHz());
                    phase.setLengthSeconds(pr.getLengthSeconds());
                    phase.setLengthSecondsTotal(pr.getLengthSecondsTotal());
                    phase.setLengthSecondsChildPhase(pr.getLengthSecondsChildPhase());
                    phase.setVoiceAnalysis(pr.isVoiceAnalysis());
                    phase.setClosing(pr.isClosing());
                    phase.setParentPhase(pr.isParentPhase());
                    journey.addPhase(phase);
                }
            }
            journeyList.add(journey);
        }
        // Closed only after every journey is copied, so the returned list does not depend on this
        // Realm instance.
        realm.close();

        return journeyList;

    }

}
