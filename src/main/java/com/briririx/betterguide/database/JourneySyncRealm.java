/*
 * Keeps one sync flag per journey as a Realm record. The journeyId primary key allows at most one
 * such record for each journey.
 */
package com.briririx.betterguide.database;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class JourneySyncRealm extends RealmObject {
    @PrimaryKey private String journeyId;
    private boolean sync;

    public JourneySyncRealm() {
    }

    public String getJourneyId() {
        return journeyId;
    }

    public void setJourneyId(String journeyId) {
        this.journeyId = journeyId;
    }

    public boolean isSync() {
        return sync;
    }

    public void setSync(boolean sync) {
        this.sync = sync;
    }
}
