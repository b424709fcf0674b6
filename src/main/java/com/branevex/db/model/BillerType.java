/*
 * Maps rows of the biller_type table through OrmLite and lets the same object travel between
 * Android components as a Parcelable. OrmLite fills the annotated fields directly, while
 * writeToParcel and the Parcel constructor, reached through the BillerTypeCreator held in CREATOR,
 * must handle the same nine fields in the same order. The color is stored as a string and becomes
 * an ARGB int only when read through getColorCode. Equality and hashing rest on the name alone, so
 * two rows with different ids but the same name count as equal.
 */
package com.branevex.db.model;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

@DatabaseTable(tableName = "biller_type")
@BackedUp
public class BillerType extends BaseObject implements Parcelable , Serializable {

	   //Constants
	  public static final int BILLER_TYPE_ID_CREDIT_CARD = 1; // credit card
	  public static final int BILLER_TYPE_ID_DONGLE = 2; // dongle
	  public static final int BILLER_TYPE_ID_INTERNET = 3; // internet
	  public static final int BILLER_TYPE_ID_MOBILE = 4; // mobile
	  public static final int BILLER_TYPE_ID_LANDLINE = 5; // landline
	  /**
	   * The OTHERS id also serves as the order value of the object built by getDefaultBillerType.
	   */
	  public static final int BILLER_TYPE_ID_OTHERS = 12; // others
	

    /**
     * Generated key, but allowGeneratedIdInsert lets a row be inserted with its id already set, as
     * getDefaultBillerType does with 12.
     */
    @DatabaseField(allowGeneratedIdInsert = true, generatedId = true)
    int id;

    @DatabaseField(columnName = "name", canBeNull = false)
    String name;

    @DatabaseField(columnName = "description")
    String description;
    
    /**
     * Kept as a string such as "#FF9DA6A3"; the default "#00000000" parses to 0, fully
     * transparent.
     */
    @DatabaseField(columnName = "colorCode", canBeNull = false)
    String colorCode = "#00000000";
    
    @DatabaseField(columnName = "drawable")
    String drawable;
    
    @DatabaseField
    boolean enabled = true;

    /**
     * Both dates default to construction time and are not-null columns, yet the Parcel constructor
     * can leave them null.
     */
    @DatabaseField(columnName = "date_created", canBeNull = false)
    Date dateCreated = new Date();
    
    @DatabaseField(columnName = "date_modified", canBeNull = false)
    Date dateModified = new Date();

    @DatabaseField
    int order;


    //Creator for Parcelable
    public static final Creator<BillerType> CREATOR = new BillerTypeCreator();

    //Empty constructor for OrmLite
    public BillerType() {
        
    }
    
    /**
     * Builds the fallback biller type from fixed values, including fixed timestamps, so every call
     * returns an object with identical fields; id and order are both 12, and description stays
     * null.
     */
    public static BillerType getDefaultBillerType() {
        BillerType billerType = new BillerType();
        billerType.setId(BILLER_TYPE_ID_OTHERS);
        billerType.setName("Others");
        billerType.setDrawable("icon_lg_bill_others");
        billerType.setColorCode("#FF9DA6A3");
        billerType.setOrder(BILLER_TYPE_ID_OTHERS);
        billerType.setEnabled(true);    
        
        Date dt = new Date(1424934956000L);
        billerType.setDateCreated(dt);
        billerType.setDateModified(new Date(1424934956000L));
        return billerType;        
    }


    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("BillerType{");
        sb.append("id=").append(id);
        sb.append(", name='").append(name).append('\'');
        sb.append(", description='").append(description).append('\'');
        sb.append(", colorCode='").append(colorCode).append('\'');
        sb.append(", drawable='").append(drawable).append('\'');
        sb.append(", dateCreated=").append(dateCreated);
        sb.append(", dateModified=").append(dateModified);
        sb.append(", order=").append(order);
        sb.append(", enabled=").append(enabled);
        sb.append('}');
        return sb.toString();
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here must match the Parcel constructor exactly. enabled is written as the string
     * "true" or "false", and a null date is written as 0.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(id);
        parcel.writeString(name);
        parcel.writeString(description);
        parcel.writeString(colorCode);
        parcel.writeString(drawable);
        parcel.writeString(Boolean.toString(enabled));
        parcel.writeInt(order);
        parcel.writeLong(dateCreated != null ? dateCreated.getTime() : 0);
        parcel.writeLong(dateModified != null ? dateModified.getTime() : 0);
        
    }

    BillerType(Parcel parcel) {
        this.id = parcel.readInt();
        this.name = parcel.readString();
        this.description = parcel.readString();
        this.colorCode = parcel.readString();
        this.drawable = parcel.readString();
        // Boolean.parseBoolean yields true only for "true" in any letter case; any other string,
        // including null, gives false.
        this.enabled = Boolean.parseBoolean(parcel.readString());
        this.order = parcel.readInt();

        long dateCreatedTime = parcel.readLong();
        // A timestamp of 0 or below, including the 0 written for a null date, reads back as null
        // rather than as a Date.
        this.dateCreated = dateCreatedTime > 0 ? new Date(dateCreatedTime) : null;
        long dateModifiedTime = parcel.readLong();
        this.dateModified = dateModifiedTime > 0 ? new Date(dateModifiedTime) : null;

    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The instanceof check lets a subclass instance compare equal to a BillerType.
        if (!(o instanceof BillerType)) return false;

        BillerType category = (BillerType) o;

        // Only the name decides equality; id, color, order and dates are ignored, and two null
        // names count as equal.
        if (name != null ? !name.equals(category.name) : category.name != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the same single field that equals compares, so equal objects hash alike; a null
        // name hashes to 0.
        return name != null ? name.hashCode() : 0;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returns the parsed ARGB int, not the stored string; see toColorCode for values that fail to
     * parse.
     */
    public int getColorCode() {
        return toColorCode(colorCode);
    }

    public void setColorCode(String colorCode) {
        this.colorCode = colorCode;
    }

    public String getDrawable() {
        return drawable;
    }

    public void setDrawable(String drawable) {
        this.drawable = drawable;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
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

    /**
     * Color.parseColor accepts forms such as "#RRGGBB" and "#AARRGGBB". Any exception, such as one
     * thrown for a malformed string, gives 0, which matches what a parsed "#00000000" returns.
     */
    public int toColorCode(String colorValue) {
        try {
            return Color.parseColor(colorValue);
        } catch (Exception ep) {
            return 0;
        }
    }
}
