/*
 * Supplies a Velocity template whose text is held in memory, not read from disk. The constructor
 * configures the static Velocity singleton with the string resource loader. getVelocityTemplate
 * uses vw.getTemplatePath() as the template name and vw.getTemplate() as its body, storing the
 * body in the loader's shared repository when that name is missing.
 */
package id.co.zenlabex.shared;

import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.velocity.Template;
import org.apache.velocity.app.Velocity;
import org.apache.velocity.runtime.resource.loader.StringResourceLoader;
import org.apache.velocity.runtime.resource.util.StringResourceRepository;

public class VelocityDbImpl implements VelocityInt {
    private static Log log = LogFactory.getLog(VelocityDbImpl.class);
    private static StringResourceRepository repo = null;

    private VelocityWrapper vw;

    public VelocityDbImpl(VelocityWrapper vw) {
        this.vw = vw;
        Properties p = new Properties();
        p.setProperty("resource.loader", "string");

        p.setProperty("string.resource.loader.class", "org.apache.velocity.runtime.resource.loader.StringResourceLoader");

        try {
            Velocity.init(p);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String getTemplateRepo() {
        return vw.getTemplatePath();
    }

    @Override
    public Template getVelocityTemplate() {
        try {
            log.debug("repo resources " + getTemplateRepo());
            // Once a name exists it is reused, so a later call with the same path but different
            // text still gets the first stored body.
            if (!Velocity.resourceExists(getTemplateRepo())) {
                log.debug("set repo resources");
                repo = StringResourceLoader.getRepository();
                repo.putStringResource(getTemplateRepo(), vw.getTemplate());
            }
            return Velocity.getTemplate(getTemplateRepo());
        } catch (Exception e) {
            log.error(e);
            throw new RuntimeException("Unable to get template: " + e.getMessage());
        }
    }
}
