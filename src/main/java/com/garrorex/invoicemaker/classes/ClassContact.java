/*
 * A plain holder of three strings, all null until their setters run. Being Serializable, a contact
 * or a list of them can travel as an Intent extra.
 */
package com.garrorex.invoicemaker.classes;

import java.io.Serializable;

/**
 * One phone contact as read by ContactsTask (contact id, display name, number), listed by
 * ContactAdapter and turned into a ClassClient by ContactsActivity.
 */
public class ClassContact implements Serializable {
    private String id;
    private String name;
    private String phone;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
