/*
 * Holds display data for one attached item: four text fields plus two integer ordering values. It
 * has no parsing of its own, so every value arrives through the setters after the no-argument
 * constructor.
 */
package com.app.yesu.model;

public class Attachment {
    String title;
    String subtitle;
    String url;
    String summary;
    /**
     * sequence and level are plain ints with no range check, and until they are set they read back
     * as 0, which looks the same as an explicit 0.
     */
    int sequence;
    int level;

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public Attachment() {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getSummary() {
        return summary;
    }

    public int getSequence() {
        return sequence;
    }
}
