// Replacement for the sister library's declare main table query: optional value lists and [from, to] date ranges.
package kd.taxc.bdtaxr.common.dto;

import java.util.Collection;
import java.util.Date;

public class DeclareMainTableQueryDto {
    private Collection<Long> orgIds;
    private Collection<String> types;
    private Collection<String> billStatus;
    private Collection<String> declareStatus;
    private Collection<String> payStatus;
    private Date[] createTime;
    private Date[] sbsq;
    private Date[] sbrq;
    private Date[] payDate;

    public Collection<Long> getOrgIds() {
        return orgIds;
    }

    public void setOrgIds(Collection<Long> orgIds) {
        this.orgIds = orgIds;
    }

    public Collection<String> getTypes() {
        return types;
    }

    public void setTypes(Collection<String> types) {
        this.types = types;
    }

    public Collection<String> getBillStatus() {
        return billStatus;
    }

    public void setBillStatus(Collection<String> billStatus) {
        this.billStatus = billStatus;
    }

    public Collection<String> getDeclareStatus() {
        return declareStatus;
    }

    public void setDeclareStatus(Collection<String> declareStatus) {
        this.declareStatus = declareStatus;
    }

    public Collection<String> getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(Collection<String> payStatus) {
        this.payStatus = payStatus;
    }

    public Date[] getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date[] createTime) {
        this.createTime = createTime;
    }

    public Date[] getSbsq() {
        return sbsq;
    }

    public void setSbsq(Date[] sbsq) {
        this.sbsq = sbsq;
    }

    public Date[] getSbrq() {
        return sbrq;
    }

    public void setSbrq(Date[] sbrq) {
        this.sbrq = sbrq;
    }

    public Date[] getPayDate() {
        return payDate;
    }

    public void setPayDate(Date[] payDate) {
        this.payDate = payDate;
    }
}
