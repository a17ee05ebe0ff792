package torvarex.vo;

import java.util.List;

/**
 * A built HQL query with its positional parameters, in the order of its "?" marks.
 */
public class Page {
    private String hql;
    /**
     * Element i binds to the (i+1)-th "?" of hql.
     */
    private List queryList;

    public String getHql() {
        return hql;
    }

    public void setHql(String hql) {
        this.hql = hql;
    }

    public List getQueryList() {
        return queryList;
    }

    public void setQueryList(List queryList) {
        this.queryList = queryList;
    }
}
