package com.telteno.fspmwr.comm.item.status;

import com.telteno.common.util.ResourceUtils;
import com.telteno.fspmwr.comm.Commdir;
import com.telteno.fspmwr.comm.item.CommdirItem;
import com.telteno.fspmwr.db.util.DBHelper;

/**
 * Generic STATUS item class.
 */
public class StatusItem implements CommdirItem {

    /**
     * These codes are indexes into TYPE_LABELS, so their values must stay 0..9 in the same order.
     */
    public static final int TIMETICKS = 0;
    public static final int GAUGE = 1;
    public static final int COUNTER = 2;
    public static final int DISPLAY_STRING = 3;
    public static final int STRING = 4;
    public static final int OPAGUE = 5;
    public static final int IPADDRESS = 6;
    public static final int INT = 7;
    public static final int NULL = 8;
    public static final int OID = 9;
    /**
     * Labels are read from resources once, at class load, from keys TypeLabel_0 to TypeLabel_9.
     */
    public static final String[] TYPE_LABELS = {ResourceUtils.getResourceString("TypeLabel_0"), ResourceUtils.getResourceString("TypeLabel_1"),
        ResourceUtils.getResourceString("TypeLabel_2"), ResourceUtils.getResourceString("TypeLabel_3"),
        ResourceUtils.getResourceString("TypeLabel_4"), ResourceUtils.getResourceString("TypeLabel_5"),
        ResourceUtils.getResourceString("TypeLabel_6"), ResourceUtils.getResourceString("TypeLabel_7"),
        ResourceUtils.getResourceString("TypeLabel_8"), ResourceUtils.getResourceString("TypeLabel_9")
    };
    protected int type;
    protected Oid oid;
    protected Object value;
    protected Commdir commdir;
    protected long id; // System item number.
    protected long creationTime; //!< Timestamp of the last modification time.
    /*!< Translates OID text to index. */
    private OidDictionaryInterface oidDictionary;

    public StatusItem(final Commdir commdir, final long id, final int type, final Oid oid, final Object value, final long creationTime) {

        this.commdir = commdir;
        this.id = id;

        this.type = type;
        this.oid = oid;
        this.value = value;
        this.creationTime = creationTime;

        // Every item keeps the dictionary that the shared DBHelper holds when the item is created.
        this.oidDictionary = DBHelper.sharedInstance().getOidDictionary();
    }

    @Override
    public Commdir getCommdir() {
        return commdir;
    }

    @Override
    public long getID() {
        return id;
    }

    /**
     * Returns type of the item.
     * @return The type of item.
     */
    public int getType() {
        return type;
    }

    public Oid getOid() {
        return oid;
    }

    /**
     * Returns value of the item.
     * @return The value of the item.
     */
    public Object getValue() {
        return value;
    }

    protected void setValue(String value) {
        this.value = value;
    }

    @Override
    public long getCreationTime() {
        return creationTime;
    }

    /**
     * Returns index of item's OID.
     * @return The index of the item in OID list.
     */
    public int getOidIndex() {
        // Throws IllegalArgumentException if this item's Oid was not in the dictionary's initial
        // list.
        return oidDictionary.getOidId(oid);
    }

    /**
     * Returns string representation of StatusItem.
     * @return The string representation of StatusItem instance in a form:
     * StatusItem;type;typeLabel;commdir;ID;oid.fullCode;oid.index;value;creationTime
     */
    @Override
    public String toString() {
        // A type of -1 prints as "null". Any other type must be 0..9 to index TYPE_LABELS. Because
        // this calls getOidIndex, an unregistered Oid makes toString throw.
        return new StringBuilder(128)
                .append("StatusItem;")
                .append(type).append(';')
                .append(type != -1 ? TYPE_LABELS[type] : "null").append(';')
                .append(commdir).append(';')
                .append(id).append(';')
                .append(oid.getFullCode()).append(';')
                .append(getOidIndex()).append(';')
                .append(value).append(';')
                .append(creationTime).toString();
    }
}
