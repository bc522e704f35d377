/*
 * Maps one entry of a document's DocumentCategoryMapping array to four string identifiers that
 * link a document to a category and a subcategory. Document.fromJson calls fromJson once for each
 * array element.
 */
package com.app.yesu.model;

import org.json.JSONObject;

public class CategoryMapping {
    String id;
    String documentId;
    String docCategoryId;
    String docSubcategoryId;

    /**
     * Each field uses optString, so a missing key yields an empty string instead of an exception,
     * and an entry with no DocCategoryID still builds with getDocCategoryId returning "". Numeric
     * ids become their text form, so 7 reads back as "7".
     */
    public static CategoryMapping fromJson(JSONObject jsonObject) {
        CategoryMapping categoryMapping = new CategoryMapping();
        categoryMapping.setId(jsonObject.optString("ID"));
        categoryMapping.setDocumentId(jsonObject.optString("DocumentID"));
        categoryMapping.setDocCategoryId(jsonObject.optString("DocCategoryID"));
        categoryMapping.setDocSubcategoryId(jsonObject.optString("DocSubcategoryID"));
        return categoryMapping;
    }

    public String getDocCategoryId() {
        return docCategoryId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDocSubcategoryId() {
        return docSubcategoryId;
    }

    public void setDocumentId(String documentId) {
        this.documentId = documentId;
    }

    public void setDocCategoryId(String docCategoryId) {
        this.docCategoryId = docCategoryId;
    }

    public void setDocSubcategoryId(String docSubcategoryId) {
        this.docSubcategoryId = docSubcategoryId;
    }
}
