/*
 * Holds the displayable properties of one domain or host from a Commdir: a kind flag, visible
 * label, OS id, name and version, alias and comment, with its Commdir, ID and creation time.
 * PropertyItemParser fills it, giving hosts type 1 with their platform data and domains type 0
 * with OS id -1 and a null OS name, version and alias.
 */
package com.telteno.fspmwr.comm.item.property;

import com.telteno.fspmwr.comm.Commdir;
import com.telteno.fspmwr.comm.item.CommdirItem;

/**
 * Item for {@link PropertyItemListener} and {@link PropertyItemParser}, representing properties of a domain or host.
 */
public class PropertyItem implements CommdirItem
{
	protected int type; 
	protected Commdir commdir;
	protected long id;
	protected String label;
	protected int osid;
	protected String osname;
	protected String osversion;
	protected String alias;
	protected String comment;
	protected long time;

	public PropertyItem(int type, Commdir commdir, long id, String label, int osid, String osname, String osversion, String alias, String comment, long time)
	{
		this.type = type;
		this.commdir = commdir;
		this.id = id;
		this.label = label;
		this.osid = osid;
		this.osname = osname;
		this.osversion = osversion;
		this.alias = alias;
		this.comment = comment;
		this.time = time;
	}

	public int getType() { return type; }

	@Override
	public Commdir getCommdir() { return commdir; }

	@Override
	public long getID() { return id; }

	public String getLabel() { return label; }

	public int getOSID() { return osid; }

	public String getOSName() { return osname; }

	public String getOSVersion() { return osversion; }

	public String getAlias() { return alias; }

	public String getComment() { return comment; }

	@Override
	public long getCreationTime() { return time; }

	@Override
	public String toString()
	{
	// Unlike DomainItem, this includes creation time as the last field, and null strings print as
	// null; e.g. a domain ends with ;-1;null;null;null;comment;time.
	return new StringBuilder(256)
		      .append("PropertyItem;")
			  .append(type).append(';')
			  .append(commdir).append(';')
			  .append(id).append(';')
			  .append(label).append(';')
			  .append(osid).append(';')
			  .append(osname).append(';')
			  .append(osversion).append(';')
			  .append(alias).append(';')
			  .append(comment).append(';')
			  .append(time)
			  .toString();
	}
}
