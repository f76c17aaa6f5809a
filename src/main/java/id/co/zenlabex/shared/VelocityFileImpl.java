/*
 * Loads a template from disk with a VelocityEngine owned by each instance and rooted at
 * vw.getTemplatePath(), so vw.getTemplate() names a file relative to that folder.
 */
package id.co.zenlabex.shared;

import java.util.Properties;

import org.apache.log4j.Logger;
import org.apache.velocity.Template;
import org.apache.velocity.app.VelocityEngine;

public class VelocityFileImpl implements VelocityInt{
	private static Logger log = Logger.getLogger(VelocityFileImpl.class);

	private VelocityWrapper vw;
	
	// velocity engine
	private VelocityEngine ve;

	public VelocityFileImpl(VelocityWrapper vw ){
		this.vw = vw;
		ve = new VelocityEngine();
		// This engine's own settings: another loader's folder is not seen here.
		Properties props = new Properties();
		props.setProperty("resource.loader", "file");
		props.setProperty("class.resource.loader.class", "org.apache.velocity.runtime.resource.loader.FileResourceLoader");
		props.setProperty("file.resource.loader.path",vw.getTemplatePath());
        try {
            ve.init(props);
        } catch (Exception e) {
            log.error(e);
        }

    }

	@Override
	public Template getVelocityTemplate() {
		try {
			// A missing or unparsable file comes back as a RuntimeException carrying the original
			// message.
			return ve.getTemplate(vw.getTemplate());
		} catch(Exception ex ){
			log.error(ex);
			throw new RuntimeException("Unable to get template: " + ex.getMessage());
		}
	}

}
