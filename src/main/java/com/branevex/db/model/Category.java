/*
 * Maps rows of the category table through OrmLite and carries categories between Android
 * components as Parcelables through the CategoryCreator in CREATOR. Each category has two
 * identities: a generated int id and a string categoryId, and Gson maps them crosswise, the string
 * under "id" and the int under "categoryId". Background and text colors, each with a selected
 * variant, are held as strings and turned into ARGB ints on demand; the text colors go through
 * toColorCode, which honours a debug color override. writeToParcel and the Parcel constructor must
 * handle the same nineteen fields in the same order. Equality and hashing use categoryId, name and
 * the customized flag.
 */
package com.branevex.db.model;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.branevex.Utils;
import com.branevex.config.AppConfig;
import com.branevex.utils.StringUtils;

import java.io.Serializable;
import java.util.Date;

@SuppressWarnings("unused")
@DatabaseTable(tableName = "category")
@BackedUp
public class Category extends BaseObject implements Parcelable , Serializable {

    //Constants
    public static final String CATEGORY_ID_UNKNOWN = "2c9f8e9f475907a101475dfe183f0cb8";
    public static final String CATEGORY_ID_CREDIT_CARD = "2c9f8ce5491ed27301491f9875040879";
    public static final String CATEGORY_ID_DEBIT_CARD = "2c9f8ce5491ed27301491f9fe822087a";
    
    /**
     * The type column is declared collate nocase, so SQLite comparisons on it ignore case; for
     * example "Expense" matches "expense".
     */
    public static final String CATEGORY_TYPE_EXPENSE = "expense";
    public static final String CATEGORY_TYPE_INCOME = "income";
    public static final String CATEGORY_TYPE_TRANSFER = "transfer";
    public static final String CATEGORY_TYPE_TRANSFER_IN = "transfer-in";
    public static final String CATEGORY_TYPE_TRANSFER_OUT = "transfer-out";
    public static final String CATEGORY_TYPE_OTHER = "other";    
    
    public static final String CHEQUE = "cheque";
    public static final String ONLINE_TRANSFER = "online transfer";
    
    public static final String CATEGORY_NAME_SPLIT = "Split";

    /**
     * bucketName falls back to "default" in three places: the Java field initializer, the SQL
     * column default, and the Parcel constructor when it reads an empty value.
     */
    public static final String CATEGORY_BUCKET_DEFAULT = "default";
    public static final String CATEGORY_BUCKET_CUSTOM = "custom";
    public static final String CATEGORY_BUCKET_EXTRA = "extra";

    /**
     * String identifier, written by Gson as "id"; equals compares this field, not the int id.
     */
    @DatabaseField
    @SerializedName("id")
    String categoryId;
    
    @DatabaseField(columnName = "name", canBeNull = false)
    String name;    
    
    @DatabaseField(columnName = "display_name")
    String displayName;
    
    @DatabaseField(columnName = "description")
    String description;
    
    /**
     * Background colors default to "#00000000", which is transparent, and text colors to
     * "#FFFFFFFF", which is opaque white.
     */
    @DatabaseField(columnName = "color", canBeNull = false)
    String color = "#00000000";
    
    @DatabaseField(columnName = "color_selected", canBeNull = false)
    String colorSelected = "#00000000";
    
    @DatabaseField(columnName = "txt_color", canBeNull = false)
    String txtColor = "#FFFFFFFF";
    
    @DatabaseField(columnName = "txt_color_selected", canBeNull = false)
    String txtColorSelected = "#FFFFFFFF";
    
    @DatabaseField(columnName = "icon_file_name")
    String iconFileName;
    
    @DatabaseField(columnName = "date_created", canBeNull = false)
    Date dateCreated = new Date();
    
    @DatabaseField(columnName = "date_modified", canBeNull = false)
    Date dateModified = new Date();
    
    @DatabaseField(columnName = "customized", canBeNull = false)
    boolean customized = false;
    
    @DatabaseField
    boolean synced = false;
        
    /**
     * columnDefinition supplies the raw SQL for the column, so the database default 'expense'
     * covers inserts that omit it, while the Java initializer covers newly built objects.
     */
    @DatabaseField(columnName = "type", canBeNull = false, columnDefinition = "text collate nocase not null default 'expense'")
    String type = "expense";
    
    /**
     * Both weights default to 0 in Java and in SQL; getDefaultCategory sets this one to -10 and
     * leaves the user weight at 0.
     */
    @DatabaseField(columnName = "order_priority_weight", canBeNull = false, columnDefinition = "int not null default 0")
    int orderPriorityWeight = 0;
    
    @DatabaseField(columnName = "user_order_priority_weight", canBeNull = false, columnDefinition = "int not null default 0")
    int userOrderPriorityWeight = 0;
    
    @DatabaseField(columnName = "bucket_name", canBeNull = false, columnDefinition = "varchar(255) not null default 'default'")
    String bucketName = CATEGORY_BUCKET_DEFAULT;
    
    /**
     * Stored as a boolean column but carried in a Parcel as the string "true" or "false", as the
     * last field written.
     */
    @DatabaseField(columnName = "text_image", canBeNull = false, columnDefinition = "boolean not null default false")
    boolean textImage = false;

    /**
     * Generated int key; allowGeneratedIdInsert lets a row be inserted with a preset id. In JSON
     * this int appears as "categoryId", while the categoryId field appears as "id".
     */
    @DatabaseField(allowGeneratedIdInsert = true, generatedId = true)
    @SerializedName("categoryId")
    int id;
    
    //Creator for Parcelable
    public static final Creator<Category> CREATOR = new CategoryCreator();

    //Default values for a Category
    public static Category getDefaultCategory() {
        // Builds the fallback "Unknown" category from fixed values and fixed timestamps, so
        // repeated calls give objects equal to each other. The selected background color is opaque
        // white, while the int id stays 0 and displayName stays null.
        Category category = new Category();
        category.setCategoryId(CATEGORY_ID_UNKNOWN);
        category.setName("Unknown");
        category.setDescription("Unknown");
        category.setColor("#FF9acccd");
        category.setTxtColor("#FFFFFFFF");
        category.setTxtColorSelected("#FFFFFFFF");
        category.setColorSelected("#FFFFFFFF");
        category.setIconFileName("unknown");
        category.setType(CATEGORY_TYPE_EXPENSE);
        category.setOrderPriorityWeight(-10);
        
        Date dt = new Date(1405997039000L);
        category.setDateCreated(dt);
        
        dt = new Date(1410860813000L);
        category.setDateModified(dt);
        category.setBucketName(CATEGORY_BUCKET_DEFAULT);

        return category;
    }

    //Empty constructor for OrmLite
    public Category() {
        
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a shift of one read would make
     * every later field take its neighbour's value.
     */
    Category(Parcel parcel) {
        this.id = parcel.readInt();
        this.categoryId = parcel.readString();
        this.name = parcel.readString();
        this.displayName = parcel.readString();
        this.description = parcel.readString();
        this.color = parcel.readString();
        this.colorSelected = parcel.readString();
        this.txtColor = parcel.readString();
        this.txtColorSelected = parcel.readString();
        this.iconFileName = parcel.readString();
        long dateCreatedTime = parcel.readLong();
        this.dateCreated = dateCreatedTime > 0 ? new Date(dateCreatedTime) : null;
        long dateModifiedTime = parcel.readLong();
        // A stored 0, which writeToParcel writes for a null date, reads back as null rather than
        // as the epoch.
        this.dateModified = dateModifiedTime > 0 ? new Date(dateModifiedTime) : null;
        this.customized = Boolean.parseBoolean(parcel.readString());
        this.synced = Boolean.parseBoolean(parcel.readString());
        this.type = parcel.readString();
        this.orderPriorityWeight = parcel.readInt();
        this.userOrderPriorityWeight = parcel.readInt();
        this.bucketName = parcel.readString();

        // An empty bucket name read from the Parcel is replaced with "default", matching the
        // not-null column and its default.
        if ( StringUtils.isEmpty(this.bucketName) ) {
            this.bucketName = CATEGORY_BUCKET_DEFAULT;
        }

        this.textImage = Boolean.parseBoolean(parcel.readString());
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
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

    public boolean isCustomized() {
        return customized;
    }

    public void setCustomized(boolean customized) {
        this.customized = customized;
    }
    
    public boolean isSynced() {
        return synced;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getOrderPriorityWeight() {
        return orderPriorityWeight;
    }

    public void setOrderPriorityWeight(int orderPriorityWeight) {
        this.orderPriorityWeight = orderPriorityWeight;
    }

    public int getUserOrderPriorityWeight() {
        return userOrderPriorityWeight;
    }

    public void setUserOrderPriorityWeight(int userOrderPriorityWeight) {
        this.userOrderPriorityWeight = userOrderPriorityWeight;
    }

    public String getColor() {
        return color;
    }

    public void setTextImage(boolean textImage) { this.textImage = textImage; }

    public boolean isTextImage() { return textImage; }

    /**
     * Background colors go through Utils.getColorCode instead of toColorCode, so the debug
     * override in toColorCode does not reach getColorCode or getColorSelectedCode.
     */
    public int getColorCode() {
        return Utils.getColorCode(getColor());
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getTxtColor() {
        return txtColor;
    }

    public void setTxtColor(String txtColor) {
        this.txtColor = txtColor;
    }

    /**
     * Text colors use toColorCode, so they follow the debug color override when it is active.
     */
    public int getTxtColorCode() {
        return toColorCode(getTxtColor());
    }

    public int getColorSelectedCode() {
        return Utils.getColorCode(getColorSelected());
    }

    public int getTxtColorSelectedCode() {
        return toColorCode(getTxtColorSelected());
    }

    public void setColorSelected(String colorSelected) {
        this.colorSelected = colorSelected;
    }

    public String getTxtColorSelected() {
        return txtColorSelected;
    }

    public void setTxtColorSelected(String txtColorSelected) {
        this.txtColorSelected = txtColorSelected;
    }

    public String getIconFileName() {
        return iconFileName;
    }

    public void setIconFileName(String iconFileName) {
        this.iconFileName = iconFileName;
    }

    public String getColorSelected() {
        return colorSelected;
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

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Turns a color string into an ARGB int. When AppConfig.debug and
     * AppConfig.colorOverrideEnabled are both set and AppConfig.overrideColor is non-empty,
     * colorValue is ignored; for example, an override of "#FFFF0000" makes every text color opaque
     * red. Any exception, including one from a malformed override, returns 0 with no fallback to
     * colorValue.
     */
    public int toColorCode(String colorValue) {
        try {
            
            // the configured override color wins when debugging with the override enabled
            if (AppConfig.debug && AppConfig.colorOverrideEnabled && StringUtils.isNotEmpty(AppConfig.overrideColor)) {
                return Color.parseColor(AppConfig.overrideColor);
            }
            
            return Color.parseColor(colorValue);
        } catch (Exception ep) {
            return 0;
        }
    }

    @Override
    public String toString() {
        return "Category{" + "id=" + id + ", categoryId='" + categoryId
                + '\'' + ", name='" + name + '\'' + ", displayName='"
                + displayName + '\'' + ", description='" + description
                + '\'' + ", color='" + color + '\'' + ", colorSelected='"
                + colorSelected + '\'' + ", txtColor='" + txtColor + '\''
                + ", txtColorSelected='" + txtColorSelected + '\''
                + ", iconFileName='" + iconFileName + '\'' + ", dateCreated="
                + dateCreated + ", dateModified=" + dateModified
                + ", customized=" + customized + ", synced=" + synced
                + ", type='" + type + '\'' + ", orderPriorityWeight="
                + orderPriorityWeight + ", userOrderPriorityWeight="
                + userOrderPriorityWeight + ", bucketName='"
                + bucketName + '\'' + ", textImage='" + textImage + '\'' + '}';
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }


    /**
     * Write order must match the Parcel constructor. Booleans travel as "true" or "false" strings,
     * and a null date is written as 0.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(id);
        parcel.writeString(categoryId);
        parcel.writeString(name);
        parcel.writeString(displayName);
        parcel.writeString(description);
        parcel.writeString(color);
        parcel.writeString(colorSelected);
        parcel.writeString(txtColor);
        parcel.writeString(txtColorSelected);
        parcel.writeString(iconFileName);
        parcel.writeLong(dateCreated != null ? dateCreated.getTime() : 0);
        parcel.writeLong(dateModified != null ? dateModified.getTime() : 0);
        parcel.writeString(Boolean.toString(customized));
        parcel.writeString(Boolean.toString(synced));
        parcel.writeString(type);
        parcel.writeInt(orderPriorityWeight);
        parcel.writeInt(userOrderPriorityWeight);
        parcel.writeString(bucketName);
        parcel.writeString(Boolean.toString(textImage));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The instanceof check lets a subclass instance compare equal to a Category.
        if (!(o instanceof Category)) return false;

        Category category = (Category) o;

        // Only customized, categoryId and name decide equality. The int id, colors, type and
        // weights are ignored, so two rows with different ids can be equal.
        if (customized != category.customized) return false;
        if (categoryId != null ? !categoryId.equals(category.categoryId) : category.categoryId != null) return false;
        if (name != null ? !name.equals(category.name) : category.name != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Combines the same three fields as equals, using multiplier 31. For example, a null
        // categoryId and a null name with customized true give 31*(31*0+0)+1 = 1.
        int result = categoryId != null ? categoryId.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (customized ? 1 : 0);
        return result;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

}
