/*
 * Turns one stored domain or host into a DomainItem or DomainDBItem. parseItem uses the object
 * DomainManager's shared instance holds for the Commdir and ID, or else deserializes the resolved
 * file and unwraps a DFSignedObject. The resulting Domain goes, with the manager's indexes and
 * order, to parseInternal, which checks the indexes and picks the item class by dbItemMode.
 */
package com.telteno.fspmwr.comm.item.domain;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.security.DFSignedObject;

import com.telteno.commons.java.io.ClosingUtils;
import com.telteno.fspmwr.comm.Commdir;
import com.telteno.fspmwr.comm.DomainManager;
import com.telteno.fspmwr.comm.item.CommdirItemParser;
import com.telteno.fspmwr.db.item.domain.DomainDBItem;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Collections;
import java.util.List;

/**
 * Parses domain items, building {@link DomainItem} or {@link com.telteno.fspmwr.db.item.domain.DomainDBItem} instances.
 */
public class DomainItemParser implements CommdirItemParser
{
	/**
	 * Flag defining if items are for database usage.
	 */
	private final boolean dbItemMode;

	/**
	 * Creates a domain package parser.
	 *
	 * @param itemType  type of item parser constructs (<b>0</b> for {@link DomainItem}, <b>1</b> for {@link com.telteno.fspmwr.db.item.domain.DomainDBItem})
	 */
	public DomainItemParser(int itemType)
	{
		// Only 1 selects DB items; 0 and any other value give plain DomainItem instances.
		this.dbItemMode = (1 == itemType);
	}

	@Override
	public List parseItems(Commdir commdir, long id, String filePath, long creationTime) throws DomainItemFormatException
	{
		// If parseItem returns null, the list holds a single null element, since singletonList
		// accepts null.
		return Collections.singletonList(parseItem(commdir, id, filePath, creationTime));
	}

	@Override
	public Object parseItem(Commdir commdir, long id, String filePath, long creationTime) throws DomainItemFormatException
	{
		Object object = null;
		DomainManager domainManager = DomainManager.sharedInstance();

		if ((object = domainManager.getObject(commdir, id)) == null)
		{
			ObjectInputStream in = null;

			try
			{
				in = new ObjectInputStream(new FileInputStream(commdir.resolve(filePath)));
				object = in.readObject();
				// Check for a signed object.
				if (object instanceof DFSignedObject)
				{
					object = ((DFSignedObject) object).getObject();
				}
			}
			catch (ClassNotFoundException e)
			{
				// A class missing from the classpath is reported as a corrupted stream, the same
				// code other IOExceptions get; only a missing file has its own code.
				throw new DomainItemFormatException(DomainItemFormatException.EXCEPTION_TYPE_STREAM_CORRUPTED, e);
			}
			catch (FileNotFoundException e)
			{
				throw new DomainItemFormatException(DomainItemFormatException.EXCEPTION_TYPE_STREAM_NOT_FOUND, e);
			}
			catch (IOException e)
			{
				// UnmarshalException, on corrupted stream 
				// InvalidObjectException, on corrupted stream
				// StreamCorruptedException, on corrupted stream
				throw new DomainItemFormatException(DomainItemFormatException.EXCEPTION_TYPE_STREAM_CORRUPTED, e);
			}
			finally
			{
				// Runs on success and on every failure; in is still null when the file could not
				// be opened.
				ClosingUtils.closeQuietly(in);
			}
		}

		// A non-null object must be a Domain, or the cast throws an unwrapped ClassCastException;
		// indexes and order come from DomainManager even when the object was read from the file.
		return (object != null) ? parseInternal(commdir, id, (Domain) object, domainManager.getIndexes(commdir, id), domainManager.getOrder(commdir, id), creationTime) : null;
	}

	public DomainItem parseInternal(Commdir commdir, long id, Domain domain, int indexes[], int order, long creationTime) throws DomainItemFormatException
	{
		if (indexes != null)
		{
			int indexLeft = indexes[0];
			int indexRight = indexes[1];
			int depth = indexes[2];

			// The array must hold left, right and depth in its first three slots; any -1 is
			// rejected, and all three go as text to the message, e.g. 3, -1, 2.
			if ((indexLeft == -1) || (indexRight == -1) || (depth == -1))
			{
				throw new DomainItemFormatException(DomainItemFormatException.EXCEPTION_TYPE_INCORRECT_INDEXES, new Object[]{ String.valueOf(indexLeft), String.valueOf(indexRight), String.valueOf(depth) });
			}

			// A Host becomes HOST_TYPE; any other Domain becomes DOMAIN_TYPE.
			int type = domain instanceof Host ? DomainItem.HOST_TYPE : DomainItem.DOMAIN_TYPE;
	
			if (domain.isRoot())
			{
				// The root always gets ID 0.
				id = 0;
			}

			return (dbItemMode) ? new DomainDBItem(type, commdir, id, indexLeft, indexRight, depth, order, creationTime) :
								  new DomainItem(type, commdir, id, indexLeft, indexRight, depth, order, creationTime);
		}
		else
		{
			throw new DomainItemFormatException(DomainItemFormatException.EXCEPTION_TYPE_INCORRECT_INDEXES_NULL);
		}
	}
}
