/*
 * Holds two separate lists of PositionModel entries, one for the person and one for the company.
 * Each list is stored and returned as the same reference, and either is null if never set.
 */
package com.elravo.ifa.app.standard.model;

import java.util.List;

/**
 * 职业列表：个人职业与单位职务
 */
public class PositionListModel {
    private List<PositionModel> personPosition;
    private List<PositionModel> companyPosition;

    /**
     * 职业项（编码、名称）
     */
    public static class PositionModel {
        /**
         * Each entry pairs a code with a title string; the field is title, not name, so callers
         * use getTitle.
         */
        private String code;
        private String title;

        public String getCode() {
            return code;
        }

        public String getTitle() {
            return title;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    public List<PositionModel> getPersonPosition() {
        return personPosition;
    }

    public List<PositionModel> getCompanyPosition() {
        return companyPosition;
    }

    public void setPersonPosition(List<PositionModel> personPosition) {
        this.personPosition = personPosition;
    }

    public void setCompanyPosition(List<PositionModel> companyPosition) {
        this.companyPosition = companyPosition;
    }
}
