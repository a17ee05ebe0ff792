/*
 * Gives non-web code access to Spring beans from one application context. The context is created
 * from applicationContext.xml on the classpath when this class is first loaded; if that load
 * fails, class initialization fails and no bean can be fetched.
 */
package torvarex.util;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * 非Web程序的SpringContext获取
 *
 */
public class SpringContextUtils {
    private static final Log log = LogFactory.getLog(SpringContextUtils.class);

    private static ApplicationContext applicationContext = new ClassPathXmlApplicationContext("applicationContext.xml");

    /**
     * instance() returns this single object, though getBean is static and needs no instance.
     */
    private static final SpringContextUtils instance = new SpringContextUtils();

    public static SpringContextUtils instance() {
        return instance;
    }

    private SpringContextUtils() {

    }

    public static Object getBean(String beanName) {
        // Spring throws when no bean has this name.
        return applicationContext.getBean(beanName);
    }

}
