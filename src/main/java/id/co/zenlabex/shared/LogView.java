package id.co.zenlabex.shared;

/**
 * Holds a Mandatory and an Optional list; either is null until set.
 */
public class LogView {
	private Mandatory mandatory;
	private Optional optional;
	/**
	 * @return the mandatory
	 */
	public Mandatory getMandatory() {
		return mandatory;
	}
	/**
	 * @param mandatory the mandatory to set
	 */
	public void setMandatory(Mandatory mandatory) {
		this.mandatory = mandatory;
	}
	/**
	 * @return the optional
	 */
	public Optional getOptional() {
		return optional;
	}
	/**
	 * @param optional the optional to set
	 */
	public void setOptional(Optional optional) {
		this.optional = optional;
	}
	
	
}
