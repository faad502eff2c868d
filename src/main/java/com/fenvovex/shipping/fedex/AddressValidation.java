package com.fenvovex.shipping.fedex;

import com.fedex.validation.AddressToValidate;
import com.fedex.validation.AddressValidationAccuracyType;
import com.fedex.validation.AddressValidationChangeType;
import com.fedex.validation.AddressValidationOptions;
import com.fedex.validation.AddressValidationPortType;
import com.fedex.validation.AddressValidationReply;
import com.fedex.validation.AddressValidationRequest;
import com.fedex.validation.AddressValidationResult;
import com.fedex.validation.AddressValidationService_Impl;
import com.fedex.validation.ClientDetail;
import com.fedex.validation.Notification;
import com.fedex.validation.NotificationSeverityType;
import com.fedex.validation.ProposedAddressDetail;
import com.fedex.validation.TransactionDetail;
import com.fedex.validation.VersionId;
import com.fedex.validation.WebAuthenticationCredential;
import com.fedex.validation.WebAuthenticationDetail;
import com.fenvovex.shipping.ShippingService;
import com.fenvovex.util.Address;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * This class validates addresses using the Fedex address validation service
 */
public class AddressValidation {

    /**
     * Static, so every instance shares it: each constructor call replaces it, and
     * createClientDetail and createWebAuthenticationDetail read whichever service was stored last.
     * It is null until the first instance is constructed.
     */
    private static FedExShippingService fedex = null;

    /**
     * constructor
     * @param fedex
     */
    public AddressValidation(FedExShippingService fedex){
        // Writes the shared static field through the instance, so this also changes the
        // credentials used by any other AddressValidation object.
        this.fedex = fedex;
    }

    /**  Method to call the underlying webservices to validate an address.
     * @param dcsAddress (input)
     * @return a list of addresses
     */
    public List validateAddress(Address dcsAddress){
        // Passes false for checkPlusFourZip, so zips are compared on their first five characters
        // only; for example, "12345" and "12345-6789" count as equal.
        return validateAddress(dcsAddress, false);
    }

    /**  Method to call the underlying webservices to validate an address.
     * @param dcsAddress (input)
     * @param checkPlusFourZip (input)
     * @return a list of addresses
     */
    public List validateAddress(Address dcsAddress, boolean checkPlusFourZip){
        System.out.println("");
        List addressList = new ArrayList();
        System.out.println("AddressValidationWebServiceClient");
        System.out.println("");
        System.out.println("Validating:");
        displayAddress(dcsAddress);

        // When checkForPoBox returns an address, the caller gets that one address in a fixed-size
        // list and no web service call is made.
        Address poAddress = ShippingService.checkForPoBox(dcsAddress);
        if (poAddress != null) {
            return Arrays.asList(poAddress);
        }

        AddressValidationRequest request = new AddressValidationRequest();
        // createClientDetail runs outside the try block below, so a NullPointerException from an
        // unset static service reaches the caller instead of being caught.
        request.setClientDetail(createClientDetail());

        request.setWebAuthenticationDetail(createWebAuthenticationDetail());

        VersionId versionId =
        new VersionId("aval", 2, 0, 0);

        request.setVersion(versionId);

        TransactionDetail value = new TransactionDetail();
        value.setCustomerTransactionId("ORDERPT");
        value.setLocalization(null);
        request.setTransactionDetail(value);

        Calendar c = Calendar.getInstance();       
        request.setRequestTimestamp(c);

        AddressValidationOptions vo = new AddressValidationOptions();
        // The service returns at most five proposals for the single address sent.
        vo.setMaximumNumberOfMatches(new BigInteger("5"));
        vo.setStreetAccuracy(AddressValidationAccuracyType.MEDIUM);
        vo.setDirectionalAccuracy(AddressValidationAccuracyType.MEDIUM);
        vo.setCompanyNameAccuracy(AddressValidationAccuracyType.MEDIUM);
        vo.setConvertToUpperCase(true);
        vo.setRecognizeAlternateCityNames(true);
        vo.setReturnParsedElements(true);
        // Residential status is requested because each proposal's residential flag is read from it
        // below.
        vo.setCheckResidentialStatus(Boolean.valueOf(true));
        vo.setVerifyAddresses(Boolean.valueOf(false));

        request.setOptions(vo);
        AddressToValidate av1 =
        new AddressToValidate();
        com.fedex.validation.Address a1 = new com.fedex.validation.Address();

        // set address
        a1.setStreetLines(FedExShippingService.getAddressLines(dcsAddress));
        a1.setPostalCode(dcsAddress.getZip());
        a1.setCity(dcsAddress.getCity());
        a1.setStateOrProvinceCode(dcsAddress.getState());
        a1.setResidential(dcsAddress.getIsResidentialAddress());
        av1.setAddress(a1);
        av1.setCompanyName(dcsAddress.getAddress1());
        av1.setAddressId(dcsAddress.getAddress1());

        request.setAddressesToValidate(new AddressToValidate[] { av1 });

        // Reused for each proposal; only the last one converted is left here after the loops.
        Address ourAddress=null;
        // Any exception thrown here, from service setup, the call or a null reply field, is
        // printed and swallowed. The list built so far is then returned, and it may be empty,
        // which looks the same as an address that needs no correction.
        try {


            // Initialize the service
            AddressValidationService_Impl service =
            new AddressValidationService_Impl();
            AddressValidationPortType port =
            service.getAddressValidationServicePort();

            // The key and password are masked in the log; only the account and meter numbers are
            // printed.
            System.out.println("key: ****");
            System.out.println("pword: ****");
            System.out.println("account: "+request.getClientDetail().getAccountNumber());
            System.out.println("meter: "+request.getClientDetail().getMeterNumber());

            AddressValidationReply reply = port.addressValidation(request);

            VersionId vid = reply.getVersion();
            System.out.println("version major: "+ vid.getMajor());
            System.out.println("version intermediate: "+ vid.getIntermediate());
            System.out.println("version minor: "+ vid.getMinor());
            

            // Only WARNING, NOTE and SUCCESS count as a usable reply; any other severity produces
            // one placeholder address marked insufficient.
            if (isResponseOk(reply.getHighestSeverity())) {
                // Counts only the kept suggestions across all results, so their sequence codes run
                // "0", "1", "2" in the order they are added.
                int addressIndex = 0;
                AddressValidationResult[] avr = reply.getAddressResults();
                for (int i=0; i<avr.length;i++){
                    System.out.println("Address Id - " +avr[i].getAddressId());
                    System.out.println("--- Proposed details ---");
                    ProposedAddressDetail[] ad1 =
                    avr[i].getProposedAddressDetails();
                    for (int j=0; j<ad1.length; j++) {
                        ourAddress = FedExShippingService.ourAddressFromTheirAddress(ad1[j].getAddress());

                        ourAddress.setResidentialAddress( ad1[j].getResidentialStatus().toString().contains("RESIDENTIAL"));
                        int score = ad1[j].getScore().intValue();
                        System.out.println("Score - " + score);

                        displayAddress(ourAddress);
                                            
                        boolean insufficient = false;

                        AddressValidationChangeType[] avct = ad1[j].getChanges();
                        for (int k=0; k < avct.length; k++) {
                            // Underscores become spaces, so a change printed as BOX_NUMBER_MATCH
                            // becomes "BOX NUMBER MATCH" and can match the comparisons below.
                            String changeMessage = avct[k].toString().replaceAll("_", " ");
                            System.out.println(changeMessage);

                            if (changeMessage.trim().equals("INSUFFICIENT DATA"))
                                insufficient=true;

                            // But we cant ship to PO BOXES !!!
                            if (changeMessage.trim().equals("BOX NUMBER MATCH")) {
                                // The PO box message replaces the service text, and the proposal
                                // is marked insufficient so it is always kept in the list.
                                changeMessage = "Can not ship to PO Boxes.";
                                insufficient = true;
                            }
                            // Each change message is recorded as an error, whether or not it was
                            // rewritten, so the caller can show why the proposal differs.
                            ourAddress.addAddressErrors(changeMessage);
                        }

                        ourAddress.setInsufficient(insufficient);

                        // Example: input zip "12345" and proposed zip "12345-6789" with no other
                        // differences give a dropped proposal when checkPlusFourZip is false and a
                        // kept one when it is true.
                        if (insufficient || !sameAddress(ourAddress, dcsAddress, checkPlusFourZip)) {
                            ourAddress.setSequenceCode("" + addressIndex);
                            System.out.println("ADDRESS: " + ourAddress.getSequenceCode() + "  " + ourAddress.getAddress1());
                            addressIndex++;
                            addressList.add(ourAddress);
                            System.out.println("Added Suggested Address !!!");
                        }
                    }
                }
            }
            else {
                // A fresh Address with only the error and the insufficient flag set; its sequence
                // code "1" is fixed rather than taken from addressIndex.
                ourAddress = new Address();
                ourAddress.setInsufficient(true);
                ourAddress.setSequenceCode("1");
                ourAddress.addAddressErrors("Could not validate address");
                addressList.add(ourAddress);
            }
        } catch (Exception e) {e.printStackTrace();}

        return addressList;
    }

    /** Utility method for displaying an address
     * @param dcsAddress
     */
    public static void displayAddress(Address dcsAddress) {
        // A null address prints nothing, so callers may pass proposals or inputs without checking
        // them first.
        if (dcsAddress == null)
            return;

        System.out.println("-----------------Address--------------");
        System.out.println("Address 1 - " + dcsAddress.getAddress1());
        System.out.println("Address 2 - " + dcsAddress.getAddress2());
        System.out.println("Address 3 - " + dcsAddress.getAddress3());
        System.out.println("Address 4 - " + dcsAddress.getAddress4());
        System.out.println("City      - " + dcsAddress.getCity());
        System.out.println("State     - " + dcsAddress.getState());
        System.out.println("Zip       - " + dcsAddress.getZip());
        System.out.println("Country   - " + dcsAddress.getCountry());
        System.out.println("Res       - " + dcsAddress.getIsResidentialAddress());
        System.out.println("-----------------Address--------------");
    }

    /** Compares two whole strings in case insensistive manner
     * @param s1 - string 1
     * @param s2 - string 2
     * @return true if s1.equalsIgnoreCase(s2)
     **/
    private static boolean matchingStrings(String s1, String s2) {
       // A count of 0 selects the whole-string comparison.
       return matchingStrings(s1, s2, 0);
    }

    /** Compares two string, comparing the first digitsTocheck in case insensistive manner
     * @param s1 - string 1
     * @param s2 - string 2
     * @param digitsToCheck
     * @return true if s1.substring(0, digitsToCheck).equalsIgnoreCase(s2.substring(0, digitsToCheck)
     * If digitsToCheck is not greater than zero, then the whole strings are compared
     **/
    private static boolean matchingStrings(String s1, String s2, int digitsToCheck) {

        // Nulls are treated as empty strings, so null and "" match each other.
        if (s1 == null)
            s1 = "";
        if (s2 == null)
            s2 = "";

        if (digitsToCheck > 0) {
            try {
                // substring throws when either string is shorter than digitsToCheck, and the catch
                // returns false; for example, "1234" against "1234" with 5 gives false.
                return s1.substring(0, digitsToCheck).equalsIgnoreCase(s2.substring(0, digitsToCheck));
            }
            catch(Exception excp) {
                return false;
            }
        }
        else
            return s1.equalsIgnoreCase(s2);
    }

    /** Compare the addresses
     * @param currentAdd
     * @param suggestedAdd
     * @return true if the addresses are considered the same otherwise false
     **/
    private static boolean sameAddress(Address currentAdd, Address suggestedAdd ) {
        // This overload compares the full zip, unlike the public validateAddress default, which
        // compares five characters.
        return sameAddress(currentAdd, suggestedAdd, true);
    }

    /**  Compare the addresses
     * @param currentAdd
     * @param suggestedAdd
     * @return true if the addresses are considered the same otherwise false
     **/
    private static boolean sameAddress(Address currentAdd, Address suggestedAdd, boolean checkPlusFourZip) {

        System.out.println("Comparing address: ");
        displayAddress(currentAdd);
        System.out.println("       to address: ");
        displayAddress(suggestedAdd);

        // Two null addresses count as the same; a single null makes them differ.
        if (currentAdd == null && suggestedAdd == null)
            return true;
        else if (currentAdd == null && suggestedAdd != null)
            return false;
        else if (currentAdd != null && suggestedAdd == null)
            return false;
        // Check Address 3
        if (!matchingStrings(currentAdd.getAddress3(), suggestedAdd.getAddress3()))
            return false;

        // Check City
        if (!matchingStrings(currentAdd.getCity(), suggestedAdd.getCity()))
            return false;

        // Check State
        if (!matchingStrings(currentAdd.getState(), suggestedAdd.getState()))
            return false;

        // Check ZIP
        if (checkPlusFourZip) {

            // Whole zips compared ignoring case, so "12345" and "12345-6789" differ.
            if (!matchingStrings(currentAdd.getZip(), suggestedAdd.getZip()))
                return false;
        }
        else {
            // Only the first five characters are compared; a zip shorter than five characters on
            // either side makes the addresses differ.
            if (!matchingStrings(currentAdd.getZip(), suggestedAdd.getZip(), 5))
                return false;
        }

        return true;
    }

    /** Utility method for processing the service  response
     * @param notificationSeverityType
     * @return
     */
    private static boolean isResponseOk(NotificationSeverityType notificationSeverityType) {
        // A reply with no highest severity counts as failed.
        if (notificationSeverityType == null)
            return false;

        // Each severity other than these three, null included, gives false.
        if (notificationSeverityType.equals(NotificationSeverityType.WARNING) ||
            notificationSeverityType.equals(NotificationSeverityType.NOTE) ||
            notificationSeverityType.equals(NotificationSeverityType.SUCCESS))
            return true;
        else
            return false;

    }

    /** Utility method for setting up the Fedex client details
     * @return populated client detail
     */
    private static ClientDetail createClientDetail(){
        ClientDetail clientDetail = new ClientDetail();
        // Reads the account and meter numbers directly from the static service, which throws a
        // NullPointerException if no instance has been constructed yet.
        clientDetail.setAccountNumber(fedex.accountNumber);
        clientDetail.setMeterNumber(fedex.meterNumber);
        clientDetail.setLocalization(null);
        return clientDetail;
    }

    /** Utility method for setting the web authentication details
     * @return populated WebAuthenticationDetail
     */
    private static WebAuthenticationDetail createWebAuthenticationDetail(){
        WebAuthenticationCredential wac = new WebAuthenticationCredential();
        // The key and password come from the same shared static service as the client details.
        wac.setKey(fedex.key);
        wac.setPassword(fedex.password);

        return new WebAuthenticationDetail(wac);
    }

    /**
     * Prints each notification's severity, code, message and source; an empty or null array prints
     * a single notice, and a null entry prints "null" and is skipped.
     */
    private static void printNotifications(Notification[] notifications) {
        System.out.println("Notifications:");
        if(notifications == null || notifications.length == 0) {
            System.out.println("  No notifications returned");
            return;
        }
        for (int i = 0; i < notifications.length; i++) {
            Notification n = notifications[i];
            System.out.print("  Notification no. " + i + ": ");
            if(n == null) {
                System.out.println("null");
                continue;
            } else {
                System.out.println("");
            }
            NotificationSeverityType nst = n.getSeverity();

            System.out.println("    Severity: "
                + (nst == null ? "null" : nst.getValue()));
            System.out.println("    Code: " + n.getCode());
            System.out.println("    Message: " + n.getMessage());
            System.out.println("    Source: " + n.getSource());
        }

    }

}
