/*
 * Backs the professional-investor certification page. It stores status values, dates and raw JSON
 * strings, and derives qualification types from the attachment list. The two get*QualifyType
 * methods each re-parse attachmentList on every call and scan it in order. The asset thresholds
 * are fixed literals that ignore the stored fields.
 */
package com.elravo.ifa.app.standard.model;

import android.text.TextUtils;

import com.elravo.king.framework.util.JsonUtils;

import java.io.Serializable;
import java.util.List;

/**
 * 投资者认证页面
 */
public class AccreditedInvestorModel implements Serializable {

    /** 提交申请时候的文件列表，返回格式JSON序列化 **/
    private String attachmentList;

    /** 审核的原因 */
    private String failureReason;

    /** 距离年限 */
    private String gapValue;

    /** 机构类型专业投资者底线模板，JSON序列化 **/
    private String investorTemplate;

    /**
     * 专业投资者申请状态
     * 等待审核：CheckWait 通过：CheckPass 驳回：CheckFail
     */
    private String professionalInvestorApplyStatus;

    /** 专业投资者有效期 个人生效期 **/
    private String professionalInvestorEndTime;

    /**
     * 自认证的结果
     * 0 不是 1 是
     **/
    private String professionalInvestorSelfStatus;

    /** 个人生效期 **/
    private String professionalInvestorStartTime;

    /**
     * 专业投资者状态（0 未审核通过 1 已审核）
     */
    private String professionalInvestorStatus;

    public String getAttachmentList() {
        return attachmentList;
    }

    public String getFailureReason() {
        return failureReason;
    }

    public String getGapValue() {
        return gapValue;
    }

    /**
     * 获取机构资产底线
     */
    public String getInstitutionAsset() {
        // Fixed literal; neither investorTemplate nor any other field changes it.
        return "500";
    }

    /**
     * 机构资产管理总和底线
     */
    public String getInstitutionNetAsset() {
        // Also a fixed literal, independent of the stored template.
        return "1000";
    }

    public String getInstitutionQualifyType() {
        // -1 is the no-match answer. It is returned for a null or empty attachmentList, a null or
        // empty parse result, or a list with no matching attachment.
        String institutionQualifyType = "-1";
        if (TextUtils.isEmpty(attachmentList)) {
            return institutionQualifyType;
        } else {
            // Parsed afresh on every call; nothing is cached between calls.
            List<AttachmentModel> list = JsonUtils.fromJsonList(attachmentList, AttachmentModel.class);
            if (list == null || list.size() == 0) {
                return institutionQualifyType;
            } else {
                for (AttachmentModel attachmentModel : list) {
                    // The first attachment in list order with type "3" or "4" wins: types
                    // ["1","4","3"] return "4", and ["1","2"] fall through to -1.
                    if (!TextUtils.isEmpty(attachmentModel.getType()) && ("3".equals(attachmentModel.getType()) || "4".equals(attachmentModel.getType()))) {
                        return attachmentModel.getType();
                    }
                }
                return institutionQualifyType;
            }
        }
    }

    public String getInvestorTemplate() {
        return investorTemplate;
    }

    /**
     * 获取个人资产底线
     */
    public String getPersonAsset() {
        // Fixed literal, the personal counterpart of getInstitutionAsset.
        return "300";
    }

    /**
     * Mirrors getInstitutionQualifyType but with the personal type codes; a change to one method's
     * parsing does not affect the other.
     */
    public String getPersonalQualifyType() {
        String personalQualifyType = "-1";
        if (TextUtils.isEmpty(attachmentList)) {
            return personalQualifyType;
        } else {
            List<AttachmentModel> list = JsonUtils.fromJsonList(attachmentList, AttachmentModel.class);
            if (list == null || list.size() == 0) {
                return personalQualifyType;
            } else {
                for (AttachmentModel attachmentModel : list) {
                    // Same scan for types "1" or "2": ["3","2","1"] returns "2". One attachment
                    // list can therefore yield both a personal and an institution type.
                    if (!TextUtils.isEmpty(attachmentModel.getType()) && ("1".equals(attachmentModel.getType()) || "2".equals(attachmentModel.getType()))) {
                        return attachmentModel.getType();
                    }
                }
                return personalQualifyType;
            }
        }
    }

    public String getProfessionalInvestorApplyStatus() {
        return professionalInvestorApplyStatus;
    }

    public String getProfessionalInvestorEndTime() {
        return professionalInvestorEndTime;
    }

    /**
     * Returned as stored; the 0/1 meaning given on the field is not checked here.
     */
    public String getProfessionalInvestorSelfStatus() {
        return professionalInvestorSelfStatus;
    }

    public String getProfessionalInvestorStartTime() {
        return professionalInvestorStartTime;
    }

    public String getProfessionalInvestorStatus() {
        return professionalInvestorStatus;
    }

    /**
     * Expected to be a JSON array string; both qualify-type getters read it.
     */
    public void setAttachmentList(String attachmentList) {
        this.attachmentList = attachmentList;
    }

    public void setFailureReason(String failureReason) {
        this.failureReason = failureReason;
    }

    public void setGapValue(String gapValue) {
        this.gapValue = gapValue;
    }

    /**
     * Stored as raw JSON text; nothing in this class parses it.
     */
    public void setInvestorTemplate(String investorTemplate) {
        this.investorTemplate = investorTemplate;
    }

    public void setProfessionalInvestorApplyStatus(String professionalInvestorApplyStatus) {
        this.professionalInvestorApplyStatus = professionalInvestorApplyStatus;
    }

    public void setProfessionalInvestorEndTime(String professionalInvestorEndTime) {
        this.professionalInvestorEndTime = professionalInvestorEndTime;
    }

    public void setProfessionalInvestorSelfStatus(String professionalInvestorSelfStatus) {
        this.professionalInvestorSelfStatus = professionalInvestorSelfStatus;
    }

    public void setProfessionalInvestorStartTime(String professionalInvestorStartTime) {
        this.professionalInvestorStartTime = professionalInvestorStartTime;
    }

    public void setProfessionalInvestorStatus(String professionalInvestorStatus) {
        this.professionalInvestorStatus = professionalInvestorStatus;
    }

}
