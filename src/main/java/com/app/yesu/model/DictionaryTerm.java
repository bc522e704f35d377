/*
 * Holds one dictionary entry, a name with its definition and a type code, parsed by fromJson from
 * a JSON object. Its string fields are read with optString, so missing keys give empty strings.
 */
package com.app.yesu.model;

import org.json.JSONObject;

public class DictionaryTerm {
    String name;
    String definition;
    String dictionaryId;
    String dateCreated;
    String type;

    public static DictionaryTerm fromJson(JSONObject jsonObject) {
        DictionaryTerm term = new DictionaryTerm();

        term.setDateCreated(jsonObject.optString("DateCreated"));
        term.setDefinition(jsonObject.optString("Definition"));
        term.setDictionaryId(jsonObject.optString("DictionaryID"));
        term.setName(jsonObject.optString("Name"));

        // Type falls back to "1" only when the key is absent. {"Name":"x"} gives type "1" and
        // {"Type":"2"} gives "2", while a present but empty Type stays empty and a numeric Type of
        // 3 is stored as the string "3".
        if (jsonObject.has("Type"))
            term.setType(jsonObject.optString("Type"));
        else
            term.setType("1");
        return term;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDefinition() {
        return definition;
    }

    public void setDictionaryId(String dictionaryId) {
        this.dictionaryId = dictionaryId;
    }

    public String getType() {
        return type;
    }

    public void setDefinition(String definition) {
        this.definition = definition;
    }

    public void setDateCreated(String dateCreated) {
        this.dateCreated = dateCreated;
    }

    public void setType(String type) {
        this.type = type;
    }

}
