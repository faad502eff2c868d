package com.fenvovex.util;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

/**
 * <P class="intro">class containing methods related to email 
 */
public class EmailUtil {
	
	
	/**
	* @param String emailAddress
	* @returns true if formatted string represents a valid RFC822 address. A strict check is performed here
	 */
	public static boolean getIsValidEmailAddressFormat(String emailAddress){
	      boolean result = true;
	      try {
	          // Strict parsing applies the RFC822 syntax rules more fully than the lenient form.
	          // Only AddressException is caught, so a null argument may surface differently.
	          InternetAddress emailAddr = new InternetAddress(emailAddress, true );
	         
	      } catch (AddressException ex){
	         result = false;
	      }
	      return result;
	   }

	
	/**
	 * @param emails
	 * @return the first address of the list
	 * This method is used for getting send to address from beta support common params
	 * ex: input will be in the format like 'first@mail.example,second@mail.example,third@mail.example'
	 */
	public static String getBetaSupportSendToEmailAddress(String emails){
		String betaSupport=null;
		// A null input becomes an empty array. A non-null string always splits into at least one
		// element, so the fallback address is used only when the input is null.
		String[] betaSupprtEmails=emails!=null?emails.split(","):new String[]{};
		if(betaSupprtEmails!=null && betaSupprtEmails.length>0)
			betaSupport=betaSupprtEmails[0].trim();
		else
			betaSupport="betasupport@mail.example";	
		return betaSupport;

	}
	
	
	/**
	 * @param emails
	 * @return the remaining addresses of the list, comma separated
	 * This method is used for getting cc addresses from beta support common params
	 * ex: input will be in the format like 'first@mail.example,second@mail.example,third@mail.example'
	 */
	public static String getBetaSupportSendCCEmailAddress(String emails){
		// Returns "" when the list has at most one address. For example, "a,b,c" gives "b,c".
		String betaSupport="";
		String[] betaSupprtEmails=emails!=null?emails.split(","):new String[]{};
		if(betaSupprtEmails!=null && betaSupprtEmails.length>1){
			String cc="";
			for(int i=1;i < betaSupprtEmails.length;i++){
				betaSupport+=","+betaSupprtEmails[i].trim();
			}
			if(betaSupport!=null && !betaSupport.trim().isEmpty())
				betaSupport=betaSupport.replaceFirst(",","");
		}
		return betaSupport;

	}
	
	
	
}
