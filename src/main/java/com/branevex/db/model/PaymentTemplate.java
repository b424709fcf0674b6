/*
 * Holds one payment template row, which ORMLite maps to the payment_template table. Payment modes,
 * input details and step commands are stored as raw strings and decoded only when asked for.
 * getAvailablePaymentModes splits the comma string into a cached list, and setPaymentModeJson
 * drops that cache, while getInputDetails and getStepWiseCommands parse a fresh JSONObject on
 * every call. Objects move between Android components through writeToParcel and the Parcel
 * constructor, and CREATOR hands the rebuild to PaymentTemplateCreator. Equality and hashing
 * compare field values, not identity.
 */
package com.branevex.db.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.branevex.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "payment_template")
@BackedUp
public class PaymentTemplate  extends BaseObject implements  Parcelable, Serializable{

	private String TAG = "PAYMENT_TEMPLATE";


	/**
	 * With id = true the key is taken from the caller, not generated by the database.
	 */
	@DatabaseField(id = true)
	String id;

	@DatabaseField(canBeNull = false, columnName = "payment_type_id")
	String paymentTypeId;

	@DatabaseField(canBeNull = false, columnName = "biller_id")
	String billerId;

	@DatabaseField(canBeNull = false, columnName = "biller_name")
	String billerName;

	@DatabaseField(canBeNull = false, columnName = "biller_icon")
	String billerIcon;

	/**
	 * Holds a comma separated list of mode names, since getAvailablePaymentModes splits it on
	 * commas rather than parsing JSON.
	 */
	@DatabaseField(canBeNull = false, columnName = "payment_mode")
	String paymentModeJson;

	/**
	 * Lazily built cache of the parsed modes. It has no DatabaseField and is not parceled, so it
	 * is rebuilt from paymentModeJson after loading or unparceling.
	 */
	List<String> availablePaymentModes;

	/**
	 * Raw JSON text that getInputDetails parses on demand.
	 */
	@DatabaseField(canBeNull = false, columnName = "input_details")
	String inputDetailsJson;

	@DatabaseField(canBeNull = false, columnName = "total_steps")
	int totalSteps;

	@DatabaseField(canBeNull = false, columnName = "step_wise_commands")
	String stepWiseCommandsJson;

    @DatabaseField(canBeNull = false, columnName = "start_url")
    String startUrl;

	/**
	 * Both timestamps default to the moment the object is constructed and change only through
	 * their setters or the Parcel constructor.
	 */
	@DatabaseField(canBeNull = false, columnName = "date_created")
	Date dateCreated = new Date();

	@DatabaseField(canBeNull = false, columnName = "date_modified")
	Date dateModified = new Date();

	public PaymentTemplate() {}

	/**
	 * Retrieve the list of available payment modes from the comma separated payment mode string.
	 * @return List of payment modes
	 */
	public List<String> getAvailablePaymentModes() {
		// Null or empty text gives null, not an empty list.
		if(StringUtils.isEmpty(paymentModeJson)) {
			return null;
		}
		// The list is built once and the same mutable instance is returned afterwards, so a
		// caller's edits to it last until setPaymentModeJson clears the cache.
		if(availablePaymentModes == null) {
			availablePaymentModes = new ArrayList<String>();
			// Splitting "card, upi,,wallet" yields card, " upi", "" and wallet; trimming and the
			// isNotEmpty check keep card, upi and wallet in that order.
			String [] list = paymentModeJson.split(",");
			for(String mode : list) {
				mode = mode.trim();
				if(StringUtils.isNotEmpty(mode)) {
					availablePaymentModes.add(mode);
				}
			}
		}
		return availablePaymentModes;
	}

    public String getBillerIcon() {
        return billerIcon;
    }

    public String getBillerId() {
        return billerId;
    }

    public String getBillerName() {
        return billerName;
    }

    public Date getDateCreated() {
        return dateCreated;
    }

    public Date getDateModified() {
        return dateModified;
    }

    public String getId() {
        return id;
    }

    /**
     * Builds a new JSONObject on each call, so changes made to the returned object never reach
     * inputDetailsJson.
     */
    public JSONObject getInputDetails(){
        if(StringUtils.isEmpty(inputDetailsJson)) {
            return null;
        }
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(inputDetailsJson);
        } catch (JSONException e) {
            // malformed JSON yields null
        }
        return jsonObject;
    }

    public String getInputDetailsJson() {
        return inputDetailsJson;
    }

    public String getPaymentModeJson() {
        return paymentModeJson;
    }

    public String getPaymentTypeId() {
        return paymentTypeId;
    }

    public String getStartUrl() {
        return startUrl;
    }

    /**
     * Parses stepWiseCommandsJson the same way getInputDetails parses inputDetailsJson, so an
     * empty column and unparseable text both come back as null.
     */
    public JSONObject getStepWiseCommands(){
        if(StringUtils.isEmpty(stepWiseCommandsJson)) {
            return null;
        }
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(stepWiseCommandsJson);
        } catch (JSONException e) {
            // malformed JSON yields null
        }
        return jsonObject;
    }

    public String getStepWiseCommandsJson() {
        return stepWiseCommandsJson;
    }

    public int getTotalSteps() {
        return totalSteps;
    }

    public void setBillerIcon(String billerIcon) {
        this.billerIcon = billerIcon;
    }

    public void setBillerId(String billerId) {
        this.billerId = billerId;
    }

    public void setBillerName(String billerName) {
        this.billerName = billerName;
    }

    public void setDateCreated(Date dateCreated) {
        this.dateCreated = dateCreated;
    }

    public void setDateModified(Date dateModified) {
        this.dateModified = dateModified;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setInputDetailsJson(String inputDetailsJson) {
        this.inputDetailsJson = inputDetailsJson;
    }

    public void setPaymentModeJson(String paymentModeJson) {
        this.paymentModeJson = paymentModeJson;
        // Clearing the cached list makes the next getAvailablePaymentModes call split the new
        // string instead of returning the old modes.
        this.availablePaymentModes = null;
    }

    public void setPaymentTypeId(String paymentTypeId) {
        this.paymentTypeId = paymentTypeId;
    }

    public void setStartUrl(String startUrl) {
        this.startUrl = startUrl;
    }

    public void setStepWiseCommandsJson(String stepWiseCommandsJson) {
        this.stepWiseCommandsJson = stepWiseCommandsJson;
    }

    public void setTotalSteps(int totalSteps) {
        this.totalSteps = totalSteps;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact same runtime class. The fields are then compared one by one, with two
        // nulls counting as equal, and paymentTypeId, billerIcon, startUrl and the mode cache take
        // no part.
        if (o == null || getClass() != o.getClass()) return false;

        PaymentTemplate that = (PaymentTemplate) o;

        if (totalSteps != that.totalSteps) return false;
        if (this.billerId != null ? !this.billerId.equals(that.billerId) : that.billerId != null)
            return false;
        if (this.billerName != null ? !this.billerName.equals(that.billerName) : that.billerName != null)
            return false;
        if (this.dateCreated != null ? !this.dateCreated.equals(that.dateCreated) : that.dateCreated != null)
            return false;
        if (this.dateModified != null ? !this.dateModified.equals(that.dateModified) : that.dateModified != null)
            return false;
        if (this.id != null ? !this.id.equals(that.id) : that.id != null) return false;
        if (this.inputDetailsJson != null ? !this.inputDetailsJson.equals(that.inputDetailsJson) : that.inputDetailsJson != null)
            return false;
        if (this.paymentModeJson != null ? !this.paymentModeJson.equals(that.paymentModeJson) : that.paymentModeJson != null)
            return false;
        if (this.stepWiseCommandsJson != null ? !this.stepWiseCommandsJson.equals(that.stepWiseCommandsJson) : that.stepWiseCommandsJson != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Folds the same fields that equals compares, multiplying by 31 at each step and counting
        // nulls as 0, so equal objects hash alike.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (billerId != null ? billerId.hashCode() : 0);
        result = 31 * result + (billerName != null ? billerName.hashCode() : 0);
        result = 31 * result + (paymentModeJson != null ? paymentModeJson.hashCode() : 0);
        result = 31 * result + (inputDetailsJson != null ? inputDetailsJson.hashCode() : 0);
        result = 31 * result + totalSteps;
        result = 31 * result + (stepWiseCommandsJson != null ? stepWiseCommandsJson.hashCode() : 0);
        result = 31 * result + (dateCreated != null ? dateCreated.hashCode() : 0);
        result = 31 * result + (dateModified != null ? dateModified.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Prints the JSON strings as stored, without paymentTypeId, billerIcon or startUrl.
        return "PaymentTemplate{" +
                "id='" + id + '\'' +
                ", billerId='" + billerId + '\'' +
                ", billerName='" + billerName + '\'' +
                ", paymentModeJson='" + paymentModeJson + '\'' +
                ", inputDetailsJson='" + inputDetailsJson + '\'' +
                ", totalSteps=" + totalSteps +
                ", stepWiseCommandsJson='" + stepWiseCommandsJson + '\'' +
                ", dateCreated=" + dateCreated +
                ", dateModified=" + dateModified +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Called by PaymentTemplateCreator. Parcel values carry no names, so reads must follow
     * writeToParcel's order exactly, or every later field shifts.
     */
    PaymentTemplate(Parcel parcel) {
        this.id = parcel.readString();
        this.paymentTypeId = parcel.readString();
        this.billerIcon = parcel.readString();
        this.billerId = parcel.readString();
        this.billerName = parcel.readString();
        this.inputDetailsJson = parcel.readString();
        this.paymentModeJson = parcel.readString();
        this.startUrl = parcel.readString();
        this.stepWiseCommandsJson = parcel.readString();
        this.totalSteps = parcel.readInt();
        final long dateCreated = parcel.readLong();
        // A written 0 marks a null date and comes back as null; a positive value becomes a Date
        // with those milliseconds.
        this.dateCreated = (dateCreated > 0) ? new Date(dateCreated) : null;
        final long dateModified = parcel.readLong();
        this.dateModified = (dateModified > 0) ? new Date(dateModified) : null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(paymentTypeId);
        dest.writeString(billerIcon);
        dest.writeString(billerId);
        dest.writeString(billerName);
        dest.writeString(inputDetailsJson);
        dest.writeString(paymentModeJson);
        dest.writeString(startUrl);
        dest.writeString(stepWiseCommandsJson);
        dest.writeInt(totalSteps);
        // A null date is written as 0 so that its long slot is still there and the reader stays
        // aligned.
        dest.writeLong(dateCreated != null ? dateCreated.getTime() : 0L);
        dest.writeLong(dateModified != null ? dateModified.getTime() : 0L);
    }

    /**
     * Android finds this static field by the name CREATOR when unparceling.
     */
    public static final Parcelable.Creator<PaymentTemplate> CREATOR = new PaymentTemplateCreator();
}
