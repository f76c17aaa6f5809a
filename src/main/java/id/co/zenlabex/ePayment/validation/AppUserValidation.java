/*
 * Builds Struts ActionMessages for creating or editing an NhAppUser, where an empty result means
 * the user is valid. validateCreate adds a required-login check and a duplicate-login query, and
 * both entry points then merge commonValidation's first-name and biller/biller-group checks. All
 * lookups go through psi against the "hibernate-mwapp.cfg.xml" configuration, so setPsi must be
 * called before either validate method. Every message is filed under the "error.appUser" property.
 */
package id.co.zenlabex.ePayment.validation;

import id.co.zenlabex.service.NameValue;
import id.co.zenlabex.service.PersistanceServiceInterface;
import id.co.zenlabex.service.ePayment.NhAppUser;
import id.co.zenlabex.service.ePayment.NhBiller;
import id.co.zenlabex.service.ePayment.NhBillerGroup;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

public class AppUserValidation {
	/**
	 * While unset, the duplicate query in validateCreate fails into an "error.general" message,
	 * but commonValidation's lookups fail silently.
	 */
	PersistanceServiceInterface psi;
	Log log = LogFactory.getLog(AppUserValidation.class);

	public void setPsi(PersistanceServiceInterface psi) {
		this.psi = psi;
	}
	
	public ActionMessages validateCreate(NhAppUser appUser){
		ActionMessages errors = new ActionMessages();
		ActionMessages messagesValidation;
		
		NameValue[] filterArray = new NameValue[1];
		
		
		// A null login name throws out of this method uncaught. An empty name is reported but
		// still goes on to the duplicate query.
		if (appUser.getLoginName().equals("")){
			errors.add("error.appUser", new ActionMessage("error.appUser.loginName.required"));
		}
		
		NameValue filter = new NameValue();
		filter.setName("loginName");
		log.info("appuser name validation: " + appUser.getLoginName().toUpperCase());
		// The name is looked up in upper case, so "alice" is searched as "ALICE".
		filter.setValue(appUser.getLoginName().toUpperCase());
		filterArray[0] = filter;
		
		try{
			// Only the result count is used, and any count above zero means the login name is
			// taken.
			if (psi.query("hibernate-mwapp.cfg.xml", 
					"FROM NhAppUser u where u.loginName=:loginName",filterArray,0,0).getTotal()>0){
				errors.add("error.appUser", new ActionMessage("error.appUser.loginName.exists"));
			}
			
		}catch(Exception e){
			// A failed query fails the validation: the duplicate check could not run.
			e.printStackTrace();
			errors.add("error.appUser", new ActionMessage("error.general", new Object[] {e.getMessage()}));
		}
		
		// Common errors are appended after the create-specific ones, keeping that order in the
		// result.
		messagesValidation = commonValidation(appUser);
		if (!messagesValidation.isEmpty()){
			errors.add(messagesValidation);
		}
		
		if ( errors.size() > 0 ) {
			log.info("appuser crate validation end with error");
		}
		else {
			log.info("appuser crate validation end with no error");
		}
		
		return errors;
		
	}
	
	/**
	 * Runs only the common checks; the login name is neither required nor checked for duplicates
	 * here.
	 */
	public ActionMessages validateEdit(NhAppUser appUser) {
		
		ActionMessages errors = new ActionMessages();
		ActionMessages messagesValidation;
		
		messagesValidation = commonValidation(appUser);
		if (!messagesValidation.isEmpty()){
			errors.add(messagesValidation);
		}
		
		if ( errors.size() > 0 ) {
			log.info("appuser edit validation end with error");
		}
		else {
			log.info("appuser edit validation end with no error");
		}
		
		return errors;
		
	}
	
	/**
	 * Returns a fresh message set that the callers merge, so a call here never touches the
	 * caller's errors directly.
	 */
	private ActionMessages commonValidation(NhAppUser appUser) {
		
		ActionMessages errors = new ActionMessages();
		NameValue[] filterArray = new NameValue[1];
		NameValue filter = new NameValue();
		// A null first name throws NullPointerException, which escapes both validate methods.
		if (appUser.getFirstName().equals("")){
			errors.add("error.appUser", new ActionMessage("error.appUser.firstName.required"));
		}
		

		//check biller -----------------------------------------------------
		if(appUser.getBiller()!=null){
			filter = new NameValue();
			filter.setName("code");
			filter.setValue(appUser.getBiller().getCode());
			filterArray[0] = filter;
			try{
				
				NhBiller biller = (NhBiller) psi.queryUnique("hibernate-mwapp.cfg.xml", 
				"FROM NhBiller b WHERE b.code=:code",filterArray);
				if (biller == null){
					errors.add("error.appUser", new ActionMessage("error.appUser.biller.notexists"));
				}else {
					// check biller group, is it match with or belong to selected biller 
					if (appUser.getBillerGroup() != 0) {
						filterArray = new NameValue[1];
						NameValue billerFilter = new NameValue();
						billerFilter = new NameValue();
						billerFilter.setName("id");
						billerFilter.setValue(appUser.getBillerGroup());
						filterArray[0] = billerFilter;
						
						log.info("Selected Biller Group " + appUser.getBillerGroup());
						
						// Only ACTIVE groups match, so an inactive or unknown id both give
						// "billerGroup.invalid".
						NhBillerGroup billerGroup = (NhBillerGroup) psi.queryUnique("hibernate-mwapp.cfg.xml",
								"FROM NhBillerGroup bg WHERE bg.status='ACTIVE' AND bg.id=:id", filterArray );
						if (billerGroup == null ) {
							// saved biller group does not valid or not active
							errors.add("error.appUser", new ActionMessage("error.appUser.billerGroup.invalid"));
						} else {
							// saved Biller Group is valid
							
							if (billerGroup.getBiller().getCode().equals(appUser.getBiller().getCode())) {
								// parent biller and biller group has match
							} else {
								// parent biller doesnt match with biller group
								errors.add("error.appUser", new ActionMessage("error.appUser.billerGroup.invalid"));
							}
						}
					}
					
				}
			}catch(Exception e){
				// A lookup failure is only printed and adds no message, unlike the duplicate-login
				// check in validateCreate.
				e.printStackTrace();
			}
			
		}
		return errors;
	}
}
