/*
 * Maps one row of the wallet_type table through ORMLite annotations and can also be sent between
 * Android components as a Parcelable. Two instances are equal exactly when their ids are equal,
 * and every other field is ignored for equality and hashing. writeToParcel and the package-private
 * Parcel constructor must handle the fields in the same order: id, four strings, then the two
 * dates as millisecond longs. A null date is written as 0, and on reading any value that is not
 * above 0 becomes null.
 */
package com.branevex.db.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

@SuppressWarnings({ "unused", "serial" })
@DatabaseTable(tableName = "wallet_type")
public class WalletType extends BaseObject implements Parcelable, Serializable {
	
	// Marked as the id column without generation, so the id has to be set before the row is
	// created.
	@DatabaseField(id = true)
	private Long id;

	@DatabaseField(canBeNull = false, columnName = "name")
	private String name;

	@DatabaseField(columnName = "description")
	private String description;
	
	@DatabaseField(columnName = "wallet_icon_url")
	private String walletIconUrl;

	@DatabaseField(columnName = "wallet_tnc_url")
	private String walletTncUrl;

	// Both dates default to the moment the object is constructed, which fills the non-null columns
	// for new rows. The Parcel constructor can still leave them null.
	@DatabaseField(canBeNull = false, columnName = "date_created")
    private Date dateCreated = new Date();
	
	@DatabaseField(canBeNull = false, columnName = "date_modified")
    private Date dateModified = new Date();

    public WalletType() {
    }

    @Override
    public boolean equals(Object o) {

        if (this == o) {
            return true;
        }

        if (!(o instanceof WalletType)) {
            return false;
        }

        WalletType that = (WalletType) o;

        // Two null ids also count as equal. For example, ids 5 and 5 with different names are
        // equal, while ids 5 and null are not.
        return !(id != null ? !id.equals(that.id) : that.id != null);

    }

    public Date getDateCreated() {
        return dateCreated;
    }

    public Date getDateModified() {
        return dateModified;
    }

    public String getDescription() {
		return description;
	}

	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getWalletIconUrl() {
		return walletIconUrl;
	}

	public String getWalletTncUrl() {
		return walletTncUrl;
	}
	
	@Override
    public int hashCode() {
        // Agrees with equals: equal ids give equal hashes, and a null id hashes to 0.
        return id != null ? id.hashCode() : 0;
    }

    public void setDateCreated(Date dateCreated) {
        this.dateCreated = dateCreated;
    }

    public void setDateModified(Date dateModified) {
        this.dateModified = dateModified;
    }

    public void setDescription(String description) {
		this.description = description;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setWalletIconUrl(String walletIconUrl) {
		this.walletIconUrl = walletIconUrl;
	}

	public void setWalletTncUrl(String walletTncUrl) {
		this.walletTncUrl = walletTncUrl;
	}


	@Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("WalletType{");
        sb.append("id=").append(id);
        sb.append(", name='").append(name).append('\'');
        sb.append(", description='").append(description).append('\'');
        sb.append(", walletIconUrl='").append(walletIconUrl).append('\'');
        sb.append(", walletTncUrl='").append(walletTncUrl).append('\'');
        sb.append(", dateCreated=").append(dateCreated);
        sb.append(", dateModified=").append(dateModified);
        sb.append('}');
        return sb.toString();
    }

    @Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {

		// writeValue is used because the id may be null and writeLong cannot carry null. It is
		// read back with readValue in the same position.
		dest.writeValue(id);
		dest.writeString(name);
		dest.writeString(description);
		dest.writeString(walletIconUrl);
		dest.writeString(walletTncUrl);
		// A null date is written as 0. The reader turns 0, or any value not above 0, back into
		// null.
		dest.writeLong((dateCreated!= null) ? dateCreated.getTime() : 0);
		dest.writeLong((dateModified!= null) ? dateModified.getTime() : 0);
	}
	
	 
	 // Android uses this factory to rebuild instances from a Parcel, and it delegates to the
	 // Parcel constructor.
	 public static final Parcelable.Creator<WalletType> CREATOR = new Parcelable.Creator<WalletType>() {
	        @Override
	        public final WalletType createFromParcel(Parcel in) {
	            return new WalletType(in);
	        }

	        @Override
	        public final WalletType[] newArray(int size) {
	            return new WalletType[size];
	        }
	    };
 
       
	    // Reads the fields in exactly the order writeToParcel wrote them. Changing the order on
	    // one side only would shift every later field.
	    WalletType(Parcel in) {

	    	id = (Long) in.readValue(Long.class.getClassLoader());
			name = in.readString();
			description = in.readString();
			walletIconUrl = in.readString();
			walletTncUrl = in.readString();
	        long time = in.readLong();
	        dateCreated = (time > 0 ? new Date(time) : null);
	        time = in.readLong();
	        dateModified = (time > 0 ? new Date(time) : null);	 
	   
	    }

}
