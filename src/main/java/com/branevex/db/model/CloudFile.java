/*
 * Maps rows of the cloud_file table through OrmLite. Each row links a file, known by server bucket
 * and server file name, to a local file name and to the table name and row id it belongs to, along
 * with a download flag. It only holds data: OrmLite or the setters fill the fields, and nothing
 * here reads or moves files. Every column except the generated id is declared not null, so each
 * string must be set before the row is inserted. It is neither Parcelable nor Serializable, and
 * equality covers every field.
 */
package com.branevex.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "cloud_file")
public class CloudFile extends BaseObject {
    /**
     * Generated key; allowGeneratedIdInsert lets a row be inserted with a preset id.
     */
    @DatabaseField(allowGeneratedIdInsert = true, generatedId = true)
    int id;

    @DatabaseField(canBeNull = false, columnName = "download")
    boolean download;

    /**
     * originTable and originId together name the row this file belongs to; originId is a string,
     * so it can hold string keys as well as numbers written as text.
     */
    @DatabaseField(canBeNull = false, columnName = "origin_table")
    String originTable;
    @DatabaseField(canBeNull = false, columnName = "origin_id")
    String originId;

    @DatabaseField(canBeNull = false, columnName = "server_file_name")
    String serverFileName;
    @DatabaseField(canBeNull = false, columnName = "local_file_name")
    String localFileName;
    @DatabaseField(canBeNull = false, columnName = "server_bucket_name")
    String serverBucketName;

    public CloudFile() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isDownload() {
        return download;
    }

    public void setDownload(boolean download) {
        this.download = download;
    }

    public String getOriginTable() {
        return originTable;
    }

    public void setOriginTable(String originTable) {
        this.originTable = originTable;
    }

    public String getOriginId() {
        return originId;
    }

    public void setOriginId(String originId) {
        this.originId = originId;
    }

    public String getServerFileName() {
        return serverFileName;
    }

    public void setServerFileName(String serverFileName) {
        this.serverFileName = serverFileName;
    }

    public String getLocalFileName() {
        return localFileName;
    }

    public void setLocalFileName(String localFileName) {
        this.localFileName = localFileName;
    }

    public String getServerBucketName() {
        return serverBucketName;
    }

    public void setServerBucketName(String serverBucketName) {
        this.serverBucketName = serverBucketName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing with getClass means a subclass instance never equals a CloudFile, unlike the
        // instanceof checks in Category and BillerType.
        if (o == null || getClass() != o.getClass()) return false;

        CloudFile cloudFile = (CloudFile) o;

        if (download != cloudFile.download) return false;
        // The id is part of equality, so an unsaved copy with id 0 does not equal its stored row
        // even when every other field matches.
        if (id != cloudFile.id) return false;
        if (localFileName != null ? !localFileName.equals(cloudFile.localFileName) : cloudFile.localFileName != null)
            return false;
        if (originId != null ? !originId.equals(cloudFile.originId) : cloudFile.originId != null) return false;
        if (originTable != null ? !originTable.equals(cloudFile.originTable) : cloudFile.originTable != null)
            return false;
        if (serverBucketName != null ? !serverBucketName.equals(cloudFile.serverBucketName) : cloudFile.serverBucketName != null)
            return false;
        if (serverFileName != null ? !serverFileName.equals(cloudFile.serverFileName) : cloudFile.serverFileName != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Folds every field that equals compares, starting from id and using multiplier 31, so
        // equal objects always produce the same hash.
        int result = id;
        result = 31 * result + (download ? 1 : 0);
        result = 31 * result + (originTable != null ? originTable.hashCode() : 0);
        result = 31 * result + (originId != null ? originId.hashCode() : 0);
        result = 31 * result + (serverFileName != null ? serverFileName.hashCode() : 0);
        result = 31 * result + (localFileName != null ? localFileName.hashCode() : 0);
        result = 31 * result + (serverBucketName != null ? serverBucketName.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("CloudFile{");
        sb.append("id=").append(id);
        sb.append(", download=").append(download);
        sb.append(", originTable='").append(originTable).append('\'');
        sb.append(", originId='").append(originId).append('\'');
        sb.append(", serverFileName='").append(serverFileName).append('\'');
        sb.append(", localFileName='").append(localFileName).append('\'');
        sb.append(", serverBucketName='").append(serverBucketName).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
