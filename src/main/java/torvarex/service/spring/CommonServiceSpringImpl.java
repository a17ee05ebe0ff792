/*
 * Implements the persistence operations through Spring's HibernateTemplate, so each call runs in a
 * Hibernate session that the template opens or joins. A SessionFactory must be set on this
 * HibernateDaoSupport before any method is used.
 */
package torvarex.service.spring;

import torvarex.service.facade.CommonService;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;
import org.springframework.orm.hibernate3.HibernateCallback;
import org.springframework.orm.hibernate3.support.HibernateDaoSupport;

public class CommonServiceSpringImpl extends HibernateDaoSupport implements CommonService {

    public void addObject(Object object) {
        getHibernateTemplate().save(object);
    }

    public void saveAll(List objs) {
        // saveOrUpdateAll inserts or updates each element, depending on whether Hibernate sees it
        // as new.
        getHibernateTemplate().saveOrUpdateAll(objs);
    }

    public <T> T findObjectById(Class<T> clazz, Long id) {
        // Hibernate's get returns null when no row has this id, so callers must check the result.
        return (T) this.getHibernateTemplate().get(clazz, id);
    }


    public List findByHql(final String hql, final List paramList) {
        // The callback receives the template's session, and executeFind hands back the query
        // result as a List.
        return getHibernateTemplate().executeFind(new HibernateCallback() {
            public Object doInHibernate(Session session) throws SQLException {
                Query query = session.createQuery(hql);
                if (paramList != null) {
                    // Parameters bind by 0-based position in list order, so element i fills the
                    // i-th ? in the HQL; a null list binds nothing.
                    for (int i = 0; i < paramList.size(); i++) {
                        if (paramList.get(i) instanceof Double) {
                            query.setDouble(i, (Double) paramList.get(i));
                        } else if (paramList.get(i) instanceof Long) {
                            query.setLong(i, (Long) paramList.get(i));
                        } else if (paramList.get(i) instanceof Integer) {
                            // Integer values are widened and bound as long.
                            query.setLong(i, (Integer) paramList.get(i));
                        } else if (paramList.get(i) instanceof Boolean) {
                            query.setBoolean(i, (Boolean) paramList.get(i));
                        } else if (paramList.get(i) instanceof Date) {
                            // setDate binds with Hibernate's date type, which carries the date
                            // part only.
                            query.setDate(i, (Date) paramList.get(i));
                        } else {
                            // Every other type is left to Hibernate to infer.
                            query.setParameter(i, paramList.get(i));
                        }
                    }
                }

                return query.list();
            }
        });
    }

}
