package NortaZo.TelteNo.Administrator.domain;

import NortaZo.util.SimpleHashtable;

import java.io.ObjectInputFilter;
import java.io.Serializable;

public final class ProductProperties implements Serializable
{
	private static final long serialVersionUID = 3573549449697928351L;

	/**
	 * The classes a policy data file holds: the policy classes, the Vector and Hashtable they keep
	 * (with the Object and Map.Entry arrays inside them) and the strings and numbers of the values'
	 * properties. Reading a file refuses any other class.
	 */
	public static final ObjectInputFilter FILE_FILTER = ObjectInputFilter.Config.createFilter(
			"NortaZo.**;com.telteno.**;java.lang.Object;java.lang.String;java.lang.Number;java.lang.Integer;"
			+ "java.lang.Long;java.lang.Boolean;java.util.Hashtable;java.util.Vector;java.util.Map$Entry;!*");
	
	
	public final SimpleHashtable table;
	/**
	 * Transient, so it is false after deserialization, not only after construction.
	 */
	public transient boolean needsToBeSaved = false;
	
	
	public ProductProperties(SimpleHashtable table)
	{
		this.table = table;
	}
}
