/* Stands in for the OFBiz entity engine, written from the application's calls. */
package org.ofbiz.entity;

import java.io.File;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.ofbiz.base.util.Debug;
import org.ofbiz.entity.condition.EntityCondition;
import org.ofbiz.entity.condition.EntityConditionList;
import org.ofbiz.entity.condition.EntityExpr;
import org.ofbiz.entity.condition.EntityOperator;
import org.ofbiz.entity.jdbc.ConnectionFactory;
import org.ofbiz.entity.jdbc.DatabaseUtil;
import org.ofbiz.entity.jdbc.SqlJdbcUtil;
import org.ofbiz.entity.model.DynamicViewEntity;
import org.ofbiz.entity.model.ModelEntity;
import org.ofbiz.entity.model.ModelField;
import org.ofbiz.entity.model.ModelFieldType;
import org.ofbiz.entity.model.ModelGroupReader;
import org.ofbiz.entity.model.ModelKeyMap;
import org.ofbiz.entity.model.ModelReader;
import org.ofbiz.entity.model.ModelRelation;
import org.ofbiz.entity.model.ModelViewEntity;
import org.ofbiz.entity.transaction.TransactionUtil;
import org.ofbiz.entity.util.EntityFindOptions;
import org.ofbiz.entity.util.EntityListIterator;

/**
 * The entity engine on PostgreSQL through JDBC. Settings come from entityengine.properties
 * (dcs3.db.url, dcs3.db.user, dcs3.db.password, dcs3.cache.seconds), each overridden by a system
 * property of the same name. The model is every entitydef/*.xml of the class path.
 */
public class GenericDelegator {
    public static final String module = GenericDelegator.class.getName();
    public static final String VALUE_PACKAGE = "com.fenvovex.rules.";
    public static final String DEFAULT_URL = "jdbc:postgresql://localhost:5432/dcs3?stringtype=unspecified";

    private static final Map delegatorCache = new HashMap();

    protected String delegatorName;
    protected String url;
    protected String user;
    protected String password;
    protected ModelReader modelReader = new ModelReader();
    protected ModelGroupReader modelGroupReader = new ModelGroupReader();
    protected Map valueClasses = new ConcurrentHashMap();
    protected Map caches = new ConcurrentHashMap();   // entity name -> Map(key -> Object[] {Long time, List values})
    protected long cacheMillis = 5000L;
    protected boolean watchQueryCount = false;
    protected int queryCountMax = 0;
    protected int queryCountDelay = 0;

    /** The delegator of the given name, made (and the database prepared) on first use. */
    public static GenericDelegator getGenericDelegator(String delegatorName) {
        if (delegatorName == null) delegatorName = "default";
        synchronized (delegatorCache) {
            GenericDelegator d = (GenericDelegator) delegatorCache.get(delegatorName);
            if (d == null) {
                try {
                    d = new GenericDelegator(delegatorName);
                } catch (GenericEntityException e) {
                    Debug.logError(e, "Could not make the delegator " + delegatorName, module);
                    throw new IllegalStateException("Could not make the delegator " + delegatorName + ": " + e.getMessage(), e);
                }
                delegatorCache.put(delegatorName, d);
            }
            return d;
        }
    }

    /** The delegator whose group helper has the given name. */
    public static GenericDelegator getDelegatorByHelperName(String helperName) {
        synchronized (delegatorCache) {
            for (Iterator it = delegatorCache.values().iterator(); it.hasNext(); ) {
                GenericDelegator d = (GenericDelegator) it.next();
                if (d.getGroupHelperName(null).equals(helperName)) return d;
            }
            if (delegatorCache.size() == 1) return (GenericDelegator) delegatorCache.values().iterator().next();
        }
        return getGenericDelegator("default");
    }

    public static void clearAllDelegatorCaches() {
        synchronized (delegatorCache) {
            for (Iterator it = delegatorCache.values().iterator(); it.hasNext(); ) ((GenericDelegator) it.next()).clearAllCaches();
        }
    }

    /**
     * OFBiz builds a delegator from its entry in entityengine.xml. This stub reads only the
     * property settings, creates the database when it is missing, and checks every table on each
     * start, whether or not a check-on-start is configured.
     */
    protected GenericDelegator(String delegatorName) throws GenericEntityException {
        this.delegatorName = delegatorName;
        Properties props = new Properties();
        try {
            InputStream in = getClassLoader().getResourceAsStream("entityengine.properties");
            if (in != null) { props.load(in); in.close(); }
        } catch (java.io.IOException e) {
            Debug.logWarning(e, module);
        }
        this.url = setting(props, "dcs3.db.url", DEFAULT_URL);
        this.user = setting(props, "dcs3.db.user", "postgres");
        this.password = setting(props, "dcs3.db.password", "");
        try {
            this.cacheMillis = (long) (Double.parseDouble(setting(props, "dcs3.cache.seconds", "5")) * 1000);
        } catch (NumberFormatException e) {
            this.cacheMillis = 5000L;
        }
        ensureDatabase();
        loadModel();
        new DatabaseUtil(this).checkDatabase(modelReader.getEntityCache().values());
        Debug.logInfo("Delegator " + delegatorName + " ready on " + url + " with " + modelReader.getEntityCache().size() + " entities", module);
    }

    private static String setting(Properties props, String key, String def) {
        String v = System.getProperty(key);
        if (v == null) v = props.getProperty(key);
        return v == null ? def : v.trim();
    }

    protected static ClassLoader getClassLoader() {
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        return cl != null ? cl : GenericDelegator.class.getClassLoader();
    }

    /** Creates the database of the url when it does not exist, connecting to "postgres" first. */
    protected void ensureDatabase() throws GenericEntityException {
        try {
            ConnectionFactory.newConnection(url, user, password).close();
            return;
        } catch (SQLException e) {
            if (!"3D000".equals(e.getSQLState())) throw new GenericEntityException("Cannot connect to " + url + ": " + e.getMessage(), e);
        }
        int slash = url.indexOf('/', url.indexOf("//") + 2);
        int q = url.indexOf('?', slash);
        String dbName = q < 0 ? url.substring(slash + 1) : url.substring(slash + 1, q);
        String adminUrl = url.substring(0, slash + 1) + "postgres" + (q < 0 ? "" : url.substring(q));
        try {
            Connection c = ConnectionFactory.newConnection(adminUrl, user, password);
            try {
                Statement s = c.createStatement();
                s.executeUpdate("CREATE DATABASE \"" + dbName.replace("\"", "") + "\"");
                s.close();
                Debug.logInfo("Created database " + dbName, module);
            } finally {
                c.close();
            }
        } catch (SQLException e) {
            if (!"42P04".equals(e.getSQLState())) throw new GenericEntityException("Cannot create database " + dbName + ": " + e.getMessage(), e);
        }
    }

    /** Reads entitydef/fieldtype.xml and then every other entitydef/*.xml of the class path. */
    protected void loadModel() throws GenericEntityException {
        ClassLoader cl = getClassLoader();
        InputStream ft = cl.getResourceAsStream("entitydef/fieldtype.xml");
        if (ft == null) throw new GenericEntityException("entitydef/fieldtype.xml is not on the class path");
        try { modelReader.loadFieldTypes(ft); } finally { try { ft.close(); } catch (java.io.IOException e) { } }
        TreeMap files = new TreeMap();   // name -> URL
        try {
            for (Enumeration en = cl.getResources("entitydef"); en.hasMoreElements(); ) {
                URL dir = (URL) en.nextElement();
                if ("file".equals(dir.getProtocol())) {
                    File[] list = new File(dir.toURI()).listFiles();
                    if (list == null) continue;
                    for (int i = 0; i < list.length; i++) {
                        String n = list[i].getName();
                        if (n.endsWith(".xml") && !n.equals("fieldtype.xml") && !files.containsKey(n)) files.put(n, list[i].toURI().toURL());
                    }
                } else if ("jar".equals(dir.getProtocol())) {
                    JarFile jar = ((JarURLConnection) dir.openConnection()).getJarFile();
                    for (Enumeration je = jar.entries(); je.hasMoreElements(); ) {
                        String n = ((JarEntry) je.nextElement()).getName();
                        if (n.startsWith("entitydef/") && n.endsWith(".xml") && n.indexOf('/', 10) < 0) {
                            String shortName = n.substring(10);
                            if (!shortName.equals("fieldtype.xml") && !files.containsKey(shortName)) files.put(shortName, cl.getResource(n));
                        }
                    }
                }
            }
        } catch (Exception e) {
            throw new GenericEntityException("Cannot list entitydef: " + e.getMessage(), e);
        }
        for (Iterator it = files.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry e = (Map.Entry) it.next();
            try {
                InputStream in = ((URL) e.getValue()).openStream();
                try {
                    List loaded = modelReader.loadEntityFile(in);
                    for (Iterator li = loaded.iterator(); li.hasNext(); ) {
                        ModelEntity me = (ModelEntity) li.next();
                        modelGroupReader.getGroupCache().put(me.getEntityName(), ModelGroupReader.DEFAULT_GROUP);
                    }
                } finally {
                    in.close();
                }
            } catch (java.io.IOException ioe) {
                throw new GenericEntityException("Cannot read " + e.getKey(), ioe);
            } catch (GenericEntityException gee) {
                throw new GenericEntityException("Error in entitydef/" + e.getKey() + ": " + gee.getMessage(), gee);
            }
        }
        List errors = modelReader.populateViews();
        for (Iterator it = errors.iterator(); it.hasNext(); ) Debug.logError((String) it.next(), module);
    }

    // ---- settings and model ----

    public String getDelegatorName() { return delegatorName; }
    public String getConnectionKey() { return url + "|" + user; }
    public String getUrl() { return url; }
    public String getUser() { return user; }
    public String getPassword() { return password; }

    public ModelReader getModelReader() { return modelReader; }
    public ModelGroupReader getModelGroupReader() { return modelGroupReader; }

    public ModelEntity getModelEntity(String entityName) { return modelReader.getModelEntityNoCheck(entityName); }

    protected ModelEntity requireModelEntity(String entityName) {
        ModelEntity me = modelReader.getModelEntityNoCheck(entityName);
        if (me == null) throw new IllegalArgumentException("The entity \"" + entityName + "\" is not in the entity model");
        return me;
    }

    public String getEntityGroupName(String entityName) { return modelGroupReader.getEntityGroupName(entityName); }
    /**
     * The group name is ignored, and every group of a delegator gets the same fixed helper name;
     * OFBiz looks the helper up in the delegator's group map.
     */
    public String getGroupHelperName(String groupName) { return "localpostgres-" + delegatorName; }
    public String getEntityHelperName(String entityName) { return getGroupHelperName(getEntityGroupName(entityName)); }

    public List getModelEntitiesByGroup(String groupName) {
        List list = new ArrayList();
        for (Iterator it = new TreeSet(modelReader.getEntityCache().keySet()).iterator(); it.hasNext(); ) {
            String name = (String) it.next();
            if (groupName == null || groupName.equals(getEntityGroupName(name))) {
                Object me = modelReader.getEntityCache().get(name);
                if (me != null) list.add(me);
            }
        }
        return list;
    }

    public Map getModelEntityMapByGroup(String groupName) {
        Map map = new TreeMap();
        for (Iterator it = getModelEntitiesByGroup(groupName).iterator(); it.hasNext(); ) {
            ModelEntity me = (ModelEntity) it.next();
            map.put(me.getEntityName(), me);
        }
        return map;
    }

    /**
     * The entity argument is ignored, and every field type comes from the one model reader; OFBiz
     * reads field types from the datasource of the entity's helper.
     */
    public ModelFieldType getEntityFieldType(ModelEntity modelEntity, String fieldType) throws GenericEntityException {
        return modelReader.getModelFieldType(fieldType);
    }

    public String getJavaType(ModelField field) {
        ModelFieldType t = modelReader.getModelFieldType(field.getType());
        return t == null ? null : t.getJavaType();
    }

    public void setWatchQueryCount(boolean watchQueryCount) { this.watchQueryCount = watchQueryCount; }
    public void setQueryCountMax(int queryCountMax) { this.queryCountMax = queryCountMax; }
    public void setQueryCountDelay(int queryCountDelay) { this.queryCountDelay = queryCountDelay; }

    // ---- connections ----

    public Connection getPooledConnection() throws SQLException {
        return ConnectionFactory.getConnection(url, user, password);
    }

    /** The thread's transaction connection, or a pooled autocommit connection. */
    protected Connection getConnection() throws GenericEntityException {
        try {
            Connection c = TransactionUtil.getTransactionConnection(this);
            return c != null ? c : getPooledConnection();
        } catch (SQLException e) {
            throw new GenericEntityException("Cannot get a database connection: " + e.getMessage(), e);
        }
    }

    public void releaseConnection(Connection c, boolean own) {
        if (c == null) return;
        if (!own && TransactionUtil.isTransactionConnection(c)) return;
        ConnectionFactory.release(c);
    }

    protected void releaseConnection(Connection c) {
        releaseConnection(c, false);
    }

    protected static void closeQuietly(Statement s) {
        if (s != null) try { s.close(); } catch (SQLException e) { }
    }

    // ---- values ----

    /** com.fenvovex.rules.&lt;name&gt;Value when that class exists, else BaseValue. */
    protected Class getValueClass(String entityName) {
        // OFBiz makes plain GenericValue objects; this stub looks for an application subclass by
        // entity name, then for BaseValue, and remembers the choice in valueClasses. A class added
        // later in the run is therefore not picked up for an entity already seen.
        String key = entityName == null ? "" : entityName;
        Class c = (Class) valueClasses.get(key);
        if (c != null) return c;
        c = loadValueClass(entityName == null ? null : VALUE_PACKAGE + entityName + "Value");
        if (c == null) c = loadValueClass(VALUE_PACKAGE + "BaseValue");
        if (c == null) c = GenericValue.class;
        valueClasses.put(key, c);
        return c;
    }

    private static Class loadValueClass(String className) {
        if (className == null) return null;
        try {
            Class c = Class.forName(className, true, getClassLoader());
            if (!GenericValue.class.isAssignableFrom(c) || java.lang.reflect.Modifier.isAbstract(c.getModifiers())) return null;
            c.getConstructor();
            return c;
        } catch (ClassNotFoundException e) {
            return null;
        } catch (NoSuchMethodException e) {
            return null;
        } catch (LinkageError e) {
            Debug.logWarning("Cannot load value class " + className + ": " + e, module);
            return null;
        }
    }

    protected GenericValue newValue(ModelEntity me) {
        try {
            GenericValue v = (GenericValue) getValueClass(me.getEntityName()).getConstructor().newInstance();
            v.initEntity(this, me);
            return v;
        } catch (Exception e) {
            throw new IllegalStateException("Cannot make a value of " + me.getEntityName() + ": " + e, e);
        }
    }

    public GenericValue makeValue(String entityName) {
        return newValue(requireModelEntity(entityName));
    }

    public GenericValue makeValue(String entityName, Map fields) {
        GenericValue v = newValue(requireModelEntity(entityName));
        if (fields != null) v.setFields(fields);
        return v;
    }

    /** Like makeValue, but a field whose value cannot be converted is left out. */
    public GenericValue makeValidValue(String entityName, Map fields) {
        ModelEntity me = requireModelEntity(entityName);
        GenericValue v = newValue(me);
        if (fields == null) return v;
        for (Iterator it = me.getFieldsIterator(); it.hasNext(); ) {
            ModelField f = (ModelField) it.next();
            if (!fields.containsKey(f.getName())) continue;
            try {
                v.set(f.getName(), fields.get(f.getName()), true);
            } catch (RuntimeException e) {
                Debug.logWarning("makeValidValue: " + entityName + "." + f.getName() + " not set: " + e.getMessage(), module);
            }
        }
        return v;
    }

    public GenericPK makePK(String entityName, Map fields) {
        ModelEntity me = requireModelEntity(entityName);
        GenericPK pk = new GenericPK();
        pk.initEntity(this, me);
        if (fields != null) pk.setPKFields(fields);
        return pk;
    }

    /** A value of the row the result set is on. */
    public GenericValue makeValueFromResultSet(ModelEntity me, List selectFields, ResultSet rs) throws SQLException {
        GenericValue v = newValue(me);
        for (int i = 0; i < selectFields.size(); i++) {
            ModelField f = (ModelField) selectFields.get(i);
            v.fields.put(f.getName(), SqlJdbcUtil.getValue(rs, i + 1, getJavaType(f)));
        }
        v.synchronizedWithDatasource();
        return v;
    }

    // ---- caches ----

    public void clearAllCaches() { caches.clear(); }

    public void clearCache(String entityName) {
        caches.remove(entityName);
        for (Iterator it = caches.keySet().iterator(); it.hasNext(); ) {
            Object me = modelReader.getEntityCache().get(it.next());
            if (me == null || me instanceof ModelViewEntity) it.remove();
        }
    }

    protected List cacheGet(ModelEntity me, String key) {
        if (cacheMillis <= 0 || me.getNeverCache()) return null;
        Map cache = (Map) caches.get(me.getEntityName());
        if (cache == null) return null;
        Object[] entry = (Object[]) cache.get(key);
        if (entry == null) return null;
        if (System.currentTimeMillis() - ((Long) entry[0]).longValue() > cacheMillis) { cache.remove(key); return null; }
        return copies((List) entry[1]);
    }

    /**
     * This per-entity map stands in for OFBiz's UtilCache. An entry expires cacheMillis after it
     * was stored, whether or not it is read, and once an entity holds more than 5000 keys its
     * whole map is dropped rather than the least used entries.
     */
    protected void cachePut(ModelEntity me, String key, List values) {
        if (cacheMillis <= 0 || me.getNeverCache()) return;
        Map cache = (Map) caches.get(me.getEntityName());
        if (cache == null) { cache = new ConcurrentHashMap(); caches.put(me.getEntityName(), cache); }
        if (cache.size() > 5000) cache.clear();
        cache.put(key, new Object[] { Long.valueOf(System.currentTimeMillis()), copies(values) });
    }

    /** Copies of cached values; the callers set and store them, so they stay writable. */
    protected static List copies(List values) {
        List list = new ArrayList(values.size());
        for (Iterator it = values.iterator(); it.hasNext(); ) {
            GenericValue v = (GenericValue) ((GenericValue) it.next()).clone();
            list.add(v);
        }
        return list;
    }

    protected static String key(Object a, Object b, Object c) {
        return String.valueOf(a instanceof Map ? new TreeMap((Map) a) : a) + "|" + b + "|" + c;
    }

    // ---- conditions ----

    protected static EntityCondition andCondition(Map fields) {
        if (fields == null || fields.isEmpty()) return null;
        List exprs = new ArrayList();
        for (Iterator it = new TreeMap(fields).entrySet().iterator(); it.hasNext(); ) {
            Map.Entry e = (Map.Entry) it.next();
            exprs.add(new EntityExpr((String) e.getKey(), EntityOperator.EQUALS, e.getValue()));
        }
        return new EntityConditionList(exprs, EntityOperator.AND);
    }

    protected EntityCondition pkCondition(ModelEntity me, Map values) {
        List exprs = new ArrayList();
        List pks = me.getPkFieldNames();
        if (pks.isEmpty()) {
            // No primary key: the fields given pick the row (all fields when none of them is given).
            pks = new ArrayList(me.getAllFieldNames());
            if (values != null && !java.util.Collections.disjoint(pks, values.keySet())) pks.retainAll(values.keySet());
        }
        for (Iterator it = pks.iterator(); it.hasNext(); ) {
            String n = (String) it.next();
            exprs.add(new EntityExpr(n, EntityOperator.EQUALS, values.get(n)));
        }
        return new EntityConditionList(exprs, EntityOperator.AND);
    }

    // ---- selecting ----

    /** Makes sure the table (or the tables of a view) has every column of the model. */
    public void ensureTable(ModelEntity me) throws GenericEntityException {
        if (me instanceof ModelViewEntity) {
            for (Iterator it = ((ModelViewEntity) me).getMemberEntities().keySet().iterator(); it.hasNext(); ) {
                ModelEntity member = ((ModelViewEntity) me).getMemberModelEntity((String) it.next());
                if (member != null) ensureTable(member);
            }
        } else if (!me.columnsChecked()) {
            new DatabaseUtil(this).checkEntity(me);
        }
    }

    public List selectList(ModelEntity me, EntityCondition where, EntityCondition having, Collection fieldsToSelect, List orderBy, EntityFindOptions options) throws GenericEntityException {
        ensureTable(me);
        SqlJdbcUtil.Query q = new SqlJdbcUtil.Query(this, me);
        try {
            q.makeSelect(fieldsToSelect, where, having, orderBy, options != null && options.getDistinct());
        } catch (IllegalArgumentException e) {
            throw new GenericEntityException(e.getMessage(), e);
        }
        Connection c = getConnection();
        PreparedStatement ps = null;
        try {
            ps = c.prepareStatement(q.sql);
            if (options != null && options.getMaxRows() > 0) ps.setMaxRows(options.getMaxRows());
            SqlJdbcUtil.setValues(ps, q.params);
            ResultSet rs = ps.executeQuery();
            List list = new ArrayList();
            while (rs.next()) list.add(makeValueFromResultSet(me, q.selectFields, rs));
            rs.close();
            return list;
        } catch (SQLException e) {
            throw new GenericEntityException("Error finding " + me.getEntityName() + " (" + e.getMessage() + ") SQL: " + q.sql + " params " + q.params, e);
        } finally {
            closeQuietly(ps);
            releaseConnection(c);
        }
    }

    public EntityListIterator selectIterator(ModelEntity me, EntityCondition where, EntityCondition having, Collection fieldsToSelect, List orderBy, EntityFindOptions options) throws GenericEntityException {
        ensureTable(me);
        SqlJdbcUtil.Query q = new SqlJdbcUtil.Query(this, me);
        try {
            q.makeSelect(fieldsToSelect, where, having, orderBy, options != null && options.getDistinct());
        } catch (IllegalArgumentException e) {
            throw new GenericEntityException(e.getMessage(), e);
        }
        int type = EntityFindOptions.TYPE_SCROLL_INSENSITIVE;
        int concur = EntityFindOptions.CONCUR_READ_ONLY;
        if (options != null && options.getSpecifyTypeAndConcur()) {
            type = options.getResultSetType();
            // Scroll-sensitive is downgraded to insensitive, and the concurrency of the options is
            // ignored: every statement here is read-only. OFBiz passes both options to JDBC as
            // given.
            if (type == EntityFindOptions.TYPE_SCROLL_SENSITIVE) type = EntityFindOptions.TYPE_SCROLL_INSENSITIVE;
        }
        Connection c;
        boolean own;
        try {
            c = TransactionUtil.getTransactionConnection(this);
            own = c == null;
            if (own) c = getPooledConnection();
        } catch (SQLException e) {
            throw new GenericEntityException("Cannot get a database connection: " + e.getMessage(), e);
        }
        PreparedStatement ps = null;
        try {
            if (own && type == EntityFindOptions.TYPE_FORWARD_ONLY && options != null && options.getFetchSize() > 0) c.setAutoCommit(false);
            ps = c.prepareStatement(q.sql, type, concur);
            if (options != null && options.getMaxRows() > 0) ps.setMaxRows(options.getMaxRows());
            if (options != null && options.getFetchSize() > 0) ps.setFetchSize(options.getFetchSize());
            SqlJdbcUtil.setValues(ps, q.params);
            ResultSet rs = ps.executeQuery();
            return new EntityListIterator(this, me, q.selectFields, c, own, ps, rs);
        } catch (SQLException e) {
            closeQuietly(ps);
            releaseConnection(c, own);
            throw new GenericEntityException("Error finding " + me.getEntityName() + " (" + e.getMessage() + ") SQL: " + q.sql + " params " + q.params, e);
        }
    }

    public long selectCount(ModelEntity me, EntityCondition where, EntityCondition having) throws GenericEntityException {
        ensureTable(me);
        SqlJdbcUtil.Query q = new SqlJdbcUtil.Query(this, me);
        try {
            q.makeCount(where, having, null, false);
        } catch (IllegalArgumentException e) {
            throw new GenericEntityException(e.getMessage(), e);
        }
        Connection c = getConnection();
        PreparedStatement ps = null;
        try {
            ps = c.prepareStatement(q.sql);
            SqlJdbcUtil.setValues(ps, q.params);
            ResultSet rs = ps.executeQuery();
            long n = rs.next() ? rs.getLong(1) : 0;
            rs.close();
            return n;
        } catch (SQLException e) {
            throw new GenericEntityException("Error counting " + me.getEntityName() + " (" + e.getMessage() + ") SQL: " + q.sql, e);
        } finally {
            closeQuietly(ps);
            releaseConnection(c);
        }
    }

    protected List cachedList(ModelEntity me, EntityCondition where, Collection fieldsToSelect, List orderBy, String key) throws GenericEntityException {
        List cached = cacheGet(me, key);
        if (cached != null) return cached;
        List list = selectList(me, where, null, fieldsToSelect, orderBy, null);
        cachePut(me, key, list);
        return copies(list);
    }

    // ---- finders ----

    public GenericValue findByPrimaryKey(String entityName, Map fields) throws GenericEntityException {
        ModelEntity me = requireModelEntity(entityName);
        if (fields == null) return null;
        for (Iterator it = me.getPkFieldNames().iterator(); it.hasNext(); ) {
            Object v = fields.get(it.next());
            if (v == null || v == GenericEntity.NULL_FIELD) return null;
        }
        List list = selectList(me, pkCondition(me, fields), null, null, null, null);
        return list.isEmpty() ? null : (GenericValue) list.get(0);
    }

    public GenericValue findByPrimaryKey(GenericPK primaryKey) throws GenericEntityException {
        return findByPrimaryKey(primaryKey.getEntityName(), primaryKey.fields);
    }

    public GenericValue findByPrimaryKeyCache(String entityName, Map fields) throws GenericEntityException {
        ModelEntity me = requireModelEntity(entityName);
        if (fields == null) return null;
        Map pk = new HashMap();
        for (Iterator it = me.getPkFieldNames().iterator(); it.hasNext(); ) {
            String n = (String) it.next();
            Object v = fields.get(n);
            if (v == null || v == GenericEntity.NULL_FIELD) return null;
            pk.put(n, v);
        }
        List list = cachedList(me, pkCondition(me, fields), null, null, key("pk", pk.isEmpty() ? fields : pk, null));
        return list.isEmpty() ? null : (GenericValue) list.get(0);
    }

    public GenericValue findByPrimaryKeyCache(GenericPK primaryKey) throws GenericEntityException {
        return findByPrimaryKeyCache(primaryKey.getEntityName(), primaryKey.fields);
    }

    public List findAllByPrimaryKeys(Collection primaryKeys) throws GenericEntityException {
        List list = new ArrayList();
        if (primaryKeys == null) return list;
        for (Iterator it = primaryKeys.iterator(); it.hasNext(); ) {
            GenericEntity pk = (GenericEntity) it.next();
            GenericValue v = findByPrimaryKey(pk.getEntityName(), pk.fields);
            if (v != null) list.add(v);
        }
        return list;
    }

    public List findAll(String entityName) throws GenericEntityException {
        return findAll(entityName, null);
    }

    public List findAll(String entityName, List orderBy) throws GenericEntityException {
        return selectList(requireModelEntity(entityName), null, null, null, orderBy, null);
    }

    public List findAllCache(String entityName) throws GenericEntityException {
        return findAllCache(entityName, null);
    }

    public List findAllCache(String entityName, List orderBy) throws GenericEntityException {
        ModelEntity me = requireModelEntity(entityName);
        return cachedList(me, null, null, orderBy, key("all", null, orderBy));
    }

    public List findByAnd(String entityName, Map fields) throws GenericEntityException {
        return findByAnd(entityName, fields, null);
    }

    public List findByAnd(String entityName, Map fields, List orderBy) throws GenericEntityException {
        return selectList(requireModelEntity(entityName), andCondition(fields), null, null, orderBy, null);
    }

    public List findByAnd(String entityName, List expressions) throws GenericEntityException {
        return findByAnd(entityName, expressions, null);
    }

    public List findByAnd(String entityName, List expressions, List orderBy) throws GenericEntityException {
        EntityCondition where = expressions == null ? null : new EntityConditionList(expressions, EntityOperator.AND);
        return selectList(requireModelEntity(entityName), where, null, null, orderBy, null);
    }

    public List findByAndCache(String entityName, Map fields) throws GenericEntityException {
        return findByAndCache(entityName, fields, null);
    }

    public List findByAndCache(String entityName, Map fields, List orderBy) throws GenericEntityException {
        ModelEntity me = requireModelEntity(entityName);
        return cachedList(me, andCondition(fields), null, orderBy, key("and", fields, orderBy));
    }

    public List findByOr(String entityName, Map fields, List orderBy) throws GenericEntityException {
        EntityCondition where = null;
        if (fields != null && !fields.isEmpty()) {
            List exprs = new ArrayList();
            for (Iterator it = fields.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry e = (Map.Entry) it.next();
                exprs.add(new EntityExpr((String) e.getKey(), EntityOperator.EQUALS, e.getValue()));
            }
            where = new EntityConditionList(exprs, EntityOperator.OR);
        }
        return selectList(requireModelEntity(entityName), where, null, null, orderBy, null);
    }

    public List findByLike(String entityName, Map fields) throws GenericEntityException {
        return findByLike(entityName, fields, null);
    }

    public List findByLike(String entityName, Map fields, List orderBy) throws GenericEntityException {
        EntityCondition where = null;
        if (fields != null && !fields.isEmpty()) {
            List exprs = new ArrayList();
            for (Iterator it = fields.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry e = (Map.Entry) it.next();
                exprs.add(new EntityExpr((String) e.getKey(), EntityOperator.LIKE, e.getValue()));
            }
            where = new EntityConditionList(exprs, EntityOperator.AND);
        }
        return selectList(requireModelEntity(entityName), where, null, null, orderBy, null);
    }

    public List findByCondition(String entityName, EntityCondition entityCondition, Collection fieldsToSelect, List orderBy) throws GenericEntityException {
        return selectList(requireModelEntity(entityName), entityCondition, null, fieldsToSelect, orderBy, null);
    }

    public List findByCondition(String entityName, EntityCondition whereEntityCondition, EntityCondition havingEntityCondition,
            Collection fieldsToSelect, List orderBy, EntityFindOptions findOptions) throws GenericEntityException {
        return selectList(requireModelEntity(entityName), whereEntityCondition, havingEntityCondition, fieldsToSelect, orderBy, findOptions);
    }

    public List findByConditionCache(String entityName, EntityCondition entityCondition, Collection fieldsToSelect, List orderBy) throws GenericEntityException {
        ModelEntity me = requireModelEntity(entityName);
        return cachedList(me, entityCondition, fieldsToSelect, orderBy, key("cond:" + entityCondition, fieldsToSelect, orderBy));
    }

    public long findCountByAnd(String entityName, Map fields) throws GenericEntityException {
        return selectCount(requireModelEntity(entityName), andCondition(fields), null);
    }

    public long findCountByCondition(String entityName, EntityCondition whereEntityCondition, EntityCondition havingEntityCondition) throws GenericEntityException {
        return selectCount(requireModelEntity(entityName), whereEntityCondition, havingEntityCondition);
    }

    public EntityListIterator findListIteratorByCondition(String entityName, EntityCondition entityCondition, Collection fieldsToSelect, List orderBy) throws GenericEntityException {
        return selectIterator(requireModelEntity(entityName), entityCondition, null, fieldsToSelect, orderBy, null);
    }

    public EntityListIterator findListIteratorByCondition(String entityName, EntityCondition whereEntityCondition, EntityCondition havingEntityCondition,
            Collection fieldsToSelect, List orderBy, EntityFindOptions findOptions) throws GenericEntityException {
        return selectIterator(requireModelEntity(entityName), whereEntityCondition, havingEntityCondition, fieldsToSelect, orderBy, findOptions);
    }

    public EntityListIterator findListIteratorByCondition(DynamicViewEntity dynamicViewEntity, EntityCondition whereEntityCondition, EntityCondition havingEntityCondition,
            Collection fieldsToSelect, List orderBy, EntityFindOptions findOptions) throws GenericEntityException {
        ModelViewEntity mve;
        try {
            mve = dynamicViewEntity.makeModelViewEntity(this);
        } catch (IllegalArgumentException e) {
            throw new GenericEntityException(e.getMessage(), e);
        }
        return selectIterator(mve, whereEntityCondition, havingEntityCondition, fieldsToSelect, orderBy, findOptions);
    }

    // ---- relations ----

    protected ModelRelation requireRelation(String relationName, GenericValue value) throws GenericEntityException {
        ModelRelation rel = value.getModelEntity().getRelation(relationName);
        if (rel == null) throw new GenericEntityException("Could not find relation \"" + relationName + "\" of entity " + value.getEntityName());
        return rel;
    }

    protected Map relatedFields(ModelRelation rel, GenericValue value) {
        Map fields = new HashMap();
        for (Iterator it = rel.getKeyMapsIterator(); it.hasNext(); ) {
            ModelKeyMap km = (ModelKeyMap) it.next();
            fields.put(km.getRelFieldName(), value.get(km.getFieldName()));
        }
        return fields;
    }

    public List getRelated(String relationName, GenericValue value) throws GenericEntityException {
        return getRelated(relationName, null, null, value);
    }

    public List getRelated(String relationName, Map byAndFields, List orderBy, GenericValue value) throws GenericEntityException {
        ModelRelation rel = requireRelation(relationName, value);
        Map fields = relatedFields(rel, value);
        if (byAndFields != null) fields.putAll(byAndFields);
        return findByAnd(rel.getRelEntityName(), fields, orderBy);
    }

    public List getRelatedCache(String relationName, GenericValue value) throws GenericEntityException {
        return getRelatedCache(relationName, null, null, value);
    }

    public List getRelatedCache(String relationName, Map byAndFields, List orderBy, GenericValue value) throws GenericEntityException {
        ModelRelation rel = requireRelation(relationName, value);
        Map fields = relatedFields(rel, value);
        if (byAndFields != null) fields.putAll(byAndFields);
        return findByAndCache(rel.getRelEntityName(), fields, orderBy);
    }

    public GenericValue getRelatedOne(String relationName, GenericValue value) throws GenericEntityException {
        ModelRelation rel = requireRelation(relationName, value);
        Map fields = relatedFields(rel, value);
        if (fields.isEmpty() || fields.containsValue(null)) return null;
        List list = findByAnd(rel.getRelEntityName(), fields, null);
        return list.isEmpty() ? null : (GenericValue) list.get(0);
    }

    public GenericValue getRelatedOneCache(String relationName, GenericValue value) throws GenericEntityException {
        ModelRelation rel = requireRelation(relationName, value);
        Map fields = relatedFields(rel, value);
        if (fields.isEmpty() || fields.containsValue(null)) return null;
        List list = findByAndCache(rel.getRelEntityName(), fields, null);
        return list.isEmpty() ? null : (GenericValue) list.get(0);
    }

    public void removeRelated(String relationName, GenericValue value) throws GenericEntityException {
        ModelRelation rel = requireRelation(relationName, value);
        removeByAnd(rel.getRelEntityName(), relatedFields(rel, value));
    }

    // ---- writing ----

    protected int executeUpdate(ModelEntity me, String sql, List params) throws GenericEntityException {
        ensureTable(me);
        Connection c = getConnection();
        PreparedStatement ps = null;
        try {
            ps = c.prepareStatement(sql);
            SqlJdbcUtil.setValues(ps, params);
            return ps.executeUpdate();
        } catch (SQLException e) {
            throw new GenericEntityException("Error writing " + me.getEntityName() + " (" + e.getMessage() + ") SQL: " + sql + " params " + params, e);
        } finally {
            closeQuietly(ps);
            releaseConnection(c);
            clearCache(me.getEntityName());
        }
    }

    protected ModelEntity writableEntity(GenericEntity value) throws GenericEntityException {
        ModelEntity me = value.getModelEntity();
        if (me == null) throw new GenericEntityException("Value has no entity");
        if (me instanceof ModelViewEntity) throw new GenericEntityException("Cannot write the view entity " + me.getEntityName());
        if (value.getDelegator() == null) value.setDelegator(this);
        return me;
    }

    protected boolean isSerial(ModelField f) {
        ModelFieldType t = modelReader.getModelFieldType(f.getType());
        return t != null && t.getSqlType() != null && t.getSqlType().toUpperCase().indexOf("SERIAL") >= 0;
    }

    public GenericValue create(String entityName, Map fields) throws GenericEntityException {
        GenericValue v = makeValue(entityName, fields);
        return create(v);
    }

    /** INSERT of every field; a null serial field is left to its column default and read back. */
    public GenericValue create(GenericValue value) throws GenericEntityException {
        if (value == null) return null;
        ModelEntity me = writableEntity(value);
        ensureTable(me);
        StringBuffer cols = new StringBuffer(), marks = new StringBuffer(), returning = new StringBuffer();
        List params = new ArrayList();
        List generated = new ArrayList();
        for (Iterator it = me.getFieldsIterator(); it.hasNext(); ) {
            ModelField f = (ModelField) it.next();
            Object v = value.fields.get(f.getName());
            if (isSerial(f)) {
                generated.add(f);
                if (returning.length() > 0) returning.append(", ");
                returning.append(SqlJdbcUtil.quote(f.getColName()));
                if (v == null) continue;
            }
            if (cols.length() > 0) { cols.append(", "); marks.append(", "); }
            cols.append(SqlJdbcUtil.quote(f.getColName()));
            marks.append('?');
            params.add(convert(me, f, v));
        }
        String sql = "INSERT INTO " + SqlJdbcUtil.quote(me.getPlainTableName())
            + (cols.length() == 0 ? " DEFAULT VALUES" : " (" + cols + ") VALUES (" + marks + ")")
            + (returning.length() > 0 ? " RETURNING " + returning : "");
        Connection c = getConnection();
        PreparedStatement ps = null;
        try {
            ps = c.prepareStatement(sql);
            SqlJdbcUtil.setValues(ps, params);
            if (generated.isEmpty()) {
                ps.executeUpdate();
            } else {
                ResultSet rs = ps.executeQuery();
                if (rs.next()) {
                    for (int i = 0; i < generated.size(); i++) {
                        ModelField f = (ModelField) generated.get(i);
                        value.fields.put(f.getName(), SqlJdbcUtil.getValue(rs, i + 1, getJavaType(f)));
                    }
                }
                rs.close();
            }
        } catch (SQLException e) {
            throw new GenericEntityException("Error creating " + me.getEntityName() + " (" + e.getMessage() + ") SQL: " + sql + " params " + params, e);
        } finally {
            closeQuietly(ps);
            releaseConnection(c);
            clearCache(me.getEntityName());
        }
        value.synchronizedWithDatasource();
        return value;
    }

    protected Object convert(ModelEntity me, ModelField f, Object v) throws GenericEntityException {
        if (v == GenericEntity.NULL_FIELD) return null;
        try {
            return SqlJdbcUtil.convertValue(getJavaType(f), v);
        } catch (IllegalArgumentException e) {
            throw new GenericEntityException(me.getEntityName() + "." + f.getName() + ": " + e.getMessage(), e);
        }
    }

    /** UPDATE by primary key of the fields the value holds; returns the row count. */
    protected int update(GenericValue value) throws GenericEntityException {
        ModelEntity me = writableEntity(value);
        StringBuffer set = new StringBuffer();
        List params = new ArrayList();
        boolean noPk = me.getPksSize() == 0;
        for (Iterator it = me.getFieldsIterator(); it.hasNext(); ) {
            ModelField f = (ModelField) it.next();
            if (f.getIsPk() || !value.fields.containsKey(f.getName())) continue;
            if (set.length() > 0) set.append(", ");
            set.append(SqlJdbcUtil.quote(f.getColName())).append(" = ?");
            params.add(convert(me, f, value.fields.get(f.getName())));
        }
        Map keyValues = noPk && value.originalDbValues != null ? value.originalDbValues : value.fields;
        if (set.length() == 0) {
            return selectCount(me, pkCondition(me, keyValues), null) > 0 ? 1 : 0;
        }
        SqlJdbcUtil.Query q = new SqlJdbcUtil.Query(this, me);
        String where = pkCondition(me, keyValues).makeWhereString(q, params);
        int n = executeUpdate(me, "UPDATE " + SqlJdbcUtil.quote(me.getPlainTableName()) + " SET " + set + " WHERE " + where, params);
        if (n > 0) value.synchronizedWithDatasource();
        return n;
    }

    public int store(GenericValue value) throws GenericEntityException {
        int n = update(value);
        if (n == 0) throw new GenericEntityException("Tried to update an entity that does not exist: " + value.getEntityName() + " " + value.getPrimaryKey().fields);
        return n;
    }

    public GenericValue createOrStore(GenericValue value) throws GenericEntityException {
        if (update(value) == 0) create(value);
        return value;
    }

    public int storeAll(List values) throws GenericEntityException {
        int n = 0;
        if (values == null) return 0;
        for (Iterator it = values.iterator(); it.hasNext(); ) {
            createOrStore((GenericValue) it.next());
            n++;
        }
        return n;
    }

    public int storeByCondition(String entityName, Map fieldsToSet, EntityCondition condition) throws GenericEntityException {
        ModelEntity me = requireModelEntity(entityName);
        if (fieldsToSet == null || fieldsToSet.isEmpty()) return 0;
        StringBuffer set = new StringBuffer();
        List params = new ArrayList();
        for (Iterator it = fieldsToSet.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry e = (Map.Entry) it.next();
            ModelField f = me.getField((String) e.getKey());
            if (f == null) throw new GenericEntityException("\"" + e.getKey() + "\" is not a field of " + entityName);
            if (set.length() > 0) set.append(", ");
            set.append(SqlJdbcUtil.quote(f.getColName())).append(" = ?");
            params.add(convert(me, f, e.getValue()));
        }
        String sql = "UPDATE " + SqlJdbcUtil.quote(me.getPlainTableName()) + " SET " + set;
        if (condition != null) {
            try {
                String w = condition.makeWhereString(new SqlJdbcUtil.Query(this, me), params);
                if (w != null && w.length() > 0 && !w.equals("1=1")) sql += " WHERE " + w;
            } catch (IllegalArgumentException e) {
                throw new GenericEntityException(e.getMessage(), e);
            }
        }
        return executeUpdate(me, sql, params);
    }

    public int storeByCondition(String entityName, Map fieldsToSet, EntityCondition condition, boolean doCacheClear) throws GenericEntityException {
        // doCacheClear is ignored. executeUpdate always clears the entity's cache and every cached
        // view, whereas OFBiz skips clearing the cache when the flag is false.
        return storeByCondition(entityName, fieldsToSet, condition);
    }

    public int removeValue(GenericValue value) throws GenericEntityException {
        ModelEntity me = writableEntity(value);
        List params = new ArrayList();
        Map keyValues = me.getPksSize() == 0 && value.originalDbValues != null ? value.originalDbValues : value.fields;
        String where = pkCondition(me, keyValues).makeWhereString(new SqlJdbcUtil.Query(this, me), params);
        return executeUpdate(me, "DELETE FROM " + SqlJdbcUtil.quote(me.getPlainTableName()) + " WHERE " + where, params);
    }

    public int removeValue(GenericValue value, boolean doCacheClear) throws GenericEntityException {
        // doCacheClear is ignored, and the cache is always cleared, unlike OFBiz, which leaves it
        // alone when the flag is false.
        return removeValue(value);
    }

    public int removeByAnd(String entityName, Map fields) throws GenericEntityException {
        return removeByCondition(entityName, andCondition(fields));
    }

    public int removeByAnd(String entityName, Map fields, boolean doCacheClear) throws GenericEntityException {
        // doCacheClear is ignored here as well; the cache is always cleared.
        return removeByAnd(entityName, fields);
    }

    public int removeByCondition(String entityName, EntityCondition condition) throws GenericEntityException {
        ModelEntity me = requireModelEntity(entityName);
        List params = new ArrayList();
        String sql = "DELETE FROM " + SqlJdbcUtil.quote(me.getPlainTableName());
        if (condition != null) {
            try {
                String w = condition.makeWhereString(new SqlJdbcUtil.Query(this, me), params);
                if (w != null && w.length() > 0 && !w.equals("1=1")) sql += " WHERE " + w;
            } catch (IllegalArgumentException e) {
                throw new GenericEntityException(e.getMessage(), e);
            }
        }
        return executeUpdate(me, sql, params);
    }

    public int removeByCondition(String entityName, EntityCondition condition, boolean doCacheClear) throws GenericEntityException {
        // doCacheClear is ignored; the write through executeUpdate always clears the cache.
        return removeByCondition(entityName, condition);
    }

    /** Reads the row of the value's primary key into the value again. */
    public void refresh(GenericValue value) throws GenericEntityException {
        ModelEntity me = writableEntity(value);
        List list = selectList(me, pkCondition(me, value.fields), null, null, null, null);
        if (list.isEmpty()) throw new GenericEntityException("Tried to refresh an entity that does not exist: " + value.getEntityName() + " " + value.getPrimaryKey().fields);
        GenericValue fresh = (GenericValue) list.get(0);
        value.fields.clear();
        value.fields.putAll(fresh.fields);
        value.synchronizedWithDatasource();
    }

    public void refreshFromCache(GenericValue value) throws GenericEntityException {
        // This always reads the row from the database, where OFBiz takes it from the entity cache.
        refresh(value);
    }

    // ---- sequences ----

    public String getNextSeqId(String seqName) {
        return getNextSeqIdLong(seqName).toString();
    }

    /**
     * The next id of the named sequence: one more than the seqId stored in SequenceValueItem
     * (1 for a new sequence), counted in its own transaction under a row lock. When the row is
     * locked by the calling thread's own transaction, the count is made in that transaction.
     */
    public synchronized Long getNextSeqIdLong(String seqName) {
        // OFBiz hands out ids from a bank reserved ahead of time in SequenceValueItem. Here each
        // call takes exactly one id and writes it back, so the stored seqId is always the last id
        // issued; for example, a stored 41 gives 42 and leaves 42 stored.
        ModelEntity me = getModelEntity("SequenceValueItem");
        if (me == null) throw new IllegalStateException("The entity SequenceValueItem is not in the model");
        Connection c = null;
        try {
            c = getPooledConnection();
            c.setAutoCommit(false);
            for (int attempt = 0; ; attempt++) {
                try {
                    Statement s = c.createStatement();
                    s.execute("SET LOCAL lock_timeout = '5s'");
                    s.close();
                    long next = nextSeqId(c, me, seqName);
                    c.commit();
                    clearCache("SequenceValueItem");
                    return Long.valueOf(next);
                } catch (SQLException e) {
                    c.rollback();
                    if ("55P03".equals(e.getSQLState())) {
                        Connection tx = TransactionUtil.getTransactionConnection(this);
                        if (tx != null) {
                            long next = nextSeqId(tx, me, seqName);
                            clearCache("SequenceValueItem");
                            return Long.valueOf(next);
                        }
                    }
                    if (attempt >= 3) throw e;
                }
            }
        } catch (SQLException e) {
            throw new IllegalStateException("Cannot get the next id of sequence " + seqName + ": " + e.getMessage(), e);
        } finally {
            if (c != null) ConnectionFactory.release(c);
        }
    }

    protected long nextSeqId(Connection c, ModelEntity me, String seqName) throws SQLException {
        String table = SqlJdbcUtil.quote(me.getPlainTableName());
        String nameCol = SqlJdbcUtil.quote(me.getField("seqName").getColName());
        String idCol = SqlJdbcUtil.quote(me.getField("seqId").getColName());
        PreparedStatement ps = c.prepareStatement("SELECT " + idCol + " FROM " + table + " WHERE " + nameCol + " = ? FOR UPDATE");
        try {
            ps.setString(1, seqName);
            ResultSet rs = ps.executeQuery();
            boolean found = rs.next();
            long next = found ? rs.getLong(1) + 1 : 1;
            rs.close();
            ps.close();
            ps = c.prepareStatement(found ? "UPDATE " + table + " SET " + idCol + " = ? WHERE " + nameCol + " = ?"
                : "INSERT INTO " + table + " (" + idCol + ", " + nameCol + ") VALUES (?, ?)");
            ps.setLong(1, next);
            ps.setString(2, seqName);
            ps.executeUpdate();
            return next;
        } finally {
            ps.close();
        }
    }

    public String toString() { return "GenericDelegator[" + delegatorName + "]"; }
}
