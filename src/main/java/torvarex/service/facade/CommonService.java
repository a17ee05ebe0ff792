/*
 * Persistence operations offered to callers: save one object, save or update a list, load by class
 * and id, and run an HQL query with positional parameters.
 */
package torvarex.service.facade;

import java.util.List;

public interface CommonService {
    /**
     * 保存对象到数据库
     */
    public void addObject(Object obj);

    /**
     * 查找对象
     */
    public <T> T findObjectById(Class<T> clazz, Long id);

    /**
     * 使用Hql语句查询
     */
    public List findByHql(String hql, List paramList);


    /**
     * 批量保存
     *
     * @param objs 可BO或VO
     */
    public void saveAll(List objs);
}
