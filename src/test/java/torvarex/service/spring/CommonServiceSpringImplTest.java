/*
 * Runs the Spring-configured commonService against the database. It saves a Postage and reads it
 * back by id. It then finds it by HQL with Long, Integer, Double, Date and String parameters.
 * Finally it saves a changed record and a new one in one call.
 */
package torvarex.service.spring;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import model.Postage;

import org.junit.Test;

import torvarex.service.facade.CommonService;
import torvarex.util.SpringContextUtils;

public class CommonServiceSpringImplTest {

    private final CommonService service = (CommonService) SpringContextUtils.getBean("commonService");

    private Postage postage(String emsCode, Integer postNum) {
        Postage postage = new Postage();
        postage.setEmsCode(emsCode);
        postage.setPostNum(postNum);
        return postage;
    }

    @Test
    public void savesFindsAndQueriesWithTypedParameters() {
        Calendar day = Calendar.getInstance();
        // clear() zeroes every field, milliseconds included, so the Date matches exactly when it
        // is bound as a query parameter.
        day.clear();
        day.set(2026, Calendar.MARCH, 1);
        Date postTime = day.getTime();
        Postage saved = postage("CS1", 2);
        saved.setPostWeight(1.5);
        saved.setPostTime(postTime);
        service.addObject(saved);

        // Reading saved.getId() here depends on addObject setting the generated id on the object
        // passed in.
        assertEquals("CS1", service.findObjectById(Postage.class, saved.getId()).getEmsCode());
        assertEquals(Arrays.asList(saved.getId()), service.findByHql(
                "select id from Postage where id = ? and postNum = ? and postWeight = ? and postTime = ? and emsCode = ?",
                Arrays.asList(saved.getId(), 2, 1.5, postTime, "CS1")));

        saved.setPostNum(3);
        Postage added = postage("CS2", 4);
        service.saveAll(Arrays.asList(saved, added));
        // The like pattern picks up both records. Ordering by emsCode puts CS1, now updated to 3,
        // before CS2 with 4.
        assertEquals(Arrays.asList(3, 4), service.findByHql("select postNum from Postage where emsCode like ? order by emsCode",
                Arrays.asList("CS%")));
    }
}
