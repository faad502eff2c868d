/*
 * Builds a FedEx rate request from a sales order, sends it to the rate web service, and turns the
 * reply into our ShippingRates model. The FedExShippingService held in the static field supplies
 * credentials, the origin address, the COD flag and the rate-type filter. getShippingRates does
 * the main work: it builds party addresses with getShipper, adds one package line item per
 * ShippingPackage, calls the service, and keeps only rated shipments whose rate type passes the
 * filter. The remaining static helpers read the same shared service for credentials or print a
 * reply to standard output.
 */
package com.fenvovex.shipping.fedex;

import com.fedex.rates.ClientDetail;
import com.fedex.rates.CodCollectionType;
import com.fedex.rates.CodDetail;
import com.fedex.rates.Dimensions;
import com.fedex.rates.DropoffType;
import com.fedex.rates.LinearUnits;
import com.fedex.rates.Money;
import com.fedex.rates.Notification;
import com.fedex.rates.NotificationSeverityType;
import com.fedex.rates.PackageRateDetail;
import com.fedex.rates.PackageSpecialServiceType;
import com.fedex.rates.PackageSpecialServicesRequested;
import com.fedex.rates.PackagingType;
import com.fedex.rates.Party;
import com.fedex.rates.Payment;
import com.fedex.rates.PaymentType;
import com.fedex.rates.RatePortType;
import com.fedex.rates.RateReply;
import com.fedex.rates.RateReplyDetail;
import com.fedex.rates.RateRequest;
import com.fedex.rates.RateRequestType;
import com.fedex.rates.RateService;
import com.fedex.rates.RateService_Impl;
import com.fedex.rates.RatedPackageDetail;
import com.fedex.rates.RatedShipmentDetail;
import com.fedex.rates.RequestedPackageDetailType;
import com.fedex.rates.RequestedPackageLineItem;
import com.fedex.rates.RequestedShipment;
import com.fedex.rates.ServiceType;
import com.fedex.rates.ShipmentRateDetail;
import com.fedex.rates.ShipmentSpecialServiceType;
import com.fedex.rates.ShipmentSpecialServicesRequested;
import com.fedex.rates.SignatureOptionDetail;
import com.fedex.rates.SignatureOptionType;
import com.fedex.rates.Surcharge;
import com.fedex.rates.TransactionDetail;
import com.fedex.rates.VersionId;
import com.fedex.rates.WebAuthenticationCredential;
import com.fedex.rates.WebAuthenticationDetail;
import com.fedex.rates.Weight;
import com.fedex.rates.WeightUnits;
import com.fenvovex.rules.SalesOrderHeaderValue;
import com.fenvovex.rules.ShipmentTrackingValue;
import com.fenvovex.rules.VendorValue;
import com.fenvovex.shipping.RatedPackage;
import com.fenvovex.shipping.RatedShipment;
import com.fenvovex.shipping.ShippingPackage;
import com.fenvovex.shipping.ShippingRates;
import com.fenvovex.shipping.ShippingService;
import com.fenvovex.util.Address;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.rpc.ServiceException;

import org.apache.commons.beanutils.BeanUtils;

    /**
     * Class sends FedEx methods and constants and return data.
     */
    public class GetRates {
        // Fields
        private static FedExShippingService fedex;

        // Constructor
        public GetRates(FedExShippingService fedexService) {
            // The field is static, so each new GetRates replaces the service that every instance
            // and every static helper, such as createClientDetail, reads from then on.
            GetRates.fedex = fedexService;
        }
        
        /** Method that creates and returns a Party object. */
        public Party getShipper(com.fenvovex.util.Address ourAddress, boolean isFromAdd) {
            // The Party carries only an address, so no contact details are sent for either shipper
            // or recipient.
            Party shipper = new com.fedex.rates.Party();
            com.fedex.rates.Address shipperAddress = new com.fedex.rates.Address();
            shipperAddress.setStreetLines(FedExShippingService.getAddressLines(ourAddress));
            shipperAddress.setCity(ourAddress.getCity());
            shipperAddress.setStateOrProvinceCode(ourAddress.getState());
            shipperAddress.setPostalCode(ourAddress.getZip());
            // The country is always sent as US, whatever the source address holds.
            shipperAddress.setCountryCode("US");
            // The residential flag is passed through because FedEx can price residential delivery
            // differently.
            shipperAddress.setResidential(ourAddress.getIsResidentialAddress());
            shipper.setAddress(shipperAddress);            
            return shipper;
        }
                
        /** Method that creates and returns the shipping rates. */
        public ShippingRates getShippingRates(SalesOrderHeaderValue orderHeader,
                com.fenvovex.util.Address shipToAddress, VendorValue vendor) {
            // Stays null unless at least one rated shipment is built, so callers get null on every
            // failure path.
            ShippingRates sRates = null;
            List<ShippingPackage> packages = new ArrayList<ShippingPackage>();
            // Credentials are loaded from the order only when no account number is set yet; this
            // must happen before createClientDetail and createWebAuthenticationDetail read the
            // shared fields a few lines below.
            if (fedex.accountNumber.isEmpty())
                fedex.setCredentials(orderHeader);
            // The rate type is reset from the order's default on every call, since the shared
            // service outlives any single order.
            fedex.setRateType(orderHeader.getDefaultRateType());
            
            boolean hasSignatureBeenSet = false;
            boolean getAllRatesFlag = true;

            //1: Create a Java object for the RateRequest
            RateRequest request = new RateRequest();
            
            //2: Set up client detail and web authentication detail
            request.setClientDetail(createClientDetail());
            request.setWebAuthenticationDetail(createWebAuthenticationDetail());
            
            //3: Assign values and create a TransactionDetail object
            TransactionDetail transactionDetail = new TransactionDetail();
            // The full order code is sent as the transaction id so the reply can be matched to
            // this order.
            transactionDetail.setCustomerTransactionId(orderHeader.getFullOrderCode());
            request.setTransactionDetail(transactionDetail);
            
            // 4: Set the version (required)
            VersionId versionId = new VersionId("crs", 9, 0, 0);
            request.setVersion(versionId);
            
            // 5: Create and set the RequestedShipment to the RateRequest object
            RequestedShipment requestedShipment = new RequestedShipment();
            // Asks FedEx to return transit and commitment data along with the rates.
            request.setReturnTransitAndCommit(new Boolean(true));
            // The ship timestamp is the moment the request is built.
            requestedShipment.setShipTimestamp(Calendar.getInstance());
            requestedShipment.setDropoffType(DropoffType.REGULAR_PICKUP);
            // getAllRatesFlag is true here, so no service or packaging type is fixed and FedEx may
            // return rates for several services.
            if (!getAllRatesFlag) {
                requestedShipment.setServiceType(ServiceType.INTERNATIONAL_PRIORITY);
                requestedShipment.setPackagingType(PackagingType.YOUR_PACKAGING);
            }

            // The origin comes from the shared service, chosen from the order and the vendor.
            Address fromAddress = fedex.getFromAddress(orderHeader, vendor);
            requestedShipment.setShipper(getShipper(fromAddress, true));
            // The print sits in its own catch-all block so that a missing address part never stops
            // the request from being built.
            try{
                System.out.println("From Zip: " + requestedShipment.getShipper().getAddress().getPostalCode());
            } catch (Exception e) {}
            
            requestedShipment.setRecipient(getShipper(shipToAddress, false));
            try{
                System.out.println("To Zip: " + requestedShipment.getRecipient().getAddress().getPostalCode());
            } catch (Exception e) {}

            Payment shippingChargesPayment = new Payment();
            // Charges are billed to the sender.
            shippingChargesPayment.setPaymentType(PaymentType.SENDER);
            requestedShipment.setShippingChargesPayment(shippingChargesPayment);
            
            //6: Add all the packages to the list of packages
            try {
                // If getPackages throws, the exception is logged and the method carries on with
                // the empty list created above, so the request goes out with no line items. An
                // empty result from getPackages instead returns null before any request is sent.
                packages = ShippingService.getPackages(orderHeader, vendor, false);
                if (packages.size() == 0) {
                    System.out.println("ERROR: NO PACKAGES !!!");
                    return null;
                }
            } catch (Exception ex) {
                Logger.getLogger(RateService.class.getName()).log(Level.SEVERE, null, ex);
            }
            
            // The domestic rate request may involve multiple packages.
            RequestedPackageLineItem rp = null; 
	    // The array is sized to the package list and filled by index in the loop, so its length
	    // later becomes the package count.
	    RequestedPackageLineItem[] rplis = new RequestedPackageLineItem[packages.size()];

	    System.out.println("\n\n\n\n\nCreating Rated Packages: " + packages.size());

            ShippingPackage shippedPackage;
            double totalWeight = 0;
            for (int i = 0; i < packages.size(); i++) {
                shippedPackage = packages.get(i);
                try {
                    // BeanUtils.describe dumps the package's properties for logging; any failure
                    // is ignored.
                    System.out.println(i + " Packages: " + BeanUtils.describe(shippedPackage));
                } catch (Exception e) { }

                // The running total is a double and is converted to the request's total weight
                // after the loop.
                totalWeight += shippedPackage.getBoxWeight();
                rp=new RequestedPackageLineItem();
                // new BigDecimal(double) keeps the exact binary value, so a box weight of 2.1
                // becomes 2.100000000000000088817841970012523233890533447265625 in the request.
                rp.setWeight(new Weight(WeightUnits.LB, new 
                            BigDecimal(shippedPackage.getBoxWeight())));
                // The insured value is always sent in USD.
                rp.setInsuredValue(new Money("USD", 
                            new BigDecimal(shippedPackage.getInsuredValue())));            
                // Each dimension is cut to an integer toward zero through intValue, so 10.9 inches
                // is sent as 10. The values are passed in depth, length, width order.
                rp.setDimensions(new Dimensions(
                                    new BigInteger(new Integer(new 
                                        Double(shippedPackage.getBoxDepth()).intValue()).toString()),
                                    new BigInteger(new Integer(new 
                                        Double(shippedPackage.getBoxLength()).intValue()).toString()),
                                    new BigInteger(new Integer(new 
                                        Double(shippedPackage.getBoxWidth()).intValue()).toString()),
                                    LinearUnits.IN));

                //The following values are optional.
                //For Multiple Piece Shipment;
                //Specify GroupNumber > 0
                rp.setGroupPackageCount(BigInteger.ONE);
                // Every package gets group number 1 and group count 1, in keeping with the
                // PACKAGE_GROUPS detail set after the loop.
                rp.setGroupNumber(BigInteger.ONE);
                //Required if this is a MultiPiece shipment
                rp.setSequenceNumber(new BigInteger(""+(i+1))); //must be unique per package

                // shipment-level special needs
                if (fedex.getDoCod()) {
                    // This runs inside the package loop, so when COD is on the shipment-level
                    // service is rebuilt and set again for every package, with the same result.
                    // With no packages it is never set.
                    ShipmentSpecialServicesRequested shipmentSpecialServices = new ShipmentSpecialServicesRequested();
                    ShipmentSpecialServiceType[] shipmentSpecialServiceType = new ShipmentSpecialServiceType[1];
                    shipmentSpecialServiceType[0] = ShipmentSpecialServiceType.COD;
                    shipmentSpecialServices.setSpecialServiceTypes(shipmentSpecialServiceType);

                    CodDetail codDetail = new CodDetail();
                    // Collection type ANY lets the carrier accept any form of payment.
                    codDetail.setCollectionType(CodCollectionType.ANY);
                    Money codMoney = new Money();
                    codMoney.setCurrency("USD");
                    // The COD amount is fixed at 1 USD and does not depend on the order.
                    codMoney.setAmount(new BigDecimal(1));
                    codDetail.setCodCollectionAmount(codMoney);             
                    shipmentSpecialServices.setCodDetail(codDetail);
                    requestedShipment.setSpecialServicesRequested(shipmentSpecialServices);
                }
                
                // package-level signatureOption
                String signatureOption = shippedPackage.getSignatureOption().toUpperCase();
                if (!signatureOption.isEmpty() && !signatureOption.equals("N")) {
                    PackageSpecialServicesRequested pssr = new PackageSpecialServicesRequested();
                    PackageSpecialServiceType[] psst = new PackageSpecialServiceType[1];
                    psst[0] = PackageSpecialServiceType.SIGNATURE_OPTION;
                    pssr.setSpecialServiceTypes(psst);
                    SignatureOptionDetail sod = new SignatureOptionDetail();
                    if (signatureOption.equals("I"))
                        sod.setOptionType(SignatureOptionType.INDIRECT);
                    else if (signatureOption.equals("A"))
                        sod.setOptionType(SignatureOptionType.ADULT);
                    else if (signatureOption.equals("D"))
                        sod.setOptionType(SignatureOptionType.DIRECT);
                    else if (signatureOption.equals("S"))
                        sod.setOptionType(SignatureOptionType.SERVICE_DEFAULT);
                    pssr.setSignatureOptionDetail(sod);
                    rp.setSpecialServicesRequested(pssr);
                    hasSignatureBeenSet = true;
                }
                // package-level COD replaces any signature option set above
                if (fedex.getDoCod()) {
                    // Setting this object on the line item overwrites the signature services from
                    // the block above, because the package holds one
                    // PackageSpecialServicesRequested.
                    PackageSpecialServicesRequested codService = new PackageSpecialServicesRequested();
                    PackageSpecialServiceType[] specialServiceType = new PackageSpecialServiceType[1];
                    specialServiceType[0] = PackageSpecialServiceType.COD;
                    codService.setSpecialServiceTypes(specialServiceType);

                    CodDetail codDetail = new CodDetail();
                    // The collection type is looked up by its name here, while the shipment-level
                    // block uses the constant.
                    codDetail.setCollectionType(CodCollectionType.fromString("ANY"));
                    
                    Money codMoney = new Money();
                    codMoney.setCurrency("USD");
                    codMoney.setAmount(new BigDecimal("1"));
                    codDetail.setCodCollectionAmount(codMoney);
                    
                    codService.setCodDetail(codDetail);
                    rp.setSpecialServicesRequested(codService);
                }
                // Each line item is stored at its package's index, so line items keep the same
                // order as the package list.
                rplis[i] = rp;
            }
            requestedShipment.setRequestedPackageLineItems(rplis);
            System.out.println("Total weight: " + totalWeight + "  total count: " + rplis.length);
            // The total weight is the sum of the box weights in pounds, subject to the same
            // double-to-BigDecimal expansion as each package.
            requestedShipment.setTotalWeight(new Weight(WeightUnits.LB, new BigDecimal(totalWeight)));
            // The package count equals the number of line items; it is read again later when
            // padding rated packages.
            requestedShipment.setPackageCount(new BigInteger(""+rplis.length));
            // Only LIST rates are requested, so the reply carries list-price rate details for each
            // service.
            requestedShipment.setRateRequestTypes(new RateRequestType[] {RateRequestType.LIST});
            requestedShipment.setPackageDetail(RequestedPackageDetailType.PACKAGE_GROUPS);
            request.setRequestedShipment(requestedShipment);
            
            //7: Send the request and read the reply
            try {
                // Initialize the service
                RateService rateService = new RateService_Impl();
                // A new service stub and port are created on every call.
                RatePortType rateServicePort = rateService.getRateServicePort();
                // The remote call may throw RemoteException, which is caught below and logged, and
                // the method then returns null.
                RateReply reply = rateServicePort.getRates(request);
                
                RatedPackage ratedPackage = null;
                RatedShipment ratedShipment = null;
                PackageRateDetail packageRateDetail = null;
                List<RatedPackage> ratedPackages = new ArrayList<RatedPackage>();
                List<RatedShipment> ratedShipments = new ArrayList<RatedShipment>();

                // If the reply has no detail array, this line throws, the general catch below logs
                // it, and the method returns null.
                System.out.println("\nRated Reply Details: " + reply.getRateReplyDetails().length);
                
                //Check for Error Messages
                if (reply.getRateReplyDetails().length == 0) {
                    // After the loop errorMessage holds only the last notification's message;
                    // earlier ones are overwritten.
                    String errorMessage = "";
                    Notification[] notifications = reply.getNotifications();
                    for (Notification notification : notifications)
                        errorMessage = notification.getMessage();
                    // The message is saved only when there is one and the order already has
                    // shipments; it goes into carrierFeedback on the first shipment record, which
                    // is stored at once.
                    if (errorMessage != null && !errorMessage.isEmpty() && orderHeader.getHasShipments()) {
                        ShipmentTrackingValue stv = (ShipmentTrackingValue) orderHeader.getShipments().get(0);
                        stv.setString("carrierFeedback", errorMessage);
                        stv.store();
                    }
                }
                // Each reply detail carries a FedEx service code and its rated shipments per rate type
                for (RateReplyDetail rateReplyDetail : reply.getRateReplyDetails()) {
                    // Each RateReplyDetail is one FedEx service; its RatedShipmentDetails carry
                    // one set of charges per rate type.
                    System.out.println("\tRated Shipment Details: " + rateReplyDetail.getRatedShipmentDetails().length + " " + rateReplyDetail.getServiceType());
                    for (RatedShipmentDetail fedexRatedShipment : rateReplyDetail.getRatedShipmentDetails()) {
                        // The rate type code is a string, passed to the shared service's filter on
                        // the next line.
                        String fedexRateTypeCode = fedexRatedShipment.getShipmentRateDetail().getRateType().getValue();

                        // Only rate details whose code passes correctRateTypeCode become
                        // shipments; others are skipped without logging.
                        if (fedex.correctRateTypeCode(fedexRateTypeCode)) {
                            // A fresh list per rated shipment detail keeps packages from one rate
                            // type from leaking into the next.
                            ratedPackages = new ArrayList<RatedPackage>();
                            System.out.println("\t\tRated Packages: " + fedexRatedShipment.getRatedPackages().length + "  " + fedexRateTypeCode);
                            for (RatedPackageDetail fedexRatedPackage : fedexRatedShipment.getRatedPackages()) {
                                packageRateDetail = fedexRatedPackage.getPackageRateDetail();
                                ratedPackage = new RatedPackage();
                                // Both billing weight and weight are filled from the billing
                                // weight, formatted by getAsString, so 5 becomes "5.0".
                                ratedPackage.setBillingWeight(getAsString(packageRateDetail.getBillingWeight().getValue()));
                                ratedPackage.setWeight(getAsString(packageRateDetail.getBillingWeight().getValue()));
                                // Package charges use the net FedEx charge, not the base charge.
                                ratedPackage.setCarrierCharges(packageRateDetail.getNetFedExCharge().getAmount().doubleValue());
                                ratedPackage.setCurrencyCodeAsString(packageRateDetail.getNetFedExCharge().getCurrency());
                                ratedPackages.add(ratedPackage);
                                System.out.println("\t\tLoop packages, added 1, now size: " + ratedPackages.size());
                            }
                            //Following is a hack - there should always be rates for every package ...
                            if ( ratedPackages.isEmpty()  && requestedShipment.getPackageCount().intValue() > 0) 
                                for (int i = 0; i < requestedShipment.getPackageCount().intValue(); i++)
                                    ratedPackages.add(new RatedPackage());

                            // With padding, a rated shipment always has at least as many packages
                            // as were requested whenever the reply listed none.
                            System.out.println("\t\t\tCreated this many RATED PACKAGES: " + ratedPackages.size());

                            // Create the shipment
                            if (ratedPackages.size() > 0) {
                                // Shipments are built as FedExRatedShipment, a subtype of
                                // RatedShipment.
                                ratedShipment = new FedExRatedShipment();
                                ratedShipment.setRatedPackages(ratedPackages);
                                // The service code comes from the enclosing reply detail, so one
                                // service type can yield one shipment per matching rate type.
                                ratedShipment.setServiceCode(rateReplyDetail.getServiceType().getValue());
                                // The shipment charge is the total net charge for the whole
                                // shipment, not a sum of the package charges.
                                ratedShipment.setCarrierCharges(fedexRatedShipment.getShipmentRateDetail().getTotalNetCharge().getAmount().doubleValue());
                                ratedShipments.add(ratedShipment);
                                System.out.println("\t\t\tLoop shipments, added 1, now size: " + ratedShipments.size());
                            }
                         }
                    }
                }
                System.out.println("CREATED this many of our RATED SHIPMENTS: " + ratedShipments.size());

                // With no matching shipments sRates stays null, so a reply with no rates looks the
                // same to callers as a failed call.
                if (!ratedShipments.isEmpty()) {
                    sRates = new ShippingRates();
                    // A response code of 1 signals success; failure paths return null rather than
                    // a code.
                    sRates.setResponseCode(1); // 1 = success
                    sRates.setRatedShipments(ratedShipments);
                }
            } catch (ServiceException ex) {
                // Each exception is logged under the RateService class name with no message, and
                // control falls through to return whatever sRates holds.
                Logger.getLogger(RateService.class.getName()).log(Level.SEVERE, null, ex);
            } catch (RemoteException ex) {
                Logger.getLogger(RateService.class.getName()).log(Level.SEVERE, null, ex);
            } catch (Exception ex) {
                Logger.getLogger(RateService.class.getName()).log(Level.SEVERE, null, ex);
            }
            return sRates;
        }
        
        /**
         * Formats the number through double; 12.50 gives "12.5". A null input throws inside the
         * try and yields an empty string.
         */
        public static String getAsString(BigDecimal number) {
            try{
                return new Double(number.doubleValue()).toString();
            } catch (Exception e) {
                return "";
            }
        }
        /**
         * Returns a one-element list holding the given address unchanged; no validation is done.
         */
        public List getValidatedAddresses(com.fenvovex.util.Address shipToAddress) {
            List retList = new ArrayList();
            retList.add(shipToAddress);
            return retList;
        }
        
        /**
         * Prints nothing if either argument is null. An empty object still prints the label
         * followed by a colon.
         */
        private static void print(String msg, Object obj) {
            if (msg == null || obj == null) return;
            System.out.println(msg + ": " + obj.toString());
        }
        
        /**
         * Prints the amount and then the currency code, skipping a null label or money.
         */
        private static void printMoney(String msg, Money money) {
            if (msg == null || money == null) return;
            System.out.println(msg + ": " + money.getAmount() + " " + money.getCurrency());
        }
        
        /**
         * Prints the weight value and then its units, skipping a null label or weight.
         */
        private static void printWeight(String msg, Weight weight) {
            if (msg == null || weight == null) return;
            System.out.println(msg + ": " + weight.getValue() + " " + weight.getUnits());
        }
        
        /**
         * WARNING, NOTE and SUCCESS count as an acceptable reply; null and any other severity
         * count as a failure.
         */
        private static boolean isResponseOk(NotificationSeverityType notificationSeverityType) {
            if (notificationSeverityType == null) return false;
            if (notificationSeverityType.equals(NotificationSeverityType.WARNING) ||
                    notificationSeverityType.equals(NotificationSeverityType.NOTE) ||
                    notificationSeverityType.equals(NotificationSeverityType.SUCCESS))
                return true;
            else  
                return false;
        }

        /** The client detail contains information that identifies the client. */
        private static ClientDetail createClientDetail() {
            // The account and meter numbers are read from the shared static service, so they
            // reflect whichever service was last set by a constructor.
            ClientDetail clientDetail = new ClientDetail();
            clientDetail.setAccountNumber(fedex.accountNumber);
            clientDetail.setMeterNumber(fedex.meterNumber);
            return clientDetail;
        }
        
        /** The WebAuthenticationDetail is used for user authorization. */
        private static WebAuthenticationDetail createWebAuthenticationDetail() {
            // The key and password come from the same shared service as the client detail.
            WebAuthenticationCredential wac = new WebAuthenticationCredential();
            wac.setKey(fedex.key);
            wac.setPassword(fedex.password);
            return new WebAuthenticationDetail(wac);
        }

        /** Method that prints the content of a rate reply. */
        public static void writeServiceOutput(RateReply reply) {
            // Walks the reply from the outside in: notifications first, then for each service its
            // rated shipment details, then for each of those its packages and their surcharges.
            RateReplyDetail[] rrds = reply.getRateReplyDetails();
            Notification[] notifications = reply.getNotifications();

            // Passing an empty object prints a line that holds only the label and a colon, used
            // here as a separator.
            print("\n", "");
            for (Notification notification : notifications)
                print("NOTIFICATION: ", notification.getMessage());

            RateReplyDetail rrd;
            RatedShipmentDetail[] rsds;
            RatedPackageDetail[] rpds;
            RatedPackageDetail rpd;
            PackageRateDetail prd;
            RatedShipmentDetail rsd;
            ShipmentRateDetail srd;
            Surcharge[] surcharges;
            Surcharge surcharge;
            for (int i = 0; i < rrds.length; i++) {
                rrd = rrds[i];
                print("\nService type", rrd.getServiceType());
                print("Packaging type", rrd.getPackagingType());
                rsds = rrd.getRatedShipmentDetails();
                for (int j = 0; j < rsds.length; j++) {
                    print("RatedShipmentDetail " + j, "");
                    rsd = rsds[j];
                    srd = rsd.getShipmentRateDetail();
                    print("  Rate type", srd.getRateType());
                    printWeight("  Total Billing weight", srd.getTotalBillingWeight());
                    printMoney("  Total surcharges", srd.getTotalSurcharges());
                    printMoney("  Total net charge", srd.getTotalNetCharge());
                    
                    print("  Total rated package count: ", rsd.getRatedPackages().length);
                    rpds = rsd.getRatedPackages();
                    // Shipment details with no rated packages are skipped after their totals are
                    // printed.
                    if (rpds == null || rpds.length <= 0) continue;
                    print("  RatedPackageDetails", "");

                    for (int k = 0; k < rpds.length; k++) {
                        print("  RatedPackageDetail " + k, "");
                        rpd = rpds[k];
                        prd = rpd.getPackageRateDetail();
                        // A package without a rate detail is skipped, and the loop moves to the
                        // next package.
                        if (prd == null) continue;
                        printWeight("    Billing weight", prd.getBillingWeight());
                        printMoney("    Base charge", prd.getBaseCharge());
                        surcharges = prd.getSurcharges();
                        // Packages without surcharges stop after their base charge is printed.
                        if (surcharges == null || surcharges.length <= 0) continue;

                        for (int m = 0; m < surcharges.length; m++) {
                            surcharge = surcharges[m];
                            // Each surcharge is labelled with its own description.
                            printMoney("    " + surcharge.getDescription() + " surcharge", surcharge.getAmount());
                        }
                    }
                }
                // A blank line separates the output for each service type.
                System.out.println("");
            }
        }

    }
