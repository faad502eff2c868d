/*
 * Stands in for com.fedex.validation.AddressValidationPortType_Stub of the carrier's generated
 * web-service client (JAX-RPC stubs for the FedEx Address Validation Service, WSDL aval v2),
 * which is not published. The carrier's address database cannot be reached, so every address is
 * proposed back as given (upper-cased when asked): score 100 and NO_CHANGES when it has a street
 * line, a city or postal code, and a state; INSUFFICIENT_DATA and score 0 when it lacks them;
 * BOX_NUMBER_MATCH when the street is a post office box. The residential status follows the
 * residential flag of the request.
 */
package com.fedex.validation;

import java.math.BigInteger;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Pattern;

public class AddressValidationPortType_Stub implements AddressValidationPortType {

    private static final Pattern PO_BOX = Pattern.compile("^\\s*(P\\.?\\s*O\\.?\\s*BOX|POST\\s+OFFICE\\s+BOX|BOX)\\s+\\S+.*$",
        Pattern.CASE_INSENSITIVE);

    /**
     * Builds the whole reply in memory and never throws RemoteException, unlike the generated
     * JAX-RPC stub, which serializes the request into a SOAP call to the carrier's endpoint and
     * raises RemoteException when that call fails.
     */
    public AddressValidationReply addressValidation(AddressValidationRequest request) throws RemoteException {
        AddressValidationReply reply = new AddressValidationReply();
        reply.setTransactionDetail(request == null ? null : request.getTransactionDetail());
        reply.setVersion(new VersionId("aval", 2, 0, 0));
        reply.setReplyTimestamp(Calendar.getInstance());
        reply.setAddressResults(new AddressValidationResult[0]);

        // Only a non-blank account number is checked here; the web authentication credential,
        // meter number and request version are never read, whereas the generated stub passes all
        // of them to the carrier's service with the rest of the request.
        if (request == null || request.getClientDetail() == null || request.getClientDetail().getAccountNumber() == null
                || request.getClientDetail().getAccountNumber().trim().length() == 0) {
            return failed(reply, "Account number is required.");
        }
        AddressToValidate[] addresses = request.getAddressesToValidate();
        if (addresses == null || addresses.length == 0) {
            return failed(reply, "At least one address is required.");
        }
        AddressValidationOptions options = request.getOptions();
        boolean upper = options != null && Boolean.TRUE.equals(options.getConvertToUpperCase());
        boolean checkResidential = options == null || options.getCheckResidentialStatus() == null
            || options.getCheckResidentialStatus().booleanValue();

        List results = new ArrayList();
        for (int i = 0; i < addresses.length; i++) {
            AddressToValidate given = addresses[i];
            if (given == null) {
                continue;
            }
            Address in = given.getAddress() == null ? new Address() : given.getAddress();
            Address out = new Address();
            String[] street = in.getStreetLines() == null ? new String[0] : in.getStreetLines();
            String[] outStreet = new String[street.length];
            for (int j = 0; j < street.length; j++) {
                outStreet[j] = upper(street[j], upper);
            }
            out.setStreetLines(outStreet);
            out.setCity(upper(in.getCity(), upper));
            out.setStateOrProvinceCode(upper(in.getStateOrProvinceCode(), upper));
            out.setPostalCode(in.getPostalCode() == null ? null : in.getPostalCode().trim());
            out.setCountryCode(upper(in.getCountryCode(), upper));
            out.setResidential(in.getResidential());

            boolean hasStreet = street.length > 0 && street[0] != null && street[0].trim().length() > 0;
            boolean hasPlace = !blank(in.getCity()) || !blank(in.getPostalCode());
            boolean insufficient = !hasStreet || !hasPlace || blank(in.getStateOrProvinceCode());
            List changes = new ArrayList();
            if (insufficient) {
                changes.add(AddressValidationChangeType.INSUFFICIENT_DATA);
            }
            for (int j = 0; j < street.length; j++) {
                if (street[j] != null && PO_BOX.matcher(street[j]).matches()) {
                    changes.add(AddressValidationChangeType.BOX_NUMBER_MATCH);
                    break;
                }
            }
            if (changes.isEmpty()) {
                changes.add(upper && !sameText(in, out) ? AddressValidationChangeType.NORMALIZED : AddressValidationChangeType.NO_CHANGES);
            }

            ResidentialStatusType status;
            if (!checkResidential) {
                status = ResidentialStatusType.UNDETERMINED;
            } else if (insufficient) {
                status = ResidentialStatusType.INSUFFICIENT_DATA;
            } else if (in.getResidential() == null) {
                status = ResidentialStatusType.UNDETERMINED;
            } else {
                status = in.getResidential().booleanValue() ? ResidentialStatusType.RESIDENTIAL : ResidentialStatusType.BUSINESS;
            }

            ProposedAddressDetail proposed = new ProposedAddressDetail();
            proposed.setScore(BigInteger.valueOf(insufficient ? 0 : 100));
            proposed.setChanges((AddressValidationChangeType[]) changes.toArray(new AddressValidationChangeType[changes.size()]));
            proposed.setResidentialStatus(status);
            proposed.setDeliveryPointValidation(insufficient ? "UNCONFIRMED" : "CONFIRMED");
            proposed.setCompanyName(upper(given.getCompanyName(), upper));
            proposed.setAddress(out);

            AddressValidationResult result = new AddressValidationResult();
            result.setAddressId(given.getAddressId());
            result.setProposedAddressDetails(new ProposedAddressDetail[] {proposed});
            results.add(result);
        }
        reply.setAddressResults((AddressValidationResult[]) results.toArray(new AddressValidationResult[results.size()]));
        reply.setHighestSeverity(NotificationSeverityType.SUCCESS);
        Notification n = new Notification();
        n.setSeverity(NotificationSeverityType.SUCCESS);
        n.setSource("aval");
        n.setCode("0000");
        n.setMessage("Validated " + results.size() + " address(es).");
        reply.setNotifications(new Notification[] {n});
        return reply;
    }

    private static boolean sameText(Address a, Address b) {
        String[] s1 = a.getStreetLines() == null ? new String[0] : a.getStreetLines();
        String[] s2 = b.getStreetLines() == null ? new String[0] : b.getStreetLines();
        for (int i = 0; i < s1.length; i++) {
            if (s1[i] != null && !s1[i].equals(s2[i])) {
                return false;
            }
        }
        return eq(a.getCity(), b.getCity()) && eq(a.getStateOrProvinceCode(), b.getStateOrProvinceCode());
    }

    private static boolean eq(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    private static boolean blank(String s) {
        return s == null || s.trim().length() == 0;
    }

    private static String upper(String s, boolean upper) {
        if (s == null) {
            return null;
        }
        return upper ? s.trim().toUpperCase() : s.trim();
    }

    private static AddressValidationReply failed(AddressValidationReply reply, String message) {
        reply.setHighestSeverity(NotificationSeverityType.ERROR);
        Notification n = new Notification();
        n.setSeverity(NotificationSeverityType.ERROR);
        n.setSource("aval");
        n.setCode("0001");
        n.setMessage(message);
        reply.setNotifications(new Notification[] {n});
        return reply;
    }
}
