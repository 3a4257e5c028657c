/*
 * Pairs a product with a trap root; both are set once in the constructor and exposed only through
 * getters.
 */
package NortaZo.TelteNo.mib;

import com.telteno.common.jtrace.Debug;
import com.telteno.common.jtrace.JTrace;

public class TrapRootEvent implements Debug
{
	/** Tracer */
	static final JTrace T = JTrace.CREATE_TRACE();
    
	private MIBProduct product;
	private MIBTrapRoot trapRoot;
    
	public TrapRootEvent(MIBProduct product, MIBTrapRoot trapRoot)
	{
		this.product = product;
		this.trapRoot = trapRoot;
	}
    
	public MIBProduct getProduct()
	{
		return product;
	}
    
	public MIBTrapRoot getTrapRoot()
	{
		return trapRoot;
	}
}
