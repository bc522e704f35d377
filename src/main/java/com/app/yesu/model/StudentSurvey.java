/*
 * Holds a student's survey answers as small integer codes. Five static parse methods fill them
 * from server JSON, each writing its own group of fields on a survey the caller supplies. Yes/no
 * answers use a three-state code: 1 for "true", 2 for "false", and 0 when the key is missing or
 * holds anything else. Flags read with optBoolean only ever become 1 or 2. Numbered choices keep
 * their number when it is an accepted digit and otherwise fall back to 0, and the five task
 * ratings accept only the exact strings "1.00", "2.00" and "3.00". The field groups written by the
 * five methods do not overlap, so applying them in any order to one survey gives the same result.
 * parseImmigrationAndSocial also sends an immigration status code to YesUApp.dataService rather
 * than storing it on the survey.
 */
package com.app.yesu.model;

import com.app.yesu.Utils.CommonUtils;
import com.app.yesu.YesUApp;

import org.json.JSONObject;

/**
 * Plain holder with package-private fields and public accessors. The parse methods write through
 * the setters, not the fields.
 */
public class StudentSurvey {
    int immigrationStatus;
    /**
     * Three-state code from DoHaveSocialMediaAccount: 1 when it reads "true", 2 when "false", and
     * 0 when missing or anything else. The Twitter and Instagram ids are copied whatever this code
     * is.
     */
    int socialMediaAccount;
    /**
     * Copied verbatim from TwitterID and InstagramID. optString returns an empty string for an
     * absent key, so after parsing these are empty rather than null when nothing was sent.
     */
    String twitterId;
    String instagramId;
    /**
     * Holds 1, 2 or 3 when DependentStatusID is exactly that digit, otherwise 0. It is filled by
     * parseMilitary along with the other household answers.
     */
    int dependentStatus;
    /**
     * hasGreenCard, hasI94InPassport and grantedDacaAndSsn form a chain filled by
     * parseImmigrationAndSocial. The green-card answer is read only for immigration status 3, the
     * I-94 answer only when the green-card answer was "false", and the DACA answer only when the
     * I-94 answer was "false". Fields past the point where the chain stops are not written and
     * keep their previous values.
     */
    int hasGreenCard;
    int hasI94InPassport;
    int grantedDacaAndSsn;
    /**
     * Holds 1 to 5 when StudentIncome is that digit, otherwise 0. For example, "4" gives 4, while
     * "4.0" or "" gives 0.
     */
    int studentIncome;
    int studentServedActiveDuty;
    int studentDisabilityRating;
    int married;
    int workingOnMasters;
    int transferring;
    int activeDutyArmedForces;
    int singleParent;
    int fosterCareAfterAge13;
    int emancipatedMinor;
    int someoneOtherThanParentGuardian;
    int homeless;
    /**
     * Holds 1 to 3 from SchoolStatusID, and 0 for any other or missing value.
     */
    int schoolStatus;
    /**
     * Set from WhenToExpectGraduate by parseSchoolStatus, which always stores a non-null string.
     */
    String expectedGraduation;
    int whenToStartCollege;
    int eligibleForMilitaryEducation;
    int studentInArmedForces;
    int parentInArmedForces;
    int parentServedActiveDuty;
    int parentOnActiveDutyOrTransferDone;
    /**
     * The three military-video flags are read with optBoolean, so after parseMilitary they hold
     * only 1 (true) or 2 (false or key missing), never 0.
     */
    int viewedEligibleMilitaryVideo;
    int viewedNotEligibleMilitaryVideo;
    int viewedTransferVideo;
    /**
     * confidentAboutAid, hoursApplyingForAid and confidentAfterAid each hold a choice from 1 to 5.
     * They hold 0 when the server value is not one of the single digits "1" to "5".
     */
    int confidentAboutAid;
    int learnedToApplyForAid;
    int hoursApplyingForAid;
    int confidentAfterAid;
    int parentGraduatedCollege;
    /**
     * The five gsVideo flags are each 1 or 2 after parsing and are spread over three methods.
     * Video 1 is read by parseFinancialAid, videos 2 and 3 by parseGsVideos, and videos 4 and 5 by
     * parseSchoolStatus.
     */
    int gsVideo1Viewed;
    int gsVideo2Viewed;
    int gsVideo3Viewed;
    int gsVideo4Viewed;
    int gsVideo5Viewed;
    /**
     * Task ratings hold 1 to 3, or 0 when unmatched, and each is read by a different method. Task
     * 1 comes from parseFinancialAid, 2 from parseImmigrationAndSocial, 3 from parseMilitary, 4
     * from parseGsVideos and 5 from parseSchoolStatus.
     */
    int task1Rate;
    int task2Rate;
    int task3Rate;
    int task4Rate;
    int task5Rate;
    /**
     * Read by string comparison rather than optBoolean, so unlike the video flags it can be 0 when
     * HasTransferOptionsViewed is missing or is neither "true" nor "false".
     */
    int transferOptionsViewed;

    public int getStudentIncome() {
        return studentIncome;
    }

    public void setWhenToStartCollege(int whenToStartCollege) {
        this.whenToStartCollege = whenToStartCollege;
    }

    public int getSchoolStatus() {
        return schoolStatus;
    }

    public void setTask1Rate(int task1Rate) {
        this.task1Rate = task1Rate;
    }

    public int getWhenToStartCollege() {
        return whenToStartCollege;
    }

    public void setTask2Rate(int task2Rate) {
        this.task2Rate = task2Rate;
    }

    public int getTask1Rate() {
        return task1Rate;
    }

    public void setTask3Rate(int task3Rate) {
        this.task3Rate = task3Rate;
    }

    public int getTask2Rate() {
        return task2Rate;
    }

    public void setTask4Rate(int task4Rate) {
        this.task4Rate = task4Rate;
    }

    public int getTask3Rate() {
        return task3Rate;
    }

    public void setTask5Rate(int task5Rate) {
        this.task5Rate = task5Rate;
    }

    public int getTask4Rate() {
        return task4Rate;
    }

    public void setTransferOptionsViewed(int transferOptionsViewed) {
        this.transferOptionsViewed = transferOptionsViewed;
    }

    public int getTask5Rate() {
        return task5Rate;
    }

    public void setGrantedDacaAndSsn(int grantedDacaAndSsn) {
        this.grantedDacaAndSsn = grantedDacaAndSsn;
    }

    public String getExpectedGraduation() {
        return expectedGraduation;
    }

    public void setEligibleForMilitaryEducation(int eligibleForMilitaryEducation) {
        this.eligibleForMilitaryEducation = eligibleForMilitaryEducation;
    }

    public int getTransferOptionsViewed() {
        return transferOptionsViewed;
    }

    public void setStudentInArmedForces(int studentInArmedForces) {
        this.studentInArmedForces = studentInArmedForces;
    }

    public int getGrantedDacaAndSsn() {
        return grantedDacaAndSsn;
    }

    public void setParentInArmedForces(int parentInArmedForces) {
        this.parentInArmedForces = parentInArmedForces;
    }

    public int getEligibleForMilitaryEducation() {
        return eligibleForMilitaryEducation;
    }

    public void setStudentServedActiveDuty(int studentServedActiveDuty) {
        this.studentServedActiveDuty = studentServedActiveDuty;
    }

    public int getStudentInArmedForces() {
        return studentInArmedForces;
    }

    public void setStudentDisabilityRating(int studentDisabilityRating) {
        this.studentDisabilityRating = studentDisabilityRating;
    }

    public int getParentInArmedForces() {
        return parentInArmedForces;
    }

    public void setViewedEligibleMilitaryVideo(int viewedEligibleMilitaryVideo) {
        this.viewedEligibleMilitaryVideo = viewedEligibleMilitaryVideo;
    }

    public int getStudentServedActiveDuty() {
        return studentServedActiveDuty;
    }

    public void setViewedNotEligibleMilitaryVideo(int viewedNotEligibleMilitaryVideo) {
        this.viewedNotEligibleMilitaryVideo = viewedNotEligibleMilitaryVideo;
    }

    public int getStudentDisabilityRating() {
        return studentDisabilityRating;
    }

    public void setParentServedActiveDuty(int parentServedActiveDuty) {
        this.parentServedActiveDuty = parentServedActiveDuty;
    }

    public int getViewedEligibleMilitaryVideo() {
        return viewedEligibleMilitaryVideo;
    }

    public void setParentOnActiveDutyOrTransferDone(int parentOnActiveDutyOrTransferDone) {
        this.parentOnActiveDutyOrTransferDone = parentOnActiveDutyOrTransferDone;
    }

    public int getViewedNotEligibleMilitaryVideo() {
        return viewedNotEligibleMilitaryVideo;
    }

    public void setViewedTransferVideo(int viewedTransferVideo) {
        this.viewedTransferVideo = viewedTransferVideo;
    }

    public int getParentServedActiveDuty() {
        return parentServedActiveDuty;
    }

    public int getParentOnActiveDutyOrTransferDone() {
        return parentOnActiveDutyOrTransferDone;
    }

    public int getViewedTransferVideo() {
        return viewedTransferVideo;
    }

    public int getConfidentAfterAid() {
        return confidentAfterAid;
    }

    public void setConfidentAfterAid(int confidentAfterAid) {
        this.confidentAfterAid = confidentAfterAid;
    }

    public void setTwitterId(String str) {
        this.twitterId = str;
    }

    public int getParentGraduatedCollege() {
        return parentGraduatedCollege;
    }

    public void setParentGraduatedCollege(int parentGraduatedCollege) {
        this.parentGraduatedCollege = parentGraduatedCollege;
    }

    public void setInstagramId(String str) {
        this.instagramId = str;
    }

    public int getSocialMediaAccount() {
        return socialMediaAccount;
    }

    public void setSocialMediaAccount(int socialMediaAccount) {
        this.socialMediaAccount = socialMediaAccount;
    }

    public void setExpectedGraduation(String str) {
        this.expectedGraduation = str;
    }

    public int getConfidentAboutAid() {
        return confidentAboutAid;
    }

    public void setConfidentAboutAid(int confidentAboutAid) {
        this.confidentAboutAid = confidentAboutAid;
    }

    public int getHoursApplyingForAid() {
        return hoursApplyingForAid;
    }

    public void setHoursApplyingForAid(int hoursApplyingForAid) {
        this.hoursApplyingForAid = hoursApplyingForAid;
    }

    public String getTwitterId() {
        return twitterId;
    }

    public void setLearnedToApplyForAid(int learnedToApplyForAid) {
        this.learnedToApplyForAid = learnedToApplyForAid;
    }

    public String getInstagramId() {
        return instagramId;
    }

    public void setImmigrationStatus(int immigrationStatus) {
        this.immigrationStatus = immigrationStatus;
    }

    public int getLearnedToApplyForAid() {
        return learnedToApplyForAid;
    }

    public void setGsVideo1Viewed(int gsVideo1Viewed) {
        this.gsVideo1Viewed = gsVideo1Viewed;
    }

    public int getImmigrationStatus() {
        return immigrationStatus;
    }

    public void setGsVideo2Viewed(int gsVideo2Viewed) {
        this.gsVideo2Viewed = gsVideo2Viewed;
    }

    public int getGsVideo1Viewed() {
        return gsVideo1Viewed;
    }

    public void setGsVideo3Viewed(int gsVideo3Viewed) {
        this.gsVideo3Viewed = gsVideo3Viewed;
    }

    public int getGsVideo2Viewed() {
        return gsVideo2Viewed;
    }

    public void setGsVideo4Viewed(int gsVideo4Viewed) {
        this.gsVideo4Viewed = gsVideo4Viewed;
    }

    public int getGsVideo3Viewed() {
        return gsVideo3Viewed;
    }

    public void setGsVideo5Viewed(int gsVideo5Viewed) {
        this.gsVideo5Viewed = gsVideo5Viewed;
    }

    public int getGsVideo4Viewed() {
        return gsVideo4Viewed;
    }

    public void setHasGreenCard(int hasGreenCard) {
        this.hasGreenCard = hasGreenCard;
    }

    public int getGsVideo5Viewed() {
        return gsVideo5Viewed;
    }

    public void setHasI94InPassport(int hasI94InPassport) {
        this.hasI94InPassport = hasI94InPassport;
    }

    public int getHasGreenCard() {
        return hasGreenCard;
    }

    public void setMarried(int married) {
        this.married = married;
    }

    public int getHasI94InPassport() {
        return hasI94InPassport;
    }

    public void setWorkingOnMasters(int workingOnMasters) {
        this.workingOnMasters = workingOnMasters;
    }

    public int getMarried() {
        return married;
    }

    public void setActiveDutyArmedForces(int activeDutyArmedForces) {
        this.activeDutyArmedForces = activeDutyArmedForces;
    }

    public int getWorkingOnMasters() {
        return workingOnMasters;
    }

    public void setFosterCareAfterAge13(int fosterCareAfterAge13) {
        this.fosterCareAfterAge13 = fosterCareAfterAge13;
    }

    public int getActiveDutyArmedForces() {
        return activeDutyArmedForces;
    }

    public void setEmancipatedMinor(int emancipatedMinor) {
        this.emancipatedMinor = emancipatedMinor;
    }

    public int getFosterCareAfterAge13() {
        return fosterCareAfterAge13;
    }

    public void setSomeoneOtherThanParentGuardian(int someoneOtherThanParentGuardian) {
        this.someoneOtherThanParentGuardian = someoneOtherThanParentGuardian;
    }

    public int getEmancipatedMinor() {
        return emancipatedMinor;
    }

    public void setHomeless(int homeless) {
        this.homeless = homeless;
    }

    public int getSomeoneOtherThanParentGuardian() {
        return someoneOtherThanParentGuardian;
    }

    public void setTransferring(int transferring) {
        this.transferring = transferring;
    }

    public int getHomeless() {
        return homeless;
    }

    public void setSingleParent(int singleParent) {
        this.singleParent = singleParent;
    }

    public int getTransferring() {
        return transferring;
    }

    public void setDependentStatus(int dependentStatus) {
        this.dependentStatus = dependentStatus;
    }

    public int getSingleParent() {
        return singleParent;
    }

    public void setStudentIncome(int studentIncome) {
        this.studentIncome = studentIncome;
    }

    public int getDependentStatus() {
        return dependentStatus;
    }

    public void setSchoolStatus(int schoolStatus) {
        this.schoolStatus = schoolStatus;
    }

    /**
     * Fills the immigration-document chain, the social-media answer and ids, and task 2's rating.
     * The status code goes to YesUApp.dataService, which is dereferenced here, so it and both
     * arguments must be non-null when this runs.
     */
    public static void parseImmigrationAndSocial(JSONObject responseFromServer, StudentSurvey studentSurvey) {
        // Ids are compared as text: a JSON number 2 renders as "2" and matches, while 2.0 renders
        // as "2.0" and falls through to status 0.
        if (responseFromServer.optString("ImmigrationStatusID").equals("1")) {
            YesUApp.dataService.setImmigrationStatus(1);
        } else if (responseFromServer.optString("ImmigrationStatusID").equals("2")) {
            YesUApp.dataService.setImmigrationStatus(2);
        } else if (responseFromServer.optString("ImmigrationStatusID").equals("3")) {
            // Only status 3 leads into the document questions. For statuses 1, 2 and 0, the
            // green-card, I-94 and DACA fields are left as they were.
            YesUApp.dataService.setImmigrationStatus(3);
            // equalsIgnoreCase accepts "true", "TRUE", or a JSON boolean true, which optString
            // renders as "true".
            if (responseFromServer.optString("DoesHaveGreenCard").equalsIgnoreCase("true")) {
                studentSurvey.setHasGreenCard(1);
            } else if (responseFromServer.optString("DoesHaveGreenCard").equalsIgnoreCase("false")) {
                studentSurvey.setHasGreenCard(2);
                // Only a "false" green-card answer goes on to the I-94 question.
                if (responseFromServer.optString("DoesHaveI94InPassport").equalsIgnoreCase("true")) {
                    studentSurvey.setHasI94InPassport(1);
                } else if (responseFromServer.optString("DoesHaveI94InPassport").equalsIgnoreCase("false")) {
                    studentSurvey.setHasI94InPassport(2);
                    // Only a "false" I-94 answer reaches the DACA question.
                    if (responseFromServer.optString("GrantedDACAandHasSSN").equalsIgnoreCase("true")) {
                        studentSurvey.setGrantedDacaAndSsn(1);
                    } else if (responseFromServer.optString("GrantedDACAandHasSSN").equalsIgnoreCase("false")) {
                        studentSurvey.setGrantedDacaAndSsn(2);
                    } else {
                        // A missing or unrecognised DACA answer stores 0.
                        studentSurvey.setGrantedDacaAndSsn(0);
                    }
                } else {
                    // A missing I-94 answer stores 0 and, like a "true" answer, skips the DACA
                    // question, so grantedDacaAndSsn keeps its earlier value.
                    studentSurvey.setHasI94InPassport(0);
                }
            } else {
                // For example, when DoesHaveGreenCard is absent, optString returns "", so
                // hasGreenCard becomes 0 and neither later question is read.
                studentSurvey.setHasGreenCard(0);
            }
        } else {
            // Any other status, including the empty string that optString returns for an absent
            // key, sends 0.
            YesUApp.dataService.setImmigrationStatus(0);
        }
        // The social-media answer is parsed on every call, whichever immigration branch ran above.
        if (responseFromServer.optString("DoHaveSocialMediaAccount").equalsIgnoreCase("true")) {
            studentSurvey.setSocialMediaAccount(1);
        } else if (responseFromServer.optString("DoHaveSocialMediaAccount").equalsIgnoreCase("false")) {
            studentSurvey.setSocialMediaAccount(2);
        } else {
            studentSurvey.setSocialMediaAccount(0);
        }
        studentSurvey.setTwitterId(responseFromServer.optString("TwitterID"));
        studentSurvey.setInstagramId(responseFromServer.optString("InstagramID"));
        // Ratings must match "1.00", "2.00" or "3.00" exactly. A server value of "2", "2.0", or a
        // JSON number 2 (rendered "2") leaves task 2 at 0.
        if (responseFromServer.optString("Task2RateValue").equals("1.00")) {
            studentSurvey.setTask2Rate(1);
        } else if (responseFromServer.optString("Task2RateValue").equals("2.00")) {
            studentSurvey.setTask2Rate(2);
        } else if (responseFromServer.optString("Task2RateValue").equals("3.00")) {
            studentSurvey.setTask2Rate(3);
        } else {
            studentSurvey.setTask2Rate(0);
        }
    }

    /**
     * Sets the gsVideo2 and gsVideo3 flags and task 4's rating. Every field it touches is written
     * on each call, so no earlier value survives.
     */
    public static void parseGsVideos(JSONObject responseFromServer, StudentSurvey studentSurvey) {
        // optBoolean returns false for a missing key or a value it cannot read as a boolean, so
        // the flag becomes 2 rather than 0 in that case. Only a true value gives 1.
        if (responseFromServer.optBoolean("HasUserViewedGSVideo2")) {
            studentSurvey.setGsVideo2Viewed(1);
        } else {
            studentSurvey.setGsVideo2Viewed(2);
        }
        if (responseFromServer.optBoolean("HasUserViewedGSVideo3")) {
            studentSurvey.setGsVideo3Viewed(1);
        } else {
            studentSurvey.setGsVideo3Viewed(2);
        }
        // Task 4 follows the same exact-string rule as the other task ratings.
        if (responseFromServer.optString("Task4RateValue").equals("1.00")) {
            studentSurvey.setTask4Rate(1);
        } else if (responseFromServer.optString("Task4RateValue").equals("2.00")) {
            studentSurvey.setTask4Rate(2);
        } else if (responseFromServer.optString("Task4RateValue").equals("3.00")) {
            studentSurvey.setTask4Rate(3);
        } else {
            studentSurvey.setTask4Rate(0);
        }
    }

    /**
     * Sets the gsVideo1 flag, the learned-to-apply answer, the two confidence scales, the hours
     * scale and task 1's rating, writing each on every call.
     */
    public static void parseFinancialAid(JSONObject responseFromServer, StudentSurvey studentSurvey) {
        if (responseFromServer.optBoolean("HasUserViewedGSVideo1")) {
            studentSurvey.setGsVideo1Viewed(1);
        } else {
            studentSurvey.setGsVideo1Viewed(2);
        }
        // Three-state yes/no mapping, so a missing key gives 0 rather than 2.
        if (responseFromServer.optString("DidLearnToApplyForFinancialAID").equalsIgnoreCase("true")) {
            studentSurvey.setLearnedToApplyForAid(1);
        } else if (responseFromServer.optString("DidLearnToApplyForFinancialAID").equalsIgnoreCase("false")) {
            studentSurvey.setLearnedToApplyForAid(2);
        } else {
            studentSurvey.setLearnedToApplyForAid(0);
        }
        // Digits only match themselves, so equalsIgnoreCase acts like equals here. "5" gives 5,
        // while "0", "6", "5.0" or a missing key give 0. A JSON number 5 also matches, since
        // optString renders it as "5".
        if (responseFromServer.optString("HowConfidentAboutFinancialAID").equalsIgnoreCase("1")) {
            studentSurvey.setConfidentAboutAid(1);
        } else if (responseFromServer.optString("HowConfidentAboutFinancialAID").equalsIgnoreCase("2")) {
            studentSurvey.setConfidentAboutAid(2);
        } else if (responseFromServer.optString("HowConfidentAboutFinancialAID").equalsIgnoreCase("3")) {
            studentSurvey.setConfidentAboutAid(3);
        } else if (responseFromServer.optString("HowConfidentAboutFinancialAID").equalsIgnoreCase("4")) {
            studentSurvey.setConfidentAboutAid(4);
        } else if (responseFromServer.optString("HowConfidentAboutFinancialAID").equalsIgnoreCase("5")) {
            studentSurvey.setConfidentAboutAid(5);
        } else {
            studentSurvey.setConfidentAboutAid(0);
        }
        // Same 1 to 5 mapping, from the after-aid confidence key.
        if (responseFromServer.optString("HowConfidentAboutAfterFinancialAID").equalsIgnoreCase("1")) {
            studentSurvey.setConfidentAfterAid(1);
        } else if (responseFromServer.optString("HowConfidentAboutAfterFinancialAID").equalsIgnoreCase("2")) {
            studentSurvey.setConfidentAfterAid(2);
        } else if (responseFromServer.optString("HowConfidentAboutAfterFinancialAID").equalsIgnoreCase("3")) {
            studentSurvey.setConfidentAfterAid(3);
        } else if (responseFromServer.optString("HowConfidentAboutAfterFinancialAID").equalsIgnoreCase("4")) {
            studentSurvey.setConfidentAfterAid(4);
        } else if (responseFromServer.optString("HowConfidentAboutAfterFinancialAID").equalsIgnoreCase("5")) {
            studentSurvey.setConfidentAfterAid(5);
        } else {
            studentSurvey.setConfidentAfterAid(0);
        }
        // Same 1 to 5 mapping. The key must match the server's key character for character, or
        // every call yields 0.
        if (responseFromServer.optString("HoursSpentOnApplyingToFinacialAID").equalsIgnoreCase("1")) {
            studentSurvey.setHoursApplyingForAid(1);
        } else if (responseFromServer.optString("HoursSpentOnApplyingToFinacialAID").equalsIgnoreCase("2")) {
            studentSurvey.setHoursApplyingForAid(2);
        } else if (responseFromServer.optString("HoursSpentOnApplyingToFinacialAID").equalsIgnoreCase("3")) {
            studentSurvey.setHoursApplyingForAid(3);
        } else if (responseFromServer.optString("HoursSpentOnApplyingToFinacialAID").equalsIgnoreCase("4")) {
            studentSurvey.setHoursApplyingForAid(4);
        } else if (responseFromServer.optString("HoursSpentOnApplyingToFinacialAID").equalsIgnoreCase("5")) {
            studentSurvey.setHoursApplyingForAid(5);
        } else {
            studentSurvey.setHoursApplyingForAid(0);
        }
        // Task 1 uses the same exact "1.00"/"2.00"/"3.00" match.
        if (responseFromServer.optString("Task1RateValue").equals("1.00")) {
            studentSurvey.setTask1Rate(1);
        } else if (responseFromServer.optString("Task1RateValue").equals("2.00")) {
            studentSurvey.setTask1Rate(2);
        } else if (responseFromServer.optString("Task1RateValue").equals("3.00")) {
            studentSurvey.setTask1Rate(3);
        } else {
            studentSurvey.setTask1Rate(0);
        }
    }

    /**
     * Sets the military answers, the dependency, income, marital and household answers, the three
     * military-video flags and task 3's rating. Every field it touches gets a value on each call,
     * unlike the immigration chain, so parsing a newer response fully replaces this group.
     */
    public static void parseMilitary(JSONObject responseFromServer, StudentSurvey studentSurvey) {
        // Each yes/no key here uses the same mapping: "true" to 1, "false" to 2, and anything
        // else, including a missing key, to 0.
        if (responseFromServer.optString("IsEligibleForMilitaryEducationBenefits").equalsIgnoreCase("true")) {
            studentSurvey.setEligibleForMilitaryEducation(1);
        } else if (responseFromServer.optString("IsEligibleForMilitaryEducationBenefits").equalsIgnoreCase("false")) {
            studentSurvey.setEligibleForMilitaryEducation(2);
        } else {
            studentSurvey.setEligibleForMilitaryEducation(0);
        }
        if (responseFromServer.optString("IsStudentInUSArmedForce").equalsIgnoreCase("true")) {
            studentSurvey.setStudentInArmedForces(1);
        } else if (responseFromServer.optString("IsStudentInUSArmedForce").equalsIgnoreCase("false")) {
            studentSurvey.setStudentInArmedForces(2);
        } else {
            studentSurvey.setStudentInArmedForces(0);
        }
        if (responseFromServer.optString("IsParentInUSArmedForce").equalsIgnoreCase("true")) {
            studentSurvey.setParentInArmedForces(1);
        } else if (responseFromServer.optString("IsParentInUSArmedForce").equalsIgnoreCase("false")) {
            studentSurvey.setParentInArmedForces(2);
        } else {
            studentSurvey.setParentInArmedForces(0);
        }
        if (responseFromServer.optString("DidStudentServeActiveDuty").equalsIgnoreCase("true")) {
            studentSurvey.setStudentServedActiveDuty(1);
        } else if (responseFromServer.optString("DidStudentServeActiveDuty").equalsIgnoreCase("false")) {
            studentSurvey.setStudentServedActiveDuty(2);
        } else {
            studentSurvey.setStudentServedActiveDuty(0);
        }
        if (responseFromServer.optString("DoesStudentDisabilityRating").equalsIgnoreCase("true")) {
            studentSurvey.setStudentDisabilityRating(1);
        } else if (responseFromServer.optString("DoesStudentDisabilityRating").equalsIgnoreCase("false")) {
            studentSurvey.setStudentDisabilityRating(2);
        } else {
            studentSurvey.setStudentDisabilityRating(0);
        }
        // The key is matched exactly as written here, and any other spelling from the server
        // leaves this at 0.
        if (responseFromServer.optString("IsParentGraduateFromCollage").equalsIgnoreCase("true")) {
            studentSurvey.setParentGraduatedCollege(1);
        } else if (responseFromServer.optString("IsParentGraduateFromCollage").equalsIgnoreCase("false")) {
            studentSurvey.setParentGraduatedCollege(2);
        } else {
            studentSurvey.setParentGraduatedCollege(0);
        }
        // Video flags come from optBoolean, so a missing key counts as not viewed (2) rather than
        // unknown.
        if (responseFromServer.optBoolean("HasUserViewedEligibleForMilitaryVideo")) {
            studentSurvey.setViewedEligibleMilitaryVideo(1);
        } else {
            studentSurvey.setViewedEligibleMilitaryVideo(2);
        }
        if (responseFromServer.optBoolean("HasUserViewedNotEligibleForMilitaryVideo")) {
            studentSurvey.setViewedNotEligibleMilitaryVideo(1);
        } else {
            studentSurvey.setViewedNotEligibleMilitaryVideo(2);
        }
        if (responseFromServer.optString("DidParentServeActiveDuty").equalsIgnoreCase("true")) {
            studentSurvey.setParentServedActiveDuty(1);
        } else if (responseFromServer.optString("DidParentServeActiveDuty").equalsIgnoreCase("false")) {
            studentSurvey.setParentServedActiveDuty(2);
        } else {
            studentSurvey.setParentServedActiveDuty(0);
        }
        if (responseFromServer.optString("IsParentOnActiveDutyOrTransferDone").equalsIgnoreCase("true")) {
            studentSurvey.setParentOnActiveDutyOrTransferDone(1);
        } else if (responseFromServer.optString("IsParentOnActiveDutyOrTransferDone").equalsIgnoreCase("false")) {
            studentSurvey.setParentOnActiveDutyOrTransferDone(2);
        } else {
            studentSurvey.setParentOnActiveDutyOrTransferDone(0);
        }
        // Same 1-or-2 rule for the transfer video flag.
        if (responseFromServer.optBoolean("HasUserViewedEligibleToTransferVideo")) {
            studentSurvey.setViewedTransferVideo(1);
        } else {
            studentSurvey.setViewedTransferVideo(2);
        }
        // Only the digits "1" to "3" are kept. For example, "3" gives 3, and "4" or "" gives 0.
        if (responseFromServer.optString("DependentStatusID").equalsIgnoreCase("1")) {
            studentSurvey.setDependentStatus(1);
        } else if (responseFromServer.optString("DependentStatusID").equalsIgnoreCase("2")) {
            studentSurvey.setDependentStatus(2);
        } else if (responseFromServer.optString("DependentStatusID").equalsIgnoreCase("3")) {
            studentSurvey.setDependentStatus(3);
        } else {
            studentSurvey.setDependentStatus(0);
        }
        // Only the digits "1" to "5" are kept, so a JSON number 3 (rendered "3") gives 3, while
        // "3.5" gives 0.
        if (responseFromServer.optString("StudentIncome").equalsIgnoreCase("1")) {
            studentSurvey.setStudentIncome(1);
        } else if (responseFromServer.optString("StudentIncome").equalsIgnoreCase("2")) {
            studentSurvey.setStudentIncome(2);
        } else if (responseFromServer.optString("StudentIncome").equalsIgnoreCase("3")) {
            studentSurvey.setStudentIncome(3);
        } else if (responseFromServer.optString("StudentIncome").equalsIgnoreCase("4")) {
            studentSurvey.setStudentIncome(4);
        } else if (responseFromServer.optString("StudentIncome").equalsIgnoreCase("5")) {
            studentSurvey.setStudentIncome(5);
        } else {
            studentSurvey.setStudentIncome(0);
        }
        if (responseFromServer.optString("IsMarried").equalsIgnoreCase("true")) {
            studentSurvey.setMarried(1);
        } else if (responseFromServer.optString("IsMarried").equalsIgnoreCase("false")) {
            studentSurvey.setMarried(2);
        } else {
            studentSurvey.setMarried(0);
        }
        if (responseFromServer.optString("IsWorkingOnMastersDegree").equalsIgnoreCase("true")) {
            studentSurvey.setWorkingOnMasters(1);
        } else if (responseFromServer.optString("IsWorkingOnMastersDegree").equalsIgnoreCase("false")) {
            studentSurvey.setWorkingOnMasters(2);
        } else {
            studentSurvey.setWorkingOnMasters(0);
        }
        if (responseFromServer.optString("IsActiveDutyArmedForces").equalsIgnoreCase("true")) {
            studentSurvey.setActiveDutyArmedForces(1);
        } else if (responseFromServer.optString("IsActiveDutyArmedForces").equalsIgnoreCase("false")) {
            studentSurvey.setActiveDutyArmedForces(2);
        } else {
            studentSurvey.setActiveDutyArmedForces(0);
        }
        if (responseFromServer.optString("AreYouSingleParent").equalsIgnoreCase("true")) {
            studentSurvey.setSingleParent(1);
        } else if (responseFromServer.optString("AreYouSingleParent").equalsIgnoreCase("false")) {
            studentSurvey.setSingleParent(2);
        } else {
            studentSurvey.setSingleParent(0);
        }
        if (responseFromServer.optString("WasInFosterCareAfterAge13").equalsIgnoreCase("true")) {
            studentSurvey.setFosterCareAfterAge13(1);
        } else if (responseFromServer.optString("WasInFosterCareAfterAge13").equalsIgnoreCase("false")) {
            studentSurvey.setFosterCareAfterAge13(2);
        } else {
            studentSurvey.setFosterCareAfterAge13(0);
        }
        if (responseFromServer.optString("AreEmancipatedMinor").equalsIgnoreCase("true")) {
            studentSurvey.setEmancipatedMinor(1);
        } else if (responseFromServer.optString("AreEmancipatedMinor").equalsIgnoreCase("false")) {
            studentSurvey.setEmancipatedMinor(2);
        } else {
            studentSurvey.setEmancipatedMinor(0);
        }
        if (responseFromServer.optString("IsSomeoneOtherThanParentGuardian").equalsIgnoreCase("true")) {
            studentSurvey.setSomeoneOtherThanParentGuardian(1);
        } else if (responseFromServer.optString("IsSomeoneOtherThanParentGuardian").equalsIgnoreCase("false")) {
            studentSurvey.setSomeoneOtherThanParentGuardian(2);
        } else {
            studentSurvey.setSomeoneOtherThanParentGuardian(0);
        }
        if (responseFromServer.optString("IsHomeless").equalsIgnoreCase("true")) {
            studentSurvey.setHomeless(1);
        } else if (responseFromServer.optString("IsHomeless").equalsIgnoreCase("false")) {
            studentSurvey.setHomeless(2);
        } else {
            studentSurvey.setHomeless(0);
        }
        // Task 3 uses the exact "1.00"/"2.00"/"3.00" match.
        if (responseFromServer.optString("Task3RateValue").equals("1.00")) {
            studentSurvey.setTask3Rate(1);
        } else if (responseFromServer.optString("Task3RateValue").equals("2.00")) {
            studentSurvey.setTask3Rate(2);
        } else if (responseFromServer.optString("Task3RateValue").equals("3.00")) {
            studentSurvey.setTask3Rate(3);
        } else {
            studentSurvey.setTask3Rate(0);
        }
    }

    /**
     * Sets the school status, expected graduation text, start-of-college answer, gsVideo4 and
     * gsVideo5 flags, the two transfer answers and task 5's rating, writing each on every call.
     */
    public static void parseSchoolStatus(JSONObject responseFromServer, StudentSurvey studentSurvey) {
        // Only "1" to "3" are kept, and any other value gives 0.
        if (responseFromServer.optString("SchoolStatusID").equalsIgnoreCase("1")) {
            studentSurvey.setSchoolStatus(1);
        } else if (responseFromServer.optString("SchoolStatusID").equalsIgnoreCase("2")) {
            studentSurvey.setSchoolStatus(2);
        } else if (responseFromServer.optString("SchoolStatusID").equalsIgnoreCase("3")) {
            studentSurvey.setSchoolStatus(3);
        } else {
            studentSurvey.setSchoolStatus(0);
        }
        // optString returns "" for a missing key, and both branches below store a non-null string,
        // so expectedGraduation is never null after this method.
        String wtg = responseFromServer.optString("WhenToExpectGraduate");
        if (CommonUtils.isEmpty(wtg)) {
            studentSurvey.setExpectedGraduation("");
        } else {
            studentSurvey.setExpectedGraduation(wtg);
        }
        // WhenToStartCollege is read as a yes/no string: "true" to 1, "false" to 2, and anything
        // else to 0.
        if (responseFromServer.optString("WhenToStartCollege").equalsIgnoreCase("true")) {
            studentSurvey.setWhenToStartCollege(1);
        } else if (responseFromServer.optString("WhenToStartCollege").equalsIgnoreCase("false")) {
            studentSurvey.setWhenToStartCollege(2);
        } else {
            studentSurvey.setWhenToStartCollege(0);
        }
        // optBoolean gives 1 or 2 here, so videos 4 and 5 are never 0 after this call.
        if (responseFromServer.optBoolean("HasUserViewedGSVideo4")) {
            studentSurvey.setGsVideo4Viewed(1);
        } else {
            studentSurvey.setGsVideo4Viewed(2);
        }
        if (responseFromServer.optBoolean("HasUserViewedGSVideo5")) {
            studentSurvey.setGsVideo5Viewed(1);
        } else {
            studentSurvey.setGsVideo5Viewed(2);
        }
        // Three-state mapping, where a missing IsTransferring gives 0.
        if (responseFromServer.optString("IsTransferring").equalsIgnoreCase("true")) {
            studentSurvey.setTransferring(1);
        } else if (responseFromServer.optString("IsTransferring").equalsIgnoreCase("false")) {
            studentSurvey.setTransferring(2);
        } else {
            studentSurvey.setTransferring(0);
        }
        // Compared as a string, so a missing key gives 0 instead of the 2 an optBoolean read would
        // give.
        if (responseFromServer.optString("HasTransferOptionsViewed").equalsIgnoreCase("true")) {
            studentSurvey.setTransferOptionsViewed(1);
        } else if (responseFromServer.optString("HasTransferOptionsViewed").equalsIgnoreCase("false")) {
            studentSurvey.setTransferOptionsViewed(2);
        } else {
            studentSurvey.setTransferOptionsViewed(0);
        }
        // Task 5 uses the same exact-string rating match.
        if (responseFromServer.optString("Task5RateValue").equals("1.00")) {
            studentSurvey.setTask5Rate(1);
        } else if (responseFromServer.optString("Task5RateValue").equals("2.00")) {
            studentSurvey.setTask5Rate(2);
        } else if (responseFromServer.optString("Task5RateValue").equals("3.00")) {
            studentSurvey.setTask5Rate(3);
        } else {
            studentSurvey.setTask5Rate(0);
        }
    }
}
