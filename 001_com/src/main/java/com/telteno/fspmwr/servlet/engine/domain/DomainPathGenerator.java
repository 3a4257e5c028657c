/*
 * Streams a SAX tree describing the ancestor path of one entry, starting at a given root entry.
 * generateImpl reads four id parameters, opens the tree element and hands off to queryTreePath.
 * queryTreePath walks the ancestor rows in depth order and skips them until the root pair appears.
 * It emits every later row as a nested tree-node, the final row as a tree-leaf carrying a host
 * count, and then closes the nodes it opened. Labels, id strings and the count query are borrowed
 * from DomainTreeGenerator.
 */
package com.telteno.fspmwr.servlet.engine.domain;

import com.telteno.fspmwr.db.procedure.DBProcedureAncestors;
import com.telteno.fspmwr.db.util.DBHelper;
import com.telteno.fspmwr.db.util.DBHelperTaskImpl;
import com.telteno.fspmwr.servlet.engine.FspmwrAbstractGenerator;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Iterator;

import org.apache.cocoon.ProcessingException;
import org.apache.cocoon.caching.CacheableProcessingComponent;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class DomainPathGenerator extends FspmwrAbstractGenerator implements CacheableProcessingComponent
{	
	@Override
	public void generateImpl() throws IOException, SAXException, ProcessingException {
		// All four ids default to 0 when absent; (rcdid, rid) marks where output starts, (cdid,
		// id) is the entry whose ancestor chain is read.
		final long rcdid = parameters.getParameterAsLong("rcdid", 0L);
		final long rid = parameters.getParameterAsLong("rid", 0L);
		final long cdid = parameters.getParameterAsLong("cdid", 0L);
		final long id = parameters.getParameterAsLong("id", 0L);
		try {
			contentHandler.startDocument();
			contentHandler.startPrefixMapping("xml", "http://www.w3.org/XML/1998/namespace");
			contentHandler.startElement("", "tree", "tree", new AttributesImpl());
			queryTreePath(rcdid, rid, cdid, id);
			contentHandler.endElement("", "tree", "tree");
			contentHandler.endPrefixMapping("xml");
			contentHandler.endDocument();
		} catch (final SAXException e) {
			throw e;
		} catch (SQLException e) {
			throw new ProcessingException(e);
		}
	}
	
	private void queryTreePath(final long rcdid, final long rid, final long cdid, final long id)
			                                                                  throws SAXException, SQLException {
		int items = 0;
		boolean rootFound = false;
		final AttributesImpl attr = new AttributesImpl();
		// The result is one flat list holding two values per row (commdirid, then id), so each
		// pass of the loop consumes two elements in the depth order set by TASK_QUERY.
		Iterator i = DBHelper.sharedInstance().select(new DBHelperTaskQuery(cdid, id)).iterator();
		while (i.hasNext()) {
			final long tmpcdid = Long.parseLong(i.next().toString());
			final long tmpid = Long.parseLong(i.next().toString());
			// Once the root pair is matched the flag stays set, so the root and every row after it
			// are emitted; if the root never matches, nothing is emitted inside the tree element.
			if (!rootFound && tmpid == rid && rcdid == tmpcdid) {
				rootFound = true;
			}
			if (rootFound) {
				attr.clear();
				attr.addAttribute("", "label", "label", "CDATA",
						                             DBHelper.sharedInstance().select(
						                            		    new DomainTreeGenerator.DBHelperTaskPropertyDomain(tmpcdid, tmpid)
						                             ).get(0).toString());
				attr.addAttribute("", "info", "info", "CDATA", DomainTreeGenerator.getIdString(tmpcdid, tmpid));
				// The final row becomes a self-closed leaf whose text is the hostdesc count for
				// that entry, while earlier rows stay open as nodes so each later row nests inside
				// the previous one.
				if (!i.hasNext()) {
					contentHandler.startElement("", "tree-leaf", "tree-leaf", attr);
					final String count = DBHelper.sharedInstance().select(
						new DomainTreeGenerator.DBHelperTaskHostDescCount(tmpcdid, tmpid)).get(0).toString();
					contentHandler.characters(count.toCharArray(), 0, count.length());
					contentHandler.endElement("", "tree-leaf", "tree-leaf");
				} else {
					contentHandler.startElement("", "tree-node", "tree-node", attr);
				}
				// only items emitted below the root are counted, so every opened node gets closed
				++items;
			}
		}
		// Example: root A, then B, then leaf C gives items 3; the pre-decrement closes nodes at 2
		// and 1, matching A and B, since the leaf closed itself. With no emitted rows, items
		// becomes -1 and nothing closes.
		while (--items > 0) {
			contentHandler.endElement("", "tree-node", "tree-node");
		}
	}
	
	/**
	 * Ancestor pairs of an entry from the ancestors function, sorted by the depth column.
	 */
	private static final String TASK_QUERY;
	static {
		final StringBuilder buf = new StringBuilder(128);
		buf.append("SELECT ").append(DBProcedureAncestors.RETURN_COMMDIRID).append(',').
		                      append(DBProcedureAncestors.RETURN_ID).append(" FROM ").
		                      append("ancestors").append(" (?, ?) ORDER BY ").
		                      append(DBProcedureAncestors.RETURN_DEPTH);
		TASK_QUERY = buf.toString();
	}
	
	/**
	 * Binds cdid and id to the two placeholders of TASK_QUERY.
	 */
	private final class DBHelperTaskQuery extends DBHelperTaskImpl {
		private DBHelperTaskQuery(final long cdid, final long id) {
			super(TASK_QUERY, new Object[]{new Long(cdid), new Long(id)});
		}
	}
	
}
