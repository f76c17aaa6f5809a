/*
 * Builds arrays of NameValue pairs, each with the name "$SKIP" (or "$INCLUDE" in one case) and a
 * slash-separated path of property names, such as "company/sites". There are two styles. The
 * "Compact" methods take a caller's array and pass it through ArrayUtil.addToArray once per entry,
 * returning the final array. The "SkipAttribute" methods take no input and build a new array from
 * a LinkedList. Nothing is shared between calls: each method builds fresh NameValue objects, so
 * calls can run in any order or at the same time. Many path sets repeat each other with a leading
 * segment added or removed.
 */
package id.co.zenlabex.shared;

import id.co.zenlabex.service.NameValue;

import java.util.LinkedList;
import java.util.List;

/**
 * Only static methods and no fields, so every result depends only on the argument passed in.
 */
public class SkipUtil {

	/**
	 * Adds five "$SKIP" paths, all under "project/". The reassigned parameter is not seen by the
	 * caller, so callers must use the returned array. The first five entries of
	 * setProjectEquipmentCompact are the same five paths.
	 */
	public static NameValue[] setMonthlyPlanningCompact(NameValue[] filterArray)
			throws Exception {
		NameValue filter = new NameValue();
		// 1st
		filter.setName("$SKIP");
		filter.setValue("project/company");
		// Each call's result is passed to the next call, so the paths go through
		// ArrayUtil.addToArray in the order written, and the last result is what is returned.
		filterArray = (NameValue[]) ArrayUtil.addToArray(filterArray, filter);

		// A new NameValue is created for every entry instead of calling the setters again on the
		// previous one, which may still be referenced from the array just built.
		filter = new NameValue();
		// 2nd
		filter.setName("$SKIP");
		filter.setValue("project/site");
		filterArray = (NameValue[]) ArrayUtil.addToArray(filterArray, filter);

		filter = new NameValue();
		// 3rd
		filter.setName("$SKIP");
		filter.setValue("project/projectPits");
		filterArray = (NameValue[]) ArrayUtil.addToArray(filterArray, filter);

		filter = new NameValue();
		// 4th
		filter.setName("$SKIP");
		filter.setValue("project/projectEquipmentClasses");
		filterArray = (NameValue[]) ArrayUtil.addToArray(filterArray, filter);

		filter = new NameValue();
		// 5th
		filter.setName("$SKIP");
		filter.setValue("project/projectEquipments");
		filterArray = (NameValue[]) ArrayUtil.addToArray(filterArray, filter);

		return filterArray;
	}

	/**
	 * Adds seven "$SKIP" paths. Four start at company or site, and three have no prefix. The three
	 * unprefixed paths are those of setMonthlyPlanningCompact with "project/" removed.
	 */
	public static NameValue[] setProjectCompact(NameValue[] filterArray)
			throws Exception {
		NameValue filter = new NameValue();
		filter.setName("$SKIP");
		filter.setValue("company/companyAddresses");
		filterArray = (NameValue[]) ArrayUtil.addToArray(filterArray, filter);

		filter = new NameValue();
		filter.setName("$SKIP");
		filter.setValue("company/departments");
		filterArray = (NameValue[]) ArrayUtil.addToArray(filterArray, filter);

		filter = new NameValue();
		filter.setName("$SKIP");
		filter.setValue("company/sites");
		filterArray = (NameValue[]) ArrayUtil.addToArray(filterArray, filter);

		filter = new NameValue();
		filter.setName("$SKIP");
		filter.setValue("site/company");
		filterArray = (NameValue[]) ArrayUtil.addToArray(filterArray, filter);

		// These paths have no leading segment, unlike the four above.
		filter = new NameValue();
		filter.setName("$SKIP");
		filter.setValue("projectPits");
		filterArray = (NameValue[]) ArrayUtil.addToArray(filterArray, filter);

		filter = new NameValue();
		filter.setName("$SKIP");
		filter.setValue("projectEquipmentClasses");
		filterArray = (NameValue[]) ArrayUtil.addToArray(filterArray, filter);

		filter = new NameValue();
		filter.setName("$SKIP");
		filter.setValue("projectEquipments");
		filterArray = (NameValue[]) ArrayUtil.addToArray(filterArray, filter);

		return filterArray;
	}

	/**
	 * Adds eleven "$SKIP" paths: the five "project/" paths of setMonthlyPlanningCompact, then
	 * brand, company and vendor paths. The NameValue created on the first line is replaced before
	 * it is used.
	 */
	public static NameValue[] setProjectEquipmentCompact(NameValue[] filterArray)
			throws Exception {
		NameValue filter = new NameValue();

		filter = new NameValue();
		filter.setName("$SKIP");
		filter.setValue("project/company");
		filterArray = (NameValue[]) ArrayUtil.addToArray(filterArray, filter);

		filter = new NameValue();
		filter.setName("$SKIP");
		filter.setValue("project/site");
		filterArray = (NameValue[]) ArrayUtil.addToArray(filterArray, filter);

		filter = new NameValue();
		filter.setName("$SKIP");
		filter.setValue("project/projectPits");
		filterArray = (NameValue[]) ArrayUtil.addToArray(filterArray, filter);

		filter = new NameValue();
		filter.setName("$SKIP");
		filter.setValue("project/projectEquipmentClasses");
		filterArray = (NameValue[]) ArrayUtil.addToArray(filterArray, filter);

		filter = new NameValue();
		filter.setName("$SKIP");
		filter.setValue("project/projectEquipments");
		filterArray = (NameValue[]) ArrayUtil.addToArray(filterArray, filter);

		// From here on, the paths start at brand, company and vendor instead of project.
		filter = new NameValue();
		filter.setName("$SKIP");
		filter.setValue("brand/brandModels");
		filterArray = (NameValue[]) ArrayUtil.addToArray(filterArray, filter);

		filter = new NameValue();
		filter.setName("$SKIP");
		filter.setValue("company/companyAddresses");
		filterArray = (NameValue[]) ArrayUtil.addToArray(filterArray, filter);

		filter = new NameValue();
		filter.setName("$SKIP");
		filter.setValue("company/sites");
		filterArray = (NameValue[]) ArrayUtil.addToArray(filterArray, filter);

		filter = new NameValue();
		filter.setName("$SKIP");
		filter.setValue("company/departments");
		filterArray = (NameValue[]) ArrayUtil.addToArray(filterArray, filter);

		filter = new NameValue();
		filter.setName("$SKIP");
		filter.setValue("vendor/materialGroups");
		filterArray = (NameValue[]) ArrayUtil.addToArray(filterArray, filter);

		filter = new NameValue();
		filter.setName("$SKIP");
		filter.setValue("vendor/vendorAddresses");
		filterArray = (NameValue[]) ArrayUtil.addToArray(filterArray, filter);

		return filterArray;
	}

	/**
	 * Returns a new twelve-entry array in the order added. Five company, site and department paths
	 * come first, then seven "prItems/" paths. Those seven match setPrItemSkipAttribute's paths
	 * with "prItems/" put in front. For example, "costCode/companies" becomes
	 * "prItems/costCode/companies".
	 */
	public static NameValue[] setPrSkipAttribute() throws Exception {
		List<NameValue> lst = new LinkedList<NameValue>();
		NameValue filter = new NameValue();
		filter.setName("$SKIP");
		filter.setValue("company/departments");
		lst.add(filter);

		// A fresh object is needed for each entry: the LinkedList keeps references, so reusing one
		// NameValue would leave all twelve slots pointing at one object holding the last path.
		filter = new NameValue();
		filter.setName("$SKIP");
		filter.setValue("company/companyAddresses");
		lst.add(filter);

		filter = new NameValue();
		filter.setName("$SKIP");
		filter.setValue("company/sites");
		lst.add(filter);

		filter = new NameValue();
		filter.setName("$SKIP");
		filter.setValue("site/company");
		lst.add(filter);

		filter = new NameValue();
		filter.setName("$SKIP");
		filter.setValue("department/company");
		lst.add(filter);


		// These paths go two or three levels deep under prItems. Only these nested segments are
		// listed, not prItems itself.
		filter = new NameValue();
		filter.setName("$SKIP");
		filter.setValue("prItems/costCode/companies");
		lst.add(filter);

		filter = new NameValue();
		filter.setName("$SKIP");
		filter.setValue("prItems/costCode/type");
		lst.add(filter);

		filter = new NameValue();
		filter.setName("$SKIP");
		filter.setValue("prItems/uom/type");
		lst.add(filter);

		filter = new NameValue();
		filter.setName("$SKIP");
		filter.setValue("prItems/material/type");
		lst.add(filter);

		filter = new NameValue();
		filter.setName("$SKIP");
		filter.setValue("prItems/material/uom");
		lst.add(filter);

		filter = new NameValue();
		filter.setName("$SKIP");
		filter.setValue("prItems/material/group");
		lst.add(filter);

		filter = new NameValue();
		filter.setName("$SKIP");
		filter.setValue("prItems/vendor/materialGroups");
		lst.add(filter);

		// The array is sized exactly to the list, so toArray fills it in list order and no second
		// array is allocated. With twelve entries, nv[0] holds "company/departments" and nv[11]
		// holds "prItems/vendor/materialGroups".
		NameValue[] nv = new NameValue[lst.size()];
		lst.toArray(nv);
		return nv;
	}

	/**
	 * Returns a new one-entry array. It holds "materialGroups", the last segment of the
	 * "vendor/materialGroups" path used elsewhere. Nothing here throws, despite the declared
	 * Exception.
	 */
	public static NameValue[] setPrVendorSkipAttribute() throws Exception {
		List<NameValue> lst = new LinkedList<NameValue>();
		NameValue filter = new NameValue();
		filter.setName("$SKIP");
		filter.setValue("materialGroups");
		lst.add(filter);

		NameValue[] nv = new NameValue[lst.size()];
		lst.toArray(nv);
		return nv;
	}

	/**
	 * Returns a one-entry array for the unprefixed path "type". It matches "uom/type" in
	 * setPrItemSkipAttribute with the leading segment removed.
	 */
	public static NameValue[] setPrUomSkipAttribute() throws Exception {
		List<NameValue> lst = new LinkedList<NameValue>();
		NameValue filter = new NameValue();
		filter.setName("$SKIP");
		filter.setValue("type");
		lst.add(filter);

		NameValue[] nv = new NameValue[lst.size()];
		lst.toArray(nv);
		return nv;
	}

	/**
	 * Returns a one-entry array holding "company". setPrDepartmentSkipAttribute returns the same
	 * single path, as separate objects.
	 */
	public static NameValue[] setPrSiteSkipAttribute() throws Exception {
		List<NameValue> lst = new LinkedList<NameValue>();
		NameValue filter = new NameValue();
		filter.setName("$SKIP");
		filter.setValue("company");
		lst.add(filter);

		NameValue[] nv = new NameValue[lst.size()];
		lst.toArray(nv);
		return nv;
	}

	/**
	 * Returns a new seven-entry array whose paths start at costCode, uom, material or vendor. The
	 * order matches the "prItems/" entries of setPrSkipAttribute.
	 */
	public static NameValue[] setPrItemSkipAttribute() throws Exception {
		List<NameValue> lst = new LinkedList<NameValue>();
		NameValue filter = new NameValue();
		filter.setName("$SKIP");
		filter.setValue("costCode/companies");
		lst.add(filter);

		filter = new NameValue();
		filter.setName("$SKIP");
		filter.setValue("costCode/type");
		lst.add(filter);

		filter = new NameValue();
		filter.setName("$SKIP");
		filter.setValue("uom/type");
		lst.add(filter);

		filter = new NameValue();
		filter.setName("$SKIP");
		filter.setValue("material/type");
		lst.add(filter);

		filter = new NameValue();
		filter.setName("$SKIP");
		filter.setValue("material/uom");
		lst.add(filter);

		filter = new NameValue();
		filter.setName("$SKIP");
		filter.setValue("material/group");
		lst.add(filter);

		filter = new NameValue();
		filter.setName("$SKIP");
		filter.setValue("vendor/materialGroups");
		lst.add(filter);

		NameValue[] nv = new NameValue[lst.size()];
		lst.toArray(nv);
		return nv;
	}

	/**
	 * Returns two entries, "group" then "uom". These are the material paths of
	 * setPrItemSkipAttribute without "material/". "material/type" has no unprefixed entry here.
	 */
	public static NameValue[] setPrMaterialSkipAttribute() throws Exception {
		List<NameValue> lst = new LinkedList<NameValue>();
		NameValue filter = new NameValue();
		filter.setName("$SKIP");
		filter.setValue("group");
		lst.add(filter);

		filter = new NameValue();
		filter.setName("$SKIP");
		filter.setValue("uom");
		lst.add(filter);

		NameValue[] nv = new NameValue[lst.size()];
		lst.toArray(nv);
		return nv;
	}

	/**
	 * Same single "company" path as setPrSiteSkipAttribute, built as separate objects, so changing
	 * one result's entries does not affect the other.
	 */
	public static NameValue[] setPrDepartmentSkipAttribute() throws Exception {
		List<NameValue> lst = new LinkedList<NameValue>();
		NameValue filter = new NameValue();
		filter.setName("$SKIP");
		filter.setValue("company");
		lst.add(filter);

		NameValue[] nv = new NameValue[lst.size()];
		lst.toArray(nv);
		return nv;
	}

	/**
	 * Returns "companies" then "type". These are setPrItemSkipAttribute's "costCode/" paths with
	 * that prefix removed.
	 */
	public static NameValue[] setPrCoaPrSkipAttribute() throws Exception {
		List<NameValue> lst = new LinkedList<NameValue>();
		NameValue filter = new NameValue();
		filter.setName("$SKIP");
		filter.setValue("companies");
		lst.add(filter);

		filter = new NameValue();
		filter.setName("$SKIP");
		filter.setValue("type");
		lst.add(filter);

		NameValue[] nv = new NameValue[lst.size()];
		lst.toArray(nv);
		return nv;
	}

	/**
	 * Returns three unprefixed paths, which are the "company/" paths of setPrSkipAttribute without
	 * the prefix, in a different order.
	 */
	public static NameValue[] setPrCompanySkipAttribute() throws Exception {
		List<NameValue> lst = new LinkedList<NameValue>();
		NameValue filter = new NameValue();
		filter.setName("$SKIP");
		filter.setValue("companyAddresses");
		lst.add(filter);

		filter = new NameValue();
		filter.setName("$SKIP");
		filter.setValue("sites");
		lst.add(filter);

		filter = new NameValue();
		filter.setName("$SKIP");
		filter.setValue("departments");
		lst.add(filter);

		NameValue[] nv = new NameValue[lst.size()];
		lst.toArray(nv);
		return nv;
	}

	/**
	 * Adds two paths that each end back at company. The NameValue made on the first line is
	 * replaced before use. The result comes from ArrayUtil.addToArray, so any failure there
	 * reaches the caller through the declared Exception.
	 */
	public static NameValue[] setCompanyCompact(NameValue[] filterArray)
			throws Exception {
		NameValue filter = new NameValue();

		filter = new NameValue();
		filter.setName("$SKIP");
		filter.setValue("sites/company");
		filterArray = (NameValue[]) ArrayUtil.addToArray(filterArray, filter);

		filter = new NameValue();
		filter.setName("$SKIP");
		filter.setValue("departments/company");
		filterArray = (NameValue[]) ArrayUtil.addToArray(filterArray, filter);

		return filterArray;
	}

	/**
	 * Adds the same two paths as setSiteCompact, each setCompanyCompact path with "company/" in
	 * front.
	 */
	public static NameValue[] setDepartmentCompact(NameValue[] filterArray)
			throws Exception {
		NameValue filter = new NameValue();

		filter = new NameValue();
		filter.setName("$SKIP");
		filter.setValue("company/sites/company");
		filterArray = (NameValue[]) ArrayUtil.addToArray(filterArray, filter);

		filter = new NameValue();
		filter.setName("$SKIP");
		filter.setValue("company/departments/company");
		filterArray = (NameValue[]) ArrayUtil.addToArray(filterArray, filter);

		return filterArray;
	}

	/**
	 * Same two paths as setDepartmentCompact. The two methods share no code, so a change to one is
	 * not reflected in the other.
	 */
	public static NameValue[] setSiteCompact(NameValue[] filterArray)
			throws Exception {
		NameValue filter = new NameValue();

		filter = new NameValue();
		filter.setName("$SKIP");
		filter.setValue("company/sites/company");
		filterArray = (NameValue[]) ArrayUtil.addToArray(filterArray, filter);

		filter = new NameValue();
		filter.setName("$SKIP");
		filter.setValue("company/departments/company");
		filterArray = (NameValue[]) ArrayUtil.addToArray(filterArray, filter);

		return filterArray;
	}

	/**
	 * Adds eight paths in four pairs: "baseCompany/" and "companies/" paths ending in
	 * sites/company and departments/company, two single-level paths ending in company, and finally
	 * unprefixed sites/company and departments/company.
	 */
	public static NameValue[] setAppUserCompact(NameValue[] filterArray)
			throws Exception {
		NameValue filter = new NameValue();

		filter = new NameValue();
		filter.setName("$SKIP");
		filter.setValue("baseCompany/sites/company");
		filterArray = (NameValue[]) ArrayUtil.addToArray(filterArray, filter);

		filter = new NameValue();
		filter.setName("$SKIP");
		filter.setValue("baseCompany/departments/company");
		filterArray = (NameValue[]) ArrayUtil.addToArray(filterArray, filter);

		filter = new NameValue();
		filter.setName("$SKIP");
		filter.setValue("baseSite/company");
		filterArray = (NameValue[]) ArrayUtil.addToArray(filterArray, filter);

		filter = new NameValue();
		filter.setName("$SKIP");
		filter.setValue("baseDepartment/company");
		filterArray = (NameValue[]) ArrayUtil.addToArray(filterArray, filter);

		// These two repeat the "baseCompany/" pair with "companies/" as the first segment.
		filter = new NameValue();
		filter.setName("$SKIP");
		filter.setValue("companies/sites/company");
		filterArray = (NameValue[]) ArrayUtil.addToArray(filterArray, filter);

		filter = new NameValue();
		filter.setName("$SKIP");
		filter.setValue("companies/departments/company");
		filterArray = (NameValue[]) ArrayUtil.addToArray(filterArray, filter);

		filter = new NameValue();
		filter.setName("$SKIP");
		filter.setValue("sites/company");
		filterArray = (NameValue[]) ArrayUtil.addToArray(filterArray, filter);

		filter = new NameValue();
		filter.setName("$SKIP");
		filter.setValue("departments/company");
		filterArray = (NameValue[]) ArrayUtil.addToArray(filterArray, filter);

		return filterArray;
	}

	/**
	 * The only method here that uses the name "$INCLUDE" instead of "$SKIP". It adds one entry
	 * whose path ends in "*" after prItems.
	 */
	public static NameValue[] setPrCompact(NameValue[] filterArray)
			throws Exception {
		NameValue filter = new NameValue();

		filter = new NameValue();
		// The name set here differs from every other entry built in this class.
		filter.setName("$INCLUDE");
		filter.setValue("prItems/*");
		filterArray = (NameValue[]) ArrayUtil.addToArray(filterArray, filter);

		return filterArray;
	}

	/**
	 * Adds the single path "costCode/companies", the first of the seven entries that
	 * setPrItemSkipAttribute returns.
	 */
	public static NameValue[] setPrItemCompact(NameValue[] filterArray)
			throws Exception {
		NameValue filter = new NameValue();

		filter = new NameValue();
		filter.setName("$SKIP");
		filter.setValue("costCode/companies");
		filterArray = (NameValue[]) ArrayUtil.addToArray(filterArray, filter);

		return filterArray;
	}

	/**
	 * Adds eleven paths: three starting at company or site, then eight under "poItems/". Those
	 * eight are exactly setPoItemCompact's paths with "poItems/" put in front, in the same order.
	 */
	public static NameValue[] setPoCompact(NameValue[] filterArray)
			throws Exception {
		NameValue filter = new NameValue();
		
		filter = new NameValue();
		filter.setName("$SKIP");
		filter.setValue("company/sites/company");
		filterArray = (NameValue[]) ArrayUtil.addToArray(filterArray, filter);

		filter = new NameValue();
		filter.setName("$SKIP");
		filter.setValue("company/departments/company");
		filterArray = (NameValue[]) ArrayUtil.addToArray(filterArray, filter);

		filter = new NameValue();
		filter.setName("$SKIP");
		filter.setValue("site/company");
		filterArray = (NameValue[]) ArrayUtil.addToArray(filterArray, filter);

		// The paths below reach through poItems to pr and then down to prItems. Each one ends at
		// company or companies.
		filter = new NameValue();
		filter.setName("$SKIP");
		filter.setValue("poItems/pr/company/sites/company");
		filterArray = (NameValue[]) ArrayUtil.addToArray(filterArray, filter);

		filter = new NameValue();
		filter.setName("$SKIP");
		filter.setValue("poItems/pr/company/departments/company");
		filterArray = (NameValue[]) ArrayUtil.addToArray(filterArray, filter);

		filter = new NameValue();
		filter.setName("$SKIP");
		filter.setValue("poItems/pr/department/company");
		filterArray = (NameValue[]) ArrayUtil.addToArray(filterArray, filter);

		filter = new NameValue();
		filter.setName("$SKIP");
		filter.setValue("poItems/pr/site/company");
		filterArray = (NameValue[]) ArrayUtil.addToArray(filterArray, filter);
		
		filter = new NameValue();
		filter.setName("$SKIP");
		filter.setValue("poItems/pr/prItems/company/sites/company");
		filterArray = (NameValue[]) ArrayUtil.addToArray(filterArray, filter);
		
		filter = new NameValue();
		filter.setName("$SKIP");
		filter.setValue("poItems/pr/prItems/company/departments/company");
		filterArray = (NameValue[]) ArrayUtil.addToArray(filterArray, filter);
		
		filter = new NameValue();
		filter.setName("$SKIP");
		filter.setValue("poItems/pr/prItems/costCode/companies");
		filterArray = (NameValue[]) ArrayUtil.addToArray(filterArray, filter);
	
		// The only "poItems/" path not under pr.
		filter = new NameValue();
		filter.setName("$SKIP");
		filter.setValue("poItems/coa/companies");
		filterArray = (NameValue[]) ArrayUtil.addToArray(filterArray, filter);

		return filterArray;
	}

	/**
	 * Adds eight paths in the same order as the "poItems/" entries of setPoCompact, without that
	 * prefix. For example, "poItems/coa/companies" there is "coa/companies" here.
	 */
	public static NameValue[] setPoItemCompact(NameValue[] filterArray)
			throws Exception {
		NameValue filter = new NameValue();
		
		filter = new NameValue();
		filter.setName("$SKIP");
		filter.setValue("pr/company/sites/company");
		filterArray = (NameValue[]) ArrayUtil.addToArray(filterArray, filter);

		filter = new NameValue();
		filter.setName("$SKIP");
		filter.setValue("pr/company/departments/company");
		filterArray = (NameValue[]) ArrayUtil.addToArray(filterArray, filter);

		filter = new NameValue();
		filter.setName("$SKIP");
		filter.setValue("pr/department/company");
		filterArray = (NameValue[]) ArrayUtil.addToArray(filterArray, filter);

		filter = new NameValue();
		filter.setName("$SKIP");
		filter.setValue("pr/site/company");
		filterArray = (NameValue[]) ArrayUtil.addToArray(filterArray, filter);
		
		filter = new NameValue();
		filter.setName("$SKIP");
		filter.setValue("pr/prItems/company/sites/company");
		filterArray = (NameValue[]) ArrayUtil.addToArray(filterArray, filter);
		
		filter = new NameValue();
		filter.setName("$SKIP");
		filter.setValue("pr/prItems/company/departments/company");
		filterArray = (NameValue[]) ArrayUtil.addToArray(filterArray, filter);
		
		filter = new NameValue();
		filter.setName("$SKIP");
		filter.setValue("pr/prItems/costCode/companies");
		filterArray = (NameValue[]) ArrayUtil.addToArray(filterArray, filter);
	
		// Last entry, and the only one not under "pr/".
		filter = new NameValue();
		filter.setName("$SKIP");
		filter.setValue("coa/companies");
		filterArray = (NameValue[]) ArrayUtil.addToArray(filterArray, filter);

		return filterArray;
	}
}
