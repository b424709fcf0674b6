package com.branevex.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

/**
 * A company bills come from (master data from the server). billTypeIds is a comma separated list
 * of biller type ids.
 */
@DatabaseTable(tableName = "biller")
@BackedUp
public class Biller extends BaseObject implements Serializable {

    @DatabaseField(id = true)
    private String id;
    @DatabaseField(columnName = "name")
    private String name;
    @DatabaseField(columnName = "normalized_name")
    private String normalizedName;
    @DatabaseField(columnName = "alias")
    private String alias;
    @DatabaseField(columnName = "billTypeIds", columnDefinition = "varchar(255) not null default ''")
    private String billTypeIds = "";
    @DatabaseField(columnName = "date_created")
    private Date dateCreated;
    @DatabaseField(columnName = "date_modified")
    private Date dateModified;

    public Biller() {
    }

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

    public String getNormalizedName() {
        return normalizedName;
    }

    public void setNormalizedName(String normalizedName) {
        this.normalizedName = normalizedName;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getBillTypeIds() {
        return billTypeIds;
    }

    public void setBillTypeIds(String billTypeIds) {
        this.billTypeIds = billTypeIds;
    }

    public Date getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(Date dateCreated) {
        this.dateCreated = dateCreated;
    }

    public Date getDateModified() {
        return dateModified;
    }

    public void setDateModified(Date dateModified) {
        this.dateModified = dateModified;
    }

    @Override
    public String toString() {
        return "Biller{" +
                "id=" + id +
                ", name=" + name +
                ", normalizedName=" + normalizedName +
                ", alias=" + alias +
                ", billTypeIds=" + billTypeIds +
                ", dateCreated=" + dateCreated +
                ", dateModified=" + dateModified +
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
        Biller that = (Biller) o;
        return id != null ? id.equals(that.id) : that.id == null;
    }
}
