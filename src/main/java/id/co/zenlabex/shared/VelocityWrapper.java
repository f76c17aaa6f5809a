package id.co.zenlabex.shared;

/**
 * Where a Velocity template comes from. Type 1: the template text from the database, kept in
 * the string repository under templatePath. Type 2: the file named template in the directory
 * templatePath.
 */
public class VelocityWrapper {

	/**
	 * 0 until set, which is neither type 1 nor type 2.
	 */
	private int type;
	private String template;
	private String templatePath;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTemplate() {
		return template;
	}

	public void setTemplate(String template) {
		this.template = template;
	}

	public String getTemplatePath() {
		return templatePath;
	}

	public void setTemplatePath(String templatePath) {
		this.templatePath = templatePath;
	}
}
