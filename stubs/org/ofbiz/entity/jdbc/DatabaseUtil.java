/* Stands in for the OFBiz entity engine, written from the application's calls. */
package org.ofbiz.entity.jdbc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.ofbiz.base.util.Debug;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.config.DatasourceInfo;
import org.ofbiz.entity.model.ModelEntity;
import org.ofbiz.entity.model.ModelField;
import org.ofbiz.entity.model.ModelFieldType;
import org.ofbiz.entity.model.ModelIndex;
import org.ofbiz.entity.model.ModelViewEntity;

/** Schema work on the database of a delegator: tables, columns, indexes. */
public class DatabaseUtil {
    public static final String module = DatabaseUtil.class.getName();

    protected GenericDelegator delegator;
    protected String helperName;

    public DatabaseUtil(String helperName) {
        this.helperName = helperName;
        this.delegator = GenericDelegator.getDelegatorByHelperName(helperName);
    }

    public DatabaseUtil(GenericDelegator delegator) {
        this.delegator = delegator;
        this.helperName = delegator.getGroupHelperName(null);
    }

    /** A new autocommit connection to the database; the caller closes it. */
    public Connection getConnection() throws SQLException, GenericEntityException {
        return ConnectionFactory.newConnection(delegator.getUrl(), delegator.getUser(), delegator.getPassword());
    }

    public DatasourceInfo getDatasourceInfo() {
        return new DatasourceInfo(helperName, delegator.getUrl(), delegator.getUser());
    }

    public boolean isPostgres(DatasourceInfo datasourceInfo) {
        return datasourceInfo == null || !"theta-informix".equals(datasourceInfo.joinStyle);
    }

    public boolean isInformix(DatasourceInfo datasourceInfo) {
        return !isPostgres(datasourceInfo);
    }

    protected static String q(String identifier) { return SqlJdbcUtil.quote(identifier); }

    public String getSqlType(ModelEntity me, ModelField field) throws GenericEntityException {
        ModelFieldType t = delegator.getEntityFieldType(me, field.getType());
        if (t == null) throw new GenericEntityException("Field type \"" + field.getType() + "\" of " + me.getEntityName() + "." + field.getName() + " is not in fieldtype.xml");
        return t.getSqlType();
    }

    /** Existing columns: table -> (column -> {data_type, character length, numeric precision, numeric scale}). */
    protected Map readColumns(Connection c, String tableName) throws SQLException {
        Map tables = new HashMap();
        String sql = "SELECT table_name, column_name, data_type, character_maximum_length, numeric_precision, numeric_scale"
            + " FROM information_schema.columns WHERE table_schema = current_schema()" + (tableName == null ? "" : " AND table_name = ?");
        PreparedStatement ps = c.prepareStatement(sql);
        try {
            if (tableName != null) ps.setString(1, tableName);
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                Map cols = (Map) tables.get(rs.getString(1));
                if (cols == null) { cols = new HashMap(); tables.put(rs.getString(1), cols); }
                cols.put(rs.getString(2), new Object[] { rs.getString(3), rs.getObject(4), rs.getObject(5), rs.getObject(6) });
            }
            rs.close();
        } finally {
            ps.close();
        }
        return tables;
    }

    protected void execute(Connection c, String sql) throws SQLException {
        Statement s = c.createStatement();
        try {
            s.executeUpdate(sql);
        } finally {
            s.close();
        }
    }

    /** Creates missing tables and columns (and declared indexes of new tables) of the given entities. */
    public void checkDatabase(Collection modelEntities) throws GenericEntityException {
        Connection c = null;
        try {
            c = delegator.getPooledConnection();
            Map existing = readColumns(c, null);
            for (Iterator it = modelEntities.iterator(); it.hasNext(); ) {
                ModelEntity me = (ModelEntity) it.next();
                if (me instanceof ModelViewEntity) continue;
                try {
                    checkEntity(c, me, (Map) existing.get(me.getPlainTableName()));
                } catch (Exception e) {
                    Debug.logError(e, "Cannot prepare the table of " + me.getEntityName() + ": " + e.getMessage(), module);
                }
            }
        } catch (SQLException e) {
            throw new GenericEntityException("Cannot check the database: " + e.getMessage(), e);
        } finally {
            ConnectionFactory.release(c);
        }
    }

    /** Creates the table of the entity, or the columns it lacks. */
    public void checkEntity(ModelEntity me) throws GenericEntityException {
        synchronized (me) {
            if (me.columnsChecked()) return;
            Connection c = null;
            try {
                c = delegator.getPooledConnection();
                checkEntity(c, me, (Map) readColumns(c, me.getPlainTableName()).get(me.getPlainTableName()));
            } catch (SQLException e) {
                throw new GenericEntityException("Cannot check the table of " + me.getEntityName() + ": " + e.getMessage(), e);
            } finally {
                ConnectionFactory.release(c);
            }
        }
    }

    protected void checkEntity(Connection c, ModelEntity me, Map columns) throws SQLException, GenericEntityException {
        int version = me.getFieldVersion();
        if (columns == null) {
            execute(c, createTableSql(me));
            Debug.logInfo("Created table " + me.getPlainTableName() + " for entity " + me.getEntityName(), module);
            for (Iterator it = me.getIndexesIterator(); it.hasNext(); ) {
                try {
                    execute(c, createIndexSql(me, (ModelIndex) it.next()));
                } catch (SQLException e) {
                    Debug.logWarning("Index not made on " + me.getPlainTableName() + ": " + e.getMessage(), module);
                }
            }
        } else {
            for (Iterator it = me.getFieldsIterator(); it.hasNext(); ) {
                ModelField f = (ModelField) it.next();
                if (columns.containsKey(f.getColName())) continue;
                execute(c, "ALTER TABLE " + q(me.getPlainTableName()) + " ADD COLUMN " + q(f.getColName()) + " " + getSqlType(me, f));
                Debug.logInfo("Added column " + me.getPlainTableName() + "." + f.getColName() + " for " + me.getEntityName() + "." + f.getName(), module);
            }
        }
        if (me.getFieldVersion() == version) me.setColumnsChecked();
    }

    protected String createTableSql(ModelEntity me) throws GenericEntityException {
        StringBuffer sb = new StringBuffer("CREATE TABLE ").append(q(me.getPlainTableName())).append(" (");
        StringBuffer pk = new StringBuffer();
        for (Iterator it = me.getFieldsIterator(); it.hasNext(); ) {
            ModelField f = (ModelField) it.next();
            sb.append(q(f.getColName())).append(' ').append(getSqlType(me, f));
            if (f.getIsPk()) {
                sb.append(" NOT NULL");
                if (pk.length() > 0) pk.append(", ");
                pk.append(q(f.getColName()));
            }
            if (it.hasNext()) sb.append(", ");
        }
        if (pk.length() > 0) sb.append(", PRIMARY KEY (").append(pk).append(')');
        return sb.append(')').toString();
    }

    protected String createIndexSql(ModelEntity me, ModelIndex index) {
        StringBuffer cols = new StringBuffer();
        for (Iterator it = index.getIndexFieldsIterator(); it.hasNext(); ) {
            String name = (String) it.next();
            ModelField f = me.getField(name);
            if (cols.length() > 0) cols.append(", ");
            cols.append(q(f == null ? name.toLowerCase() : f.getColName()));
        }
        return "CREATE " + (index.getUnique() ? "UNIQUE " : "") + "INDEX IF NOT EXISTS " + q(index.getName().toLowerCase())
            + " ON " + q(me.getPlainTableName()) + " (" + cols + ")";
    }

    /** Creates the table of the entity; returns an error message, or null when it worked. */
    public String createTable(ModelEntity entity, Map modelEntities, boolean addFks) {
        Connection c = null;
        try {
            c = delegator.getPooledConnection();
            // This stub ignores the modelEntities and addFks arguments, so the new table never
            // gets foreign-key constraints; OFBiz's DatabaseUtil can add them to the CREATE TABLE
            // statement when addFks is true.
            execute(c, createTableSql(entity));
            entity.setColumnsChecked();
            return null;
        } catch (Exception e) {
            String msg = "Could not create table " + entity.getPlainTableName() + ": " + e.getMessage();
            Debug.logError(msg, module);
            return msg;
        } finally {
            ConnectionFactory.release(c);
        }
    }

    /** Drops the table of the entity; problems are added to messages when given. */
    public void deleteTable(ModelEntity entity, List messages) {
        if (entity == null) return;
        Connection c = null;
        try {
            c = delegator.getPooledConnection();
            execute(c, "DROP TABLE IF EXISTS " + q(entity.getPlainTableName()));
        } catch (SQLException e) {
            String msg = "Could not drop table " + entity.getPlainTableName() + ": " + e.getMessage();
            Debug.logError(msg, module);
            if (messages != null) messages.add(msg);
        } finally {
            ConnectionFactory.release(c);
        }
    }

    /** Creates the index; returns an error message, or null when it worked. */
    public String createDeclaredIndex(ModelEntity entity, ModelIndex modelIndex) {
        Connection c = null;
        try {
            c = delegator.getPooledConnection();
            execute(c, createIndexSql(entity, modelIndex));
            return null;
        } catch (SQLException e) {
            String msg = "Could not create index " + modelIndex.getName() + ": " + e.getMessage();
            Debug.logError(msg, module);
            return msg;
        } finally {
            ConnectionFactory.release(c);
        }
    }

    /**
     * Widens the columns named "Entity.field" whose model type is longer than the column:
     * VARCHAR length, DECIMAL precision or scale.
     */
    public void dcsRepairColumnSizeChanges(Map modelEntities, List fieldNames, String helperName) throws GenericEntityException {
        Connection c = null;
        try {
            c = delegator.getPooledConnection();
            Map existing = readColumns(c, null);
            for (Iterator it = fieldNames.iterator(); it.hasNext(); ) {
                String name = (String) it.next();
                int dot = name.indexOf('.');
                if (dot < 0) continue;
                ModelEntity me = (ModelEntity) (modelEntities != null && modelEntities.get(name.substring(0, dot)) != null
                    ? modelEntities.get(name.substring(0, dot)) : delegator.getModelEntity(name.substring(0, dot)));
                if (me == null || me instanceof ModelViewEntity) continue;
                ModelField f = me.getField(name.substring(dot + 1));
                Map cols = (Map) existing.get(me.getPlainTableName());
                if (f == null || cols == null || cols.get(f.getColName()) == null) continue;
                Object[] col = (Object[]) cols.get(f.getColName());
                String sqlType = getSqlType(me, f);
                String upper = sqlType.toUpperCase();
                boolean widen = false;
                java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\((\\d+)(?:\\s*,\\s*(\\d+))?\\)").matcher(sqlType);
                if (m.find()) {
                    int size = Integer.parseInt(m.group(1));
                    if (upper.startsWith("VARCHAR") || upper.startsWith("CHAR")) {
                        widen = col[1] != null && ((Number) col[1]).intValue() < size;
                    } else if (upper.startsWith("DECIMAL") || upper.startsWith("NUMERIC")) {
                        int scale = m.group(2) == null ? 0 : Integer.parseInt(m.group(2));
                        widen = (col[2] != null && ((Number) col[2]).intValue() < size) || (col[3] != null && ((Number) col[3]).intValue() < scale);
                    }
                }
                if (widen) {
                    execute(c, "ALTER TABLE " + q(me.getPlainTableName()) + " ALTER COLUMN " + q(f.getColName()) + " TYPE " + sqlType);
                    Debug.logInfo("Widened " + me.getPlainTableName() + "." + f.getColName() + " to " + sqlType, module);
                }
            }
        } catch (SQLException e) {
            throw new GenericEntityException("Could not repair column sizes: " + e.getMessage(), e);
        } finally {
            ConnectionFactory.release(c);
        }
    }
}
