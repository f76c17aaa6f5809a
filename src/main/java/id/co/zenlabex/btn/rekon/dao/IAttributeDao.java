/*
 * Contract for reading the reconciliation account number and its owner as strings.
 */
package id.co.zenlabex.btn.rekon.dao;

public interface IAttributeDao {
	String getRekonRekeningNumber();
	String getRekonRekeningOwner();
}
