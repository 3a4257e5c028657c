package com.telteno.fspmwr.comm.item.status;

import com.telteno.fspmwr.db.util.DBHelperInterface;
import com.telteno.fspmwr.db.util.DBHelperTaskImpl;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Implementation of OidDictionaryInterface.
 */
public class OidDictionary implements OidDictionaryInterface {

    private static final String QUERY_ALL_OIDS_STR = "SELECT OIDID, OID FROM OID";
    private static final String INSERT_OID_RECORD = "INSERT INTO OID (OIDID, OID) VALUES (?, ?)";

    /**
     * Cache for all Oids and their Ids in database.
     */
    private final Map<String, Integer> oidToId = new HashMap<String, Integer>();
    /**
     * Reverse of oidToId, filled only after every Oid from the constructor list has an id. It
     * holds just those Oids, not every row of the OID table.
     */
    private final Map<Integer, Oid> idToOid = new HashMap<Integer, Oid>();
    /**
     * Max Id value in table. Needed to register the new Oids.
     */
    private int maxOidId;
    /**
     * DBHelper to work with database.
     */
    private final DBHelperInterface dbHelper;

    /**
     * Initiate dictionary data. 
     * @param initOids Oids to be looked up in the table or registered there.
     * @throws java.sql.SQLException if there are problems with database.
     */
    public OidDictionary(final List<Oid> initOids, final DBHelperInterface aDbHelper) throws SQLException {
        //initialize final fields with constructor parameters
        dbHelper = aDbHelper;
        // synchronize cache with database table
        synchronizeOids(initOids);
    }

    /**
     * Synchronize cache and database. 
     * If there is no Oid in the database, then it will be registered.
     * @param oids initial Oids.
     */
    private void synchronizeOids(final List<Oid> oids) throws SQLException {
        // read table with registered Oids
        final Map<String, Integer> oidTable = readOidTable();
        // get max index in table
        maxOidId = getMaxOidId(oidTable);
        // get all Oids from table or register them
        for (Oid oid : oids) {
            // Oids already in the table keep their stored id. Others are inserted with the next
            // free id.
            if (oidTable.containsKey(oid.getFullCode())) {
                // save registered Oid
                oidToId.put(oid.getFullCode(), oidTable.get(oid.getFullCode()));
            } else {
                // register and save Oid
                oidToId.put(oid.getFullCode(), registerOid(oid.getFullCode()));
            }
        }
        // Built after the loop so it sees both the ids that were found and the ids just
        // registered.
        for (Map.Entry<String, Integer> entry : oidToId.entrySet()) {
            final Oid oid = Oid.getOidByCode(entry.getKey());
            idToOid.put(entry.getValue(), oid);
        }
    }

    /**
     * Calculated index of last OID in the OID table.
     * @return max OID Id or -1 if table is empty
     */
    private int getMaxOidId(final Map<String, Integer> oidTable) {
        // calculate max index
        int maxId = -1;
        // An empty table gives -1, so the first registered Oid gets id 0. Ids {3, 7} give 7, and
        // the next new Oid gets 8.
        for (final Iterator<Integer> i = oidTable.values().iterator(); i.hasNext();) {
            final Integer index = i.next();
            if (index > maxId) {
                maxId = index.intValue();
            }
        }
        return maxId;
    }

    /**
     * Read registered Oids and their indexes.
     * @return mapping registered Oids to indexes.
     * @throws java.sql.SQLException if there are problems with database.
     */
    private Map<String, Integer> readOidTable() throws SQLException {
        // result variable
        final Map<String, Integer> map = new HashMap<String, Integer>();
        // read index and Oid from OID table
        for (final Iterator i = dbHelper.select(new DBHelperTaskImpl(QUERY_ALL_OIDS_STR)).iterator(); i.hasNext();) {
            // read index
            final Integer id = Integer.valueOf((String) i.next());
            // read Oid
            final String code = (String) i.next();
            // put read parameters into map
            map.put(code, id);
        }
        // The select result is a flat list of id, code, id, code. Keys are codes, so if two rows
        // share a code, the id read last wins.
        return map;
    }

    /**
     * Register new Oid.
     * @param oidCode Oid code.
     * @return new Oid Id.
     * @throws java.sql.SQLException if there are problems with database.
     */
    private Integer registerOid(final String oidCode) throws SQLException {
        // generate new index 
        final Integer newIndex = ++maxOidId;
        // register new Oid with new index
        dbHelper.execute(new DBHelperTaskImpl(INSERT_OID_RECORD, new Object[]{newIndex, oidCode}));
        // maxOidId is raised before the insert, so every Oid registered in one pass gets a
        // distinct id. If the insert throws, the constructor fails.
        return newIndex;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Oid getOid(int id) {
        final Oid oid = idToOid.get(id);
        // An id that is in the table but was not in the constructor list also ends up here.
        if (oid == null) {
            throw new IllegalArgumentException();
        }
        return oid;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getOidId(final Oid oid) {
        // finds index in map
        final Integer index = oidToId.get(oid.getFullCode());
        // Only Oids passed to the constructor are known. Any other Oid throws, even if the table
        // has it.
        if (index == null) {
            throw new IllegalArgumentException("Oid " + oid.getFullCode() + " is missing");
        }
        return index.intValue();
    }
}
