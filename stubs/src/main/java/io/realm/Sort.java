// Stand-in for io.realm.Sort (native Realm can't run here): the order of a sorted query.
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
