/*
 * Renders the domain/host hierarchy as a SAX tree whose expand/collapse state and selected entry
 * live in the HTTP session. generateImpl first applies one request action: collapse or expand all,
 * toggle a single entry, or select an entry and expand its ancestors. It then recurses from the
 * root through createTreeItem and queryTreeItem, descending only into expanded domain nodes.
 * Entries are keyed everywhere by the "cdid-id" string from getIdString. The nested task classes
 * bind ids to SQL strings built once in static blocks, and some are shared with
 * DomainPathGenerator.
 */
package com.telteno.fspmwr.servlet.engine.domain;

import com.telteno.fspmwr.db.procedure.DBProcedureAncestors;
import com.telteno.fspmwr.db.table.DBTableDomain;
import com.telteno.fspmwr.db.table.DBTableProperty;
import com.telteno.fspmwr.db.util.DBHelper;
import com.telteno.fspmwr.db.util.DBHelperTaskImpl;
import com.telteno.fspmwr.servlet.engine.FspmwrAbstractGenerator;
import com.telteno.fspmwr.servlet.url.URLConstants;

import java.io.IOException;
import java.io.Serializable;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.cocoon.ProcessingException;
import org.apache.cocoon.environment.ObjectModelHelper;
import org.apache.excalibur.source.SourceValidity;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class DomainTreeGenerator extends FspmwrAbstractGenerator
{	
	/**
	 * Every request maps to the same cache key.
	 */
	@Override
	public Serializable getKey() {
		return "0";
	}
	
	/**
	 * A null validity tells Cocoon the output is not cacheable, which matters because the output
	 * depends on per-session state.
	 */
	@Override
	public SourceValidity getValidity() {
		return null;
	}
	
	@Override
	public void generateImpl()
			throws IOException, SAXException, ProcessingException
	{
		try {
			final long cdid = this.parameters.getParameterAsLong("cdid", 0L);
			final long id = this.parameters.getParameterAsLong("id", 0L);
			// Only one action runs per request, in this priority: collapseall, then collapse, then
			// selection of (cdid, id).
			if (URLConstants.isParameterBoolean(parameters, "collapseall")) {
				collapseAll(parameters.getParameterAsBoolean("collapseall", false));
			} else if (URLConstants.isParameterBoolean(parameters, "collapse")) {
				updateCollapsed(cdid, id, parameters.getParameterAsBoolean("collapse", false), false);
			} else {
				// The default path opens the ancestors of the entry and records it as selected, so
				// the following render shows it.
				this.updateCollapsed(cdid, id, false, true);
				this.setSelected(cdid, id);
			}
			contentHandler.startDocument();
			contentHandler.startPrefixMapping("xml", "http://www.w3.org/XML/1998/namespace");
			// The root is always rendered as a domain node (type 0).
			contentHandler.startElement("", "tree", "tree", new AttributesImpl());
			createTreeItem(this.parameters.getParameterAsLong("rcdid", 0L),
					       this.parameters.getParameterAsLong("rid", 0L), 0);
			contentHandler.endElement("", "tree", "tree");
			contentHandler.endPrefixMapping("xml");
			contentHandler.endDocument();
		} catch (final SAXException e) {
			throw e;
		} catch (SQLException e) {
			throw new ProcessingException(e);
		}
	}
	
	/**
	 * Builds the key used for session state and the info attribute, e.g. cdid 3, id 7 gives "3-7".
	 */
	protected static String getIdString(final long cdid, final long id) {
		return new StringBuilder(32).append(cdid).append('-').append(id).toString();
	}
	
	/**
	 * One selection per session, stored under a class-qualified attribute name; getSession(true)
	 * creates the session if needed.
	 */
	public void setSelected(final long cdid, final long id) {
		ObjectModelHelper.getRequest(objectModel).getSession(true).setAttribute(DomainTreeGenerator.class.getName() + ".selected", getIdString(cdid, id));
	}
	
	public boolean isSelected(final long cdid, final long id) {
		final String selected = (String)ObjectModelHelper.getRequest(objectModel).getSession(true).getAttribute(DomainTreeGenerator.class.getName() + ".selected");
		return null != selected && selected.equals(getIdString(cdid, id));
	}
	
	@SuppressWarnings("unchecked")
	private Map<String, Boolean> getCollapsedMap() {
		Map<String, Boolean> collapsedMap = (Map<String, Boolean>)ObjectModelHelper.getRequest(objectModel).getSession(true).getAttribute(DomainTreeGenerator.class.getName() + ".collapsedMap");
		if (null == collapsedMap) {
			collapsedMap = new HashMap<String, Boolean>(64);
			collapsedMap.put("0-0", Boolean.FALSE);
			ObjectModelHelper.getRequest(objectModel).getSession(true).setAttribute(DomainTreeGenerator.class.getName() + ".collapsedMap", collapsedMap);
		}
		return collapsedMap;
	}
	
	private void setCollapsed(final long cdid, final long id, final boolean collapsed) {
		getCollapsedMap().put(getIdString(cdid, id), collapsed ? Boolean.TRUE : Boolean.FALSE);
	}
	
	/**
	 * Reading has a side effect: an unseen entry is recorded as collapsed, so the map grows with
	 * every entry rendered or queried.
	 */
	public boolean isCollapsed(final long cdid, final long id) {
		Boolean collapsed = getCollapsedMap().get(getIdString(cdid, id));
		if (null == collapsed) {
			collapsed = Boolean.TRUE;
			this.setCollapsed(cdid, id, true);
		}
		return collapsed;
	}
	
	/**
	 * Collapsing only rewrites entries already in the map, which suffices because missing entries
	 * read as collapsed. Expanding writes FALSE for every pair returned by domaindesc for ids 0/0.
	 */
	public void collapseAll(final boolean collapsed) throws SQLException {
		final Map<String, Boolean> collapsedMap = getCollapsedMap();
		if (collapsed) {
			for (final Map.Entry<String, Boolean> entry : collapsedMap.entrySet()) {
				entry.setValue(Boolean.TRUE);
			}
		} else {
			final Iterator i = DBHelper.sharedInstance().select(new DBHelperTaskDomainDesc(0L, 0L)).iterator();
			while (i.hasNext()) {
				// Rows come as flat pairs (commdirid, id); each value is parsed as int before
				// building the key.
				collapsedMap.put(getIdString(Integer.parseInt(i.next().toString()), Integer.parseInt(i.next().toString())), Boolean.FALSE);
			}
		}
	}
	
	/**
	 * With selection set, the collapsed flag is ignored. Otherwise the call changes state only
	 * when the requested value differs from the current one.
	 */
	private void updateCollapsed(final long cdid, final long id, final boolean collapsed, final boolean selection) throws SQLException {
		if (selection) {
			final Map<String, Boolean> collapsedMap = getCollapsedMap();
			// Expands the ancestor pairs whose ancestor depth is below the depth stored in the
			// domainhost row of the same entry.
			final Iterator i = DBHelper.sharedInstance().select(new DBHelperTaskAncestors2(cdid, id)).iterator();
			while (i.hasNext()) {
				collapsedMap.put(getIdString(Integer.parseInt(i.next().toString()), Integer.parseInt(i.next().toString())), Boolean.FALSE);
			}
		} else if (collapsed != isCollapsed(cdid, id)) {
			if (collapsed) {
				this.setCollapsed(cdid, id, true);
			} else {
				final Map<String, Boolean> collapsedMap = getCollapsedMap();
				// Expanding opens every pair returned by ancestors for the entry, so the whole
				// chain down to it renders open.
				final Iterator i = DBHelper.sharedInstance().select(new DBHelperTaskAncestors(cdid, id)).iterator();
				while (i.hasNext()) {
					collapsedMap.put(getIdString(Integer.parseInt(i.next().toString()), Integer.parseInt(i.next().toString())), Boolean.FALSE);
				}
			}
		}
	}
	
	private void queryTreeItem(final long cdid, final long id) throws SAXException, SQLException {
		// Child rows come as flat triples (commdirid, id, type), and each triple recurses into
		// createTreeItem, so recursion depth follows the expanded tree depth.
		final Iterator<String> i = DBHelper.sharedInstance().select(new DBHelperTaskImmediateDesc(cdid, id)).iterator();
		while (i.hasNext()) {
			createTreeItem(Integer.parseInt(i.next().toString()), Integer.parseInt(i.next().toString()), Integer.parseInt(i.next().toString()));
		}
	}
	
	/**
	 * Type 0 renders a domain node with collapsed state and label; any other type renders a host
	 * leaf from its property row.
	 */
	private void createTreeItem(final long cdid, final long id, final int type) throws SAXException, SQLException {
		final AttributesImpl attr = new AttributesImpl();
		if (this.isSelected(cdid, id)) {
			attr.addAttribute("", "selected", "selected", "CDATA", "true");
		}
		if (0 == type) {
			final boolean collapsed = this.isCollapsed(cdid, id);
			attr.addAttribute("", "collapsed", "collapsed", "CDATA", String.valueOf(collapsed));
			attr.addAttribute("", "label", "label", "CDATA",
					               DBHelper.sharedInstance().select(
					            		   new DBHelperTaskPropertyDomain(cdid, id)
					               ).get(0));
			attr.addAttribute("", "info", "info", "CDATA", getIdString(cdid, id));
			contentHandler.startElement("", "tree-node", "tree-node", attr);
			// A collapsed node is still emitted and closed, just without children, so the client
			// can show it as expandable.
			if (!collapsed) {
				queryTreeItem(cdid, id);
			}
			contentHandler.endElement("", "tree-node", "tree-node");
		} else {
			// Uses the first row's label, osid, osversion and osname in that column order.
			final List<String> data = DBHelper.sharedInstance().select(
					                         new DBHelperTaskPropertyHost(cdid, id)
						                    );
			attr.addAttribute("", "label", "label", "CDATA", data.get(0).toString());
			// Info extends the id string with the OS fields, e.g. "3-7-" followed by osid,
			// osversion and osname joined by dashes.
			attr.addAttribute("", "info", "info", "CDATA", new StringBuilder(128).
					                                                     append(getIdString(cdid, id)).append('-').
					                                                     append(data.get(1)).append('-').
					                                                     append(data.get(2)).append('-').
					                                                     append(data.get(3)).toString());
			contentHandler.startElement("", "tree-leaf", "tree-leaf", attr);
			contentHandler.endElement("", "tree-leaf", "tree-leaf");
		}
	}
	
	/**
	 * Selects every column of domaindesc for an entry; collapseAll reads only the first two values
	 * of each row.
	 */
	private static final String TASK_DOMAIN_DESC;
	static {
		final StringBuilder buf = new StringBuilder(128);
		buf.append("SELECT * FROM ").append("domaindesc").
		                             append(" (?, ?)");
		TASK_DOMAIN_DESC = buf.toString();
	}
	
	private final class DBHelperTaskDomainDesc extends DBHelperTaskImpl {
		private DBHelperTaskDomainDesc(final long cdid, final long id) {
			super(TASK_DOMAIN_DESC, new Object[]{new Long(cdid), new Long(id)});
		}
	}
	
	private static final String TASK_ANCESTORS;
	private static final String TASK_ANCESTORS2;
	static {
		// TASK_ANCESTORS lists ancestor pairs unsorted; the buffer is then cleared and reused for
		// TASK_ANCESTORS2, which joins domainhost and filters by depth.
		final StringBuilder buf = new StringBuilder(128);
		buf.append("SELECT ").append(DBProcedureAncestors.RETURN_COMMDIRID).append(',').
		                      append(DBProcedureAncestors.RETURN_ID).append(" FROM ").
		                      append("ancestors").append(" (?, ?)");
		TASK_ANCESTORS = buf.toString();
		buf.delete(0, buf.length());
		buf.append("SELECT ").append(DBProcedureAncestors.RETURN_COMMDIRID).append(',').
		                      append(DBProcedureAncestors.RETURN_ID).append(" FROM ").
		                      append("domainhost").append(',').append("ancestors").append(" (?, ?)").
		                      append(" WHERE ").append(DBProcedureAncestors.RETURN_DEPTH).append('<').append(DBTableDomain.COLUMN_DEPTH).
		                      append(" AND ").append(DBTableDomain.COLUMN_COMMDIRID).append("=? AND ").append(DBTableDomain.COLUMN_ID).append("=?");
		TASK_ANCESTORS2 = buf.toString();
	}
	
	private final class DBHelperTaskAncestors extends DBHelperTaskImpl {
		private DBHelperTaskAncestors(final long cdid, final long id) {
			super(TASK_ANCESTORS, new Object[]{new Long(cdid), new Long(id)});
		}
	}
	
	private final class DBHelperTaskAncestors2 extends DBHelperTaskImpl {
		private DBHelperTaskAncestors2(final long cdid, final long id) {
			// TASK_ANCESTORS2 has four placeholders: the first pair feeds the ancestors function,
			// the second pair selects the domainhost row.
			super(TASK_ANCESTORS2, new Object[]{new Long(cdid), new Long(id), new Long(cdid), new Long(id)});
		}
	}
	
	/**
	 * Direct children of an entry; queryTreeItem relies on their first three columns being
	 * commdirid, id and type.
	 */
	private static final String TASK_IMMEDIATE_DESC;
	static {
		final StringBuilder buf = new StringBuilder(128);
		buf.append("SELECT * FROM ").append("immediatedesc").
		                             append(" (?, ?)");
		TASK_IMMEDIATE_DESC = buf.toString();
	}
	
	private final class DBHelperTaskImmediateDesc extends DBHelperTaskImpl {
		private DBHelperTaskImmediateDesc(final long cdid, final long id) {
			super(TASK_IMMEDIATE_DESC, new Object[]{new Long(cdid), new Long(id)});
		}
	}
	
	/**
	 * The label of one entry from the property table.
	 */
	private static final String TASK_PROPERTY_DOMAIN;
    static {
		final StringBuilder buf = new StringBuilder(128);
		buf.append("SELECT ").append(DBTableProperty.COLUMN_LABEL).append(" FROM ").
		                      append("property").append(" WHERE ").
		                      append(DBTableProperty.COLUMN_COMMDIRID).append("=? AND ").append(DBTableProperty.COLUMN_ID).append("=?");
		TASK_PROPERTY_DOMAIN = buf.toString();
    }
	
	/**
	 * Package-visible, so DomainPathGenerator can label its path entries with the same query.
	 */
	protected static final class DBHelperTaskPropertyDomain extends DBHelperTaskImpl {
		DBHelperTaskPropertyDomain(final long cdid, final long id) {
			super(TASK_PROPERTY_DOMAIN, new Object[]{new Long(cdid), new Long(id)});
		}
	}
	
	/**
	 * Label plus the three OS columns shown in host leaves.
	 */
	private static final String TASK_PROPERTY_HOST;
	static {
		final StringBuilder buf = new StringBuilder(128);
		buf.append("SELECT ").append(DBTableProperty.COLUMN_LABEL).append(',').
		                      append(DBTableProperty.COLUMN_OSID).append(',').
		                      append(DBTableProperty.COLUMN_OSVERSION).append(',').
		                      append(DBTableProperty.COLUMN_OSNAME).append(" FROM ").
		                      append("property").append(" WHERE ").
		                      append(DBTableProperty.COLUMN_COMMDIRID).append("=? AND ").append(DBTableProperty.COLUMN_ID).append("=?");
		TASK_PROPERTY_HOST = buf.toString();
	}
	
	private final class DBHelperTaskPropertyHost extends DBHelperTaskImpl {
		private DBHelperTaskPropertyHost(final long cdid, final long id) {
			super(TASK_PROPERTY_HOST, new Object[]{new Long(cdid), new Long(id)});
		}
	}
	
	/**
	 * Counts the hostdesc rows of an entry; DomainPathGenerator prints it as the text of its leaf.
	 */
	private static final String TASK_HOST_DESC_COUNT;
	static {
		final StringBuilder buf = new StringBuilder(128);
		buf.append("SELECT COUNT(*) FROM ").append("hostdesc").
		                             append(" (?, ?)");
		TASK_HOST_DESC_COUNT = buf.toString();
	}
	
	public final static class DBHelperTaskHostDescCount extends DBHelperTaskImpl {
		public DBHelperTaskHostDescCount(final long cdid, final long id) {
			super(TASK_HOST_DESC_COUNT, new Object[]{new Long(cdid), new Long(id)});
		}
	}
	
}
