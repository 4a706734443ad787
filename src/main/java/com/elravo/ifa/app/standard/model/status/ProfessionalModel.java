/*
 * Target type for the professional-investor JSON that UserStatusModel.setProfessionalInvestorInfo
 * parses. It holds the investor's status values, a question status, the years of investing and an
 * expiry start/end pair. Every field is a String with no initializer, so any field the parser does
 * not fill stays null. The accessors do no conversion or validation.
 */
package com.elravo.ifa.app.standard.model.status;

public class ProfessionalModel {
    private String professionalInvestorStatus;
    /**
     * The expiry start and end are raw strings. Comparing them with the current time, or checking
     * that start precedes end, is left to callers.
     */
    private String professionalInvestorExpireStartTime;
    private String professionalInvestorExpireEndTime;
    /**
     * The self status and the apply status are separate fields with no link enforced between them.
     * Each setter changes only its own field.
     */
    private String professionalInvestorSelfStatus;
    private String professionalInvestorApplyStatus;
    private String userProfessionalQuestionStatus;
    /**
     * Stored as a string rather than a number, so any threshold check on years needs parsing
     * first.
     */
    private String investYears;

    public String getInvestYears() {
        return investYears;
    }

    public String getProfessionalInvestorApplyStatus() {
        return professionalInvestorApplyStatus;
    }

    public String getProfessionalInvestorExpireEndTime() {
        return professionalInvestorExpireEndTime;
    }

    public String getProfessionalInvestorExpireStartTime() {
        return professionalInvestorExpireStartTime;
    }

    public String getProfessionalInvestorSelfStatus() {
        return professionalInvestorSelfStatus;
    }

    public String getProfessionalInvestorStatus() {
        return professionalInvestorStatus;
    }

    public String getUserProfessionalQuestionStatus() {
        return userProfessionalQuestionStatus;
    }

    public void setInvestYears(String investYears) {
        this.investYears = investYears;
    }

    public void setProfessionalInvestorApplyStatus(String professionalInvestorApplyStatus) {
        this.professionalInvestorApplyStatus = professionalInvestorApplyStatus;
    }

    public void setProfessionalInvestorExpireEndTime(String professionalInvestorExpireEndTime) {
        this.professionalInvestorExpireEndTime = professionalInvestorExpireEndTime;
    }

    public void setProfessionalInvestorExpireStartTime(String professionalInvestorExpireStartTime) {
        this.professionalInvestorExpireStartTime = professionalInvestorExpireStartTime;
    }

    public void setProfessionalInvestorSelfStatus(String professionalInvestorSelfStatus) {
        this.professionalInvestorSelfStatus = professionalInvestorSelfStatus;
    }

    public void setProfessionalInvestorStatus(String professionalInvestorStatus) {
        this.professionalInvestorStatus = professionalInvestorStatus;
    }

    public void setUserProfessionalQuestionStatus(String userProfessionalQuestionStatus) {
        this.userProfessionalQuestionStatus = userProfessionalQuestionStatus;
    }
}
