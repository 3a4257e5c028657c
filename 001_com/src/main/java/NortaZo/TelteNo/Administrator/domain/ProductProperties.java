package NortaZo.TelteNo.Administrator.domain;

import NortaZo.util.SimpleHashtable;

import java.io.Serializable;

public final class ProductProperties implements Serializable
{
	private static final long serialVersionUID = 3573549449697928351L;
	
	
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
