/*
 * Exercises two ways of listing the ShipVia table. The first is the ShipViaMaint page object,
 * which keeps conditions, sort order and the current list between calls and rereads the table on
 * refreshList. The second is ListManager, which turns request parameters into a JSON page with a
 * total count and detail records. The first test changes and removes rows between refreshes to
 * show that the list follows the table; the second repeats one query with changing start offsets.
 * Both tests share one delegator set up once for the class, and their description filters
 * (MEXPRESS, PAGED) select disjoint rows.
 */
package com.fenvovex.page.fm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericValue;

import com.fenvovex.TestSupport;
import com.fenvovex.list.ListManager;
import com.fenvovex.rules.ShipViaValue;
import com.fenvovex.util.DatabaseUtil;

/**
 * The ship-via master as fm/shipvia.jsp drives it (ShipViaMaint over the delegator), and an ExtJS
 * grid paging the same table through ListManager.
 */
public class ShipViaMaintTest {

    private static GenericDelegator delegator;

    @BeforeClass
    public static void start() throws Exception {
        TestSupport.dispatcher();
        delegator = TestSupport.delegator();
    }

    /**
     * Every row gets the same shipper code and postage-or-freight value, so only the code and the
     * description vary between rows.
     */
    private static void shipVia(String code, String description) throws Exception {
        delegator.create("ShipVia", UtilMisc.toMap("shipViaCode", code, "description", description,
                "shipperCode", "U", "postageOrFreight", "P"));
    }

    /**
     * Reduces entity values to their shipViaCode strings in list order, so assertions compare
     * order as well as membership.
     */
    private static List codes(List values) {
        List codes = new ArrayList();
        for (Iterator i = values.iterator(); i.hasNext();) {
            codes.add(((GenericValue) i.next()).getString("shipViaCode"));
        }
        return codes;
    }

    @Test
    public void maintListFollowsCreateChangeAndRemove() throws Exception {
        shipVia("MX2", "MEXPRESS TWO");
        shipVia("MX1", "MEXPRESS ONE");
        shipVia("MG1", "MGROUND");

        ShipViaMaint page = new ShipViaMaint();
        page.setDelegator(delegator);
        page.setTableName("ShipVia");
        List conditions = new LinkedList();
        // Adds a description condition for MEXPRESS. As the next assertion shows, it selects MX1
        // and MX2 but not MG1, whose description is MGROUND.
        DatabaseUtil.getDatabaseUtil(delegator).addToConditionString("ShipVia", "description", "MEXPRESS", conditions, true, false);
        page.setCurrentConditions(conditions);
        // Ascending code order puts MX1 before MX2, although MX2 was created first.
        page.setCurrentListOrderBy(page.getOrderByList("shipViaCode"));
        page.refreshList();
        assertEquals(Arrays.asList(new String[] {"MX1", "MX2"}), codes(page.getCurrentList()));
        // The rows come back as ShipViaValue instances, not merely as GenericValue.
        assertTrue(page.getCurrentList().get(0) instanceof ShipViaValue);

        // the JSP picks a row, edits it and stores it: it no longer matches the query
        page.setCurrentValue(1);
        // Index 1 of the ascending list is MX2. Its new description no longer contains MEXPRESS,
        // so the next refresh drops it.
        GenericValue picked = page.getCurrentValue();
        picked.set("description", "MGROUND TWO");
        picked.store();
        page.refreshList();
        assertEquals(Arrays.asList(new String[] {"MX1"}), codes(page.getCurrentList()));

        // a row changed to match shows up, in the page's sort order
        GenericValue ground = delegator.findByPrimaryKey("ShipVia", UtilMisc.toMap("shipViaCode", "MG1"));
        // MG1 now matches. With the order switched to code descending, MX1 sorts before MG1
        // because X comes after G.
        ground.set("description", "MEXPRESS NOW");
        ground.store();
        page.setCurrentListOrderBy(page.getOrderByList("shipViaCode DESC"));
        page.refreshList();
        assertEquals(Arrays.asList(new String[] {"MX1", "MG1"}), codes(page.getCurrentList()));

        // Under descending order, index 0 is MX1. Removing the page's current value deletes the
        // row itself, as the primary-key lookup afterwards confirms.
        page.setCurrentValue(0);
        page.getCurrentValue().remove();
        page.refreshList();
        assertEquals(Arrays.asList(new String[] {"MG1"}), codes(page.getCurrentList()));
        assertNull(delegator.findByPrimaryKey("ShipVia", UtilMisc.toMap("shipViaCode", "MX1")));
    }

    /** A request carrying only the given parameters, as the grid sends them. */
    private static HttpServletRequest request(final Map params) {
        // The dynamic proxy answers only getParameter, from the map, and every other request
        // method returns null, so ListManager gets its input from these parameters alone.
        return (HttpServletRequest) Proxy.newProxyInstance(ShipViaMaintTest.class.getClassLoader(),
                new Class[] {HttpServletRequest.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        if (method.getName().equals("getParameter")) return params.get(args[0]);
                        return null;
                    }
                });
    }

    /**
     * Collects the shipViaCode of each object in the detailRecords array, keeping the page's
     * order.
     */
    private static List jsonCodes(JSONObject json) throws Exception {
        JSONArray records = json.getJSONArray("detailRecords");
        List codes = new ArrayList();
        for (int i = 0; i < records.length(); i++) {
            codes.add(records.getJSONObject(i).getString("shipViaCode"));
        }
        return codes;
    }

    @Test
    public void listManagerPagesThroughTheCursor() throws Exception {
        // Five matching rows, PG1 to PG5, and one non-matching row, PX9, so a totalCount of 5
        // shows that the filter applies to the count as well.
        for (int i = 1; i <= 5; i++) shipVia("PG" + i, "PAGED " + i);
        shipVia("PX9", "OTHER");

        ListManager list = new ListManager(delegator);
        list.setEntityName("ShipVia");
        list.setFieldName("shipViaCode");
        // Registers description as a query field; the description parameter sent below with PAGED
        // fills it.
        list.addQueryField("ShipVia", "description", "description", true, false, true);

        Map params = new HashMap();
        params.put("newQuery", "true");
        params.put("description", "PAGED");
        params.put("sort", "shipViaCode");
        params.put("dir", "DESC");
        // Under descending codes the rows are PG5, PG4, PG3, PG2, PG1. Start 1 with limit 2 yields
        // PG4, PG3, so start counts from 0 and skips only PG5.
        params.put("start", "1");
        params.put("limit", "2");
        JSONObject page = list.processRequest(request(params));
        assertEquals(5L, page.getLong("totalCount"));
        assertEquals(Arrays.asList(new String[] {"PG4", "PG3"}), jsonCodes(page));

        // the next page keeps the query and reads further along a new cursor
        params.put("newQuery", "false");
        params.put("start", "3");
        page = list.processRequest(request(params));
        assertEquals(Arrays.asList(new String[] {"PG2", "PG1"}), jsonCodes(page));

        // a page past the end is short
        params.put("start", "4");
        page = list.processRequest(request(params));
        assertEquals(Arrays.asList(new String[] {"PG1"}), jsonCodes(page));
    }
}
