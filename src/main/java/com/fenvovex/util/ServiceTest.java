/*
 * Times repeated reads through the entity layer. It renames and stores the customer passed in
 * args. It then makes up to eight passes, each fetching every row of the Item, Customer and
 * WarehouseItem entities and printing the row count with the seconds elapsed since the start. It
 * stops early once more than 11 whole seconds have passed, and then returns a success result.
 */
package com.fenvovex.util;

import com.fenvovex.rules.CustomerValue;

import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.transaction.SystemException;
import javax.transaction.UserTransaction;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.transaction.TransactionFactory;
import org.ofbiz.service.DispatchContext;
import org.ofbiz.service.ServiceUtil;

public class ServiceTest {
    private static String CHARSET = "utf-8";

	public static Map doTest (DispatchContext dctx, Map args) throws GenericEntityException, SystemException {
		GenericDelegator delegator = dctx.getDelegator ();
        Date startDate = new Date ();
        System.out.println ("TEST SERVICE "+startDate);

        Date now = new Date ();
        List l = null;
		UserTransaction ut = TransactionFactory.getUserTransaction ();
        System.out.println ("TIMEOUT:  "+ut.getClass ().getName ());
        // The JTA timeout is given in seconds, so this asks for 20.
        ut.setTransactionTimeout (20);
         // The args map must hold a CustomerValue under the customer key; a missing entry or
         // another type fails here or on the next line.
         CustomerValue customer = (CustomerValue)args.get("customer");
     	customer.set ("name1", "EXAMPLE COMPANY");
        customer.store ();

        int i=0;
        // The post-increment compares before adding, so i takes 0 through 7 and the body runs at
        // most eight times.
        while(i++ < 8) {
            l = delegator.findAll ("Item");
            now = new Date ();

            System.out.println ("ITEM: "+l.size ()+ " "+diff (startDate, now));

            if (getDiff (startDate, now) > 11) {
              break;
			}

            l = delegator.findAll ("Customer");
            now = new Date ();
            System.out.println ("customer: "+l.size ()+ " "+diff (startDate, now));

            if (getDiff (startDate, now) > 11) {
              break;
			}

            l = delegator.findAll ("WarehouseItem");
            now = new Date ();

            System.out.println ("WarehouseItem: "+l.size ()+ " "+diff (startDate, now));

            if (getDiff (startDate, now) > 11) {
              break;
			}

        }

		return ServiceUtil.returnSuccess ("IT WORKED!!!!!");
	}

    /**
     * Integer division truncates, so 11999 ms gives 11, and the loop's checks only break from
     * 12000 ms on.
     */
    public static long getDiff (Date startDate, Date now) {
  	    return (now.getTime ()-startDate.getTime ())/1000;
	}

    /**
     * Formats the elapsed whole seconds in brackets, followed by both dates, for the log lines.
     */
    public static String diff (Date startDate, Date now) {
  	long ms = now.getTime ()-startDate.getTime ();
  	long diff = ms/1000;

  	Long l = new Long (diff);
      StringBuffer buf = new StringBuffer ();
      buf.append ("[ "+l.toString ()+" ]");

      buf.append (" ");
      buf.append (startDate);
      buf.append (" ");
      buf.append (now);

      return buf.toString ();
	}
}
