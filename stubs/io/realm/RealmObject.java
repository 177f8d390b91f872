/*
 * Stand-in for Realm's RealmObject (see Realm.java): a stored record knows its table.
 */
package io.realm;

import java.util.List;

public abstract class RealmObject {
    List<? extends RealmObject> table;

    public void deleteFromRealm() {
        if (table == null) {
            throw new IllegalStateException("This object is not stored in a Realm");
        }
        table.remove(this);
        table = null;
    }
}
