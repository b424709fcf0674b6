package com.branevex.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A setting the server sends as a key and a text value.
 */
@DatabaseTable(tableName = "app_property")
public class AppProperty extends BaseObject implements Serializable {

    @DatabaseField(id = true)
    private String id;
    @DatabaseField(columnName = "value", width = 1024)
    private String value;

    public AppProperty() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "AppProperty{" +
                "id=" + id +
                ", value=" + value +
                '}';
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AppProperty that = (AppProperty) o;
        return id != null ? id.equals(that.id) : that.id == null;
    }
}
