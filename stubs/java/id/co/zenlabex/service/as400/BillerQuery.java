/*
 * Plain stand-in for the maker's AS400 biller service (a separate server): a biller row.
 */
package id.co.zenlabex.service.as400;

public class BillerQuery implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
}
