/*
 * Holds a serializable summary of a MIB: version, name, product OID, revision, minimum FSA version
 * and build, and the custom-extension flag. The fields keep their zero, null or false defaults
 * until initializeFromMIB copies them from a MIB, and the getters only read them.
 */
package NortaZo.TelteNo.mib;

import com.telteno.common.jtrace.Debug;
import com.telteno.common.jtrace.JTrace;

import java.io.Serializable;

public class MIBHeader implements Serializable, Debug {
    static final JTrace T  = JTrace.CREATE_TRACE();

	private static final long serialVersionUID = 691173405558669604L;

    private int version = 0;
    private String name = null;
    private String productOID = null;
    private long revision = 0;
    private float fsaVersion = (float)0.0;
    private int fsaBuild = 0;
    private boolean useExtension = false;

    public MIBHeader() {
    }

    public final int getVersionNumber() {
    	return version;
    }
    
    public final String getName() {
    	return name;
    }
    
    public final String getProductOIDString() {
       	return productOID;
	}
		
    public long getRevision() {
    	return revision;
    }
    
    public int getFSABuild() {
    	return fsaBuild;
    }
    
    public float getFSAVersion() {
    	return fsaVersion;
    }
    
    public boolean getUseExtension() {
    	return useExtension;
    }

	/**
	 * Needs m to have a company with a product, because the product OID is read through
	 * getCompany().getProduct(); version takes the current version of the MIB, not its default
	 * version.
	 */
	public final void initializeFromMIB(MIB m) {
    	version = m.getCurrentVersion();
		name = m.getName();
		productOID = m.getCompany().getProduct().getNumberedOidString();
		revision = m.getRevision();
		fsaVersion = m.getMinFSAVersion();
		fsaBuild = m.getMinFSABuild();
		useExtension = m.getUsesCustomExtensions();
	}
    
}
