/*
 * Holds one domain or host entry of a Commdir, exposed only through getters. It records the
 * entry's kind, owning Commdir and ID, and the left, right and depth indexes and order that
 * DomainItemParser takes from DomainManager. It also carries a creation time, and toString renders
 * the fields as one semicolon-separated line.
 */
package com.telteno.fspmwr.comm.item.domain;

import com.telteno.common.util.ResourceUtils;
import com.telteno.fspmwr.comm.Commdir;
import com.telteno.fspmwr.comm.item.CommdirItem;

/**
 * Item for {@link DomainItemListener} and {@link DomainItemParser}, representing one domain.
 */
public class DomainItem implements CommdirItem
{
	public static final int DOMAIN_TYPE = 0;
	public static final int HOST_TYPE = 1;
	
	/**
	 * Both strings are looked up once when the class loads, and toString prints one of them
	 * according to type.
	 */
	public static final String DOMAIN_TYPE_STRING = ResourceUtils.getResourceString("domain_type");
	public static final String HOST_TYPE_STRING = ResourceUtils.getResourceString("host_type");

	/**
	 * Shared by all instances and set only through setReload; volatile so a set made in one thread
	 * is seen by reads in others.
	 */
	protected static volatile boolean reload = false;

	protected int type; 
	protected Commdir commdir;
	protected long id;
	protected int left;  
	protected int right;  
	protected int depth;
	protected int order;
	protected long time;

	public DomainItem(int type, Commdir commdir, long id, int left, int right, int depth, int order, long time)
	{
		this.type = type;
		this.commdir = commdir;
		this.id = id;
		this.left = left;
		this.right = right;
		this.depth = depth;
		this.order = order;
		this.time = time;
	}

	public int getType() { return type; }

	@Override
	public Commdir getCommdir() { return commdir; }

	@Override
	public long getID() { return id; }

	public int getLeft() { return left; }

	public int getRight() { return right; }

	public int getDepth() { return depth; }

	public int getOrder() { return order; }

	@Override
	public long getCreationTime() { return time; }

	@Override
	public String toString()
	{
	// Creation time is left out, and any type other than DOMAIN_TYPE prints HOST_TYPE_STRING; e.g.
	// type 1, ID 7, indexes 2, 5, 1 and order 0 give DomainItem;1;host text;commdir;7;2;5;1;0.
	return new StringBuilder(128)
		      .append("DomainItem;")
			  .append(type).append(';')
			  .append((type==DOMAIN_TYPE)?DOMAIN_TYPE_STRING:HOST_TYPE_STRING).append(';')
			  .append(commdir).append(';')
			  .append(id).append(';')
			  .append(left).append(';')
			  .append(right).append(';')
			  .append(depth).append(';')
			  .append(order)
			  .toString();
	}

	/**
	 * Sets the reload flag.
	 */
	public static void setReload() { reload = true; }
}
