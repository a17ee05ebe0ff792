/*
 * Carries one postage record as a plain bean: a private field for each value, with a getter and
 * setter each, so the importer and Hibernate can read and fill it by property name. Import
 * templates and HQL queries name these properties directly, for example emsCode as the unique key
 * and aimplace as an ordinary column, so renaming a property breaks them.
 */
package model;

import java.util.Date;

/**
 * Sample entity: one postage record, mapped by model/Postage.hbm.xml. The id must stay the first
 * declared field, since BeanUtils.getBeanIdName takes it as the key.
 */
public class Postage {
    private Long id;
    /**
     * The tests fill this from a template's fixed values rather than from a sheet column, and they
     * add it to the key, so one emsCode can be stored once for each storeId.
     */
    private Long storeId;
    private Date postTime;
    /**
     * The fields use wrapper types rather than primitives, so any number can stay null when a
     * record has no value for it.
     */
    private Integer postNum;
    private Double postWeight;
    private Double postage;
    private Double insurance;
    private Double packingfee;
    private String aimplace;
    private String placeDescription;
    /**
     * Test templates mark this column unique, so an import finds an existing record by this value.
     */
    private String emsCode;
    private String remark;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getStoreId() {
        return storeId;
    }

    public void setStoreId(Long storeId) {
        this.storeId = storeId;
    }

    public Date getPostTime() {
        return postTime;
    }

    public void setPostTime(Date postTime) {
        this.postTime = postTime;
    }

    public Integer getPostNum() {
        return postNum;
    }

    public void setPostNum(Integer postNum) {
        this.postNum = postNum;
    }

    public Double getPostWeight() {
        return postWeight;
    }

    public void setPostWeight(Double postWeight) {
        this.postWeight = postWeight;
    }

    public Double getPostage() {
        return postage;
    }

    public void setPostage(Double postage) {
        this.postage = postage;
    }

    public Double getInsurance() {
        return insurance;
    }

    public void setInsurance(Double insurance) {
        this.insurance = insurance;
    }

    public Double getPackingfee() {
        return packingfee;
    }

    public void setPackingfee(Double packingfee) {
        this.packingfee = packingfee;
    }

    public String getAimplace() {
        return aimplace;
    }

    public void setAimplace(String aimplace) {
        this.aimplace = aimplace;
    }

    public String getPlaceDescription() {
        return placeDescription;
    }

    public void setPlaceDescription(String placeDescription) {
        this.placeDescription = placeDescription;
    }

    public String getEmsCode() {
        return emsCode;
    }

    public void setEmsCode(String emsCode) {
        this.emsCode = emsCode;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
