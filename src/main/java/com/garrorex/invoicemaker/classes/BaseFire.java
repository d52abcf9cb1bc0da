/*
 * Carries the int id that every model class inherits; being Serializable, the id is serialized
 * along with any subclass.
 */
package com.garrorex.invoicemaker.classes;

import java.io.Serializable;

/**
 * Base of the model classes: holds the record id. For the Room tables it is the last column,
 * `id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL`; an id of 0 means "not stored yet" (the DAO
 * inserts bind it through nullif(?, 0), so SQLite assigns a new one).
 */
public class BaseFire implements Serializable {
    private int id = 0;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
