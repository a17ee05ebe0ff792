/*
 * A bean that the import tests fill through dotted template columns. The column store.name reaches
 * the referenced Store, which the import looks up by name, adds when cascade is set, or leaves
 * null when the cell is empty.
 */
package model;

/**
 * A caller's entity that points at a Store.
 */
public class Parcel {
    private Long id;
    private String code;
    private Store store;
    private String remark;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Store getStore() {
        return store;
    }

    public void setStore(Store store) {
        this.store = store;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
