package com.fenvovex.store2;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.ofbiz.entity.GenericValue;

import com.fenvovex.TestSupport;

/**
 * The store context, its website and shopper of com.fenvovex.store.StoreSupport (one /store
 * context for the whole run), reached from this package.
 */
final class Store {

    private static final String SUPPORT = "com.fenvovex.store.StoreSupport";

    private Store() {
    }

    private static Object call(String name, Class[] types, Object... args) throws Exception {
        Method m = Class.forName(SUPPORT).getDeclaredMethod(name, types);
        m.setAccessible(true);
        return m.invoke(null, args);
    }

    static String store() throws Exception {
        return (String) call("store", new Class[0]);
    }

    static GenericValue website() throws Exception {
        return (GenericValue) call("website", new Class[] {TestSupport.Browser.class}, TestSupport.browser());
    }

    static Long item(String itemCode, String description, double price) throws Exception {
        return (Long) call("item", new Class[] {String.class, String.class, double.class}, itemCode, description, price);
    }

    static void customerWithLogin(GenericValue website, String customerCode, String email, String password) throws Exception {
        call("customerWithLogin", new Class[] {GenericValue.class, String.class, String.class, String.class}, website, customerCode, email, password);
    }

    static void companyAttribute(String code, String value) throws Exception {
        call("companyAttribute", new Class[] {String.class, String.class}, code, value);
    }

    /** A shopper's browser on the store (StoreSupport.Shopper). */
    static final class Shopper {
        private final Object shopper;

        Shopper() throws Exception {
            Constructor c = Class.forName(SUPPORT + "$Shopper").getDeclaredConstructor();
            c.setAccessible(true);
            shopper = c.newInstance();
        }

        String get(String path) throws Exception {
            return send("get", new Class[] {String.class}, path);
        }

        String post(String path, String form) throws Exception {
            return send("post", new Class[] {String.class, String.class}, path, form);
        }

        int status() throws Exception {
            Field f = shopper.getClass().getDeclaredField("status");
            f.setAccessible(true);
            return f.getInt(shopper);
        }

        private String send(String name, Class[] types, Object... args) throws Exception {
            Method m = shopper.getClass().getDeclaredMethod(name, types);
            m.setAccessible(true);
            return (String) m.invoke(shopper, args);
        }
    }
}
