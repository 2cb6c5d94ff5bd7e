// Replacement for the sister library's declare main query parameters: tax type, org, period and declare type.
package kd.taxc.bdtaxr.common.dto;

import java.util.Date;

public class DeclareMainDataParamsDto {
    private String taxType;
    private Long orgId;
    private Date startDate;
    private Date endDate;
    private String declareType;

    public String getTaxType() {
        return taxType;
    }

    public void setTaxType(String taxType) {
        this.taxType = taxType;
    }

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public String getDeclareType() {
        return declareType;
    }

    public void setDeclareType(String declareType) {
        this.declareType = declareType;
    }
}
