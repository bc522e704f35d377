/*
 * Models one user document page read from JSON, stamping each parsed record with an expiry one
 * hour after parsing. When the record has a URL, fromJson also stores a source name produced by
 * CommonUtils.getPresignedUrl. fromJson does not set the sync date or the synced and flagged
 * flags, which stay null and false until their setters are called.
 */
package com.app.yesu.model;

import com.app.yesu.Utils.CommonUtils;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class UserDocument {
    String recordId, userId, documentId, pageNumber, url,data,documentQuestionId,sourceName;
    /**
     * dateSynced is filled only through setDateSynced.
     */
    String dateSynced, dateCreated, dateModified;
    private boolean isSynced;
    private boolean isFlagged;
    /**
     * Epoch milliseconds taken from Date.getTime in fromJson.
     */
    private long expiryTime;

    /**
     * json must be non-null because it is read without a check; each missing key becomes an empty
     * string through optString.
     */
    public static UserDocument fromJson(ArrayList<UserDocument> userNoteList, JSONObject json) {
        UserDocument userNote = new UserDocument();
        userNote.setRecordId(json.optString("ID"));
        userNote.setUserId(json.optString("UserID"));
        userNote.setDocumentId(json.optString("DocumentID"));
        userNote.setUrl(json.optString("URL"));
        Date date = new Date();
        // For example, parsing at 5,000 ms gives an expiry of 3,605,000 ms, since 60 * 60 * 1000
        // is 3,600,000 ms.
        long timeMilli = date.getTime() + (60 * 60 * 1000); // 1hour expiry
        date.setTime(timeMilli);
        userNote.setExpiryTime(timeMilli);

        // A URL that CommonUtils.isEmpty treats as empty leaves sourceName null, while url still
        // holds the raw string.
        if (!CommonUtils.isEmpty(json.optString("URL"))) {
            userNote.setSourceName(CommonUtils.getPresignedUrl(json.optString("URL")));
        }

        userNote.setData(json.optString("Data"));
        userNote.setPageNumber(json.optString("PageNumber"));
        userNote.setDocumentQuestionId(json.optString("DocumentQuestionID"));
        userNote.setDateModified(json.optString("DateModified"));
        userNote.setDateCreated(json.optString("DateCreated"));
        return userNote;
    }

    public long getExpiryTime() {
        return expiryTime;
    }

    public void setExpiryTime(long expiryTime) {
        this.expiryTime = expiryTime;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public void setSynced(boolean isSynced) {
        this.isSynced = isSynced;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setFlagged(boolean flagged) {
        isFlagged = flagged;
    }

    public String getUrl() {
        return url;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }

    public void setDateCreated(String dateCreated) {
        this.dateCreated = dateCreated;
    }

    public String getDateSynced() {
        return dateSynced;
    }

    public void setDateModified(String dateModified) {
        this.dateModified = dateModified;
    }

    public String getRecordId() {
        return recordId;
    }

    public void setDateSynced(String dateSynced) {
        this.dateSynced = dateSynced;
    }

    public String getDocumentId() {
        return documentId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public String getPageNumber() {
        return pageNumber;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDocumentQuestionId() {
        return documentQuestionId;
    }

    public void setDocumentId(String documentId) {
        this.documentId = documentId;
    }

    public void setPageNumber(String pageNumber) {
        this.pageNumber = pageNumber;
    }

    public boolean isSynced() {
        return isSynced;
    }

    public void setDocumentQuestionId(String documentQuestionId) {
        this.documentQuestionId = documentQuestionId;
    }

    public boolean isFlagged() {
        return isFlagged;
    }

    /**
     * Prints only the record id, document id, page number, url and data.
     */
    @Override
    public String toString() {
        return "========USerDocument==================\n id " + getRecordId() + " || documentID :: " + getDocumentId() + " :: pageNumber ::" + getPageNumber()
                + " :: url :: " + getUrl() + " :: data ::  " + getData();
    }


}
