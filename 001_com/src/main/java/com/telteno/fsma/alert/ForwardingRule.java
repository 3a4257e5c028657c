/*
 * Holds one row's forwarding methods string, decoded into a per-column parameter array in which
 * null means the agent is off and an empty string means on without parameters. parseMethods fills
 * the array at construction, and setFieldAt re-encodes the string after every change. getMethods
 * therefore returns the parsed input until the first edit.
 */
package com.telteno.fsma.alert;

import com.telteno.common.util.ResourceUtils;

import java.util.List;
import java.util.StringTokenizer;

final class ForwardingRule
{

    /**
     * List shared with the model; its size at construction fixes the array length, and its order
     * fixes the column positions.
     */
    private final List columnSubOIDs  ;

    private final String[] agentParams;

    private final int confirmationID;

    private String methods = null ;

    ForwardingRule (String methods, int caid, List columnSubOIDs)
    {
	this.confirmationID = caid ;
	this.columnSubOIDs = columnSubOIDs ;
	int columnCount = columnSubOIDs.size() ;
	agentParams = new String [columnCount] ;
        int i = columnCount ;
        while (--i >= 0)
           agentParams[i] = null ;
	parseMethods(methods) ;
    }

    String getFieldAt(int index)
    {
        return agentParams[index] ;
    }

    void setFieldAt(int index, String value)
    {
        // Values are trimmed before they are stored, and the methods string is rebuilt at once.
        agentParams[index] = (value != null) ? value.trim() : null ;
	encodeMethods();
    }

    String getMethods()
    {
        return methods ;
    }

    /**
     * Text comes from the resource key sendQuestion followed by the id, with the agent name filled
     * in.
     */
    String getConfirmation(String agentName)
    {
	if (confirmationID > 0)
        {
	   return ResourceUtils.getResourceString("sendQuestion" + confirmationID, agentName);
        }
        return "" ;
    }

    /**
     * Entries are split at commas that lie outside double quotes, and each entry is either subOID
     * or subOID:params, with any quotes kept in params. For 2.5:"a,b",10 the SMTP column gets
     * "a,b" including its quotes, and column 10 gets an empty string. A colon at position 0 is not
     * treated as a separator. Sub-OIDs that have no column are ignored, so the next encodeMethods
     * leaves them out.
     */
    private void parseMethods(String methods)
    {
	this.methods = methods ;
	if (methods != null && methods.trim().length() != 0)
	{
		boolean waitingCloseDot = false;
		String agentSOID  = "";
		StringTokenizer tokenizer = new StringTokenizer (methods, ",\"", true);
		while (tokenizer.hasMoreTokens())
		{
			String token = tokenizer.nextToken();

            		if (token.equals("\""))
            		    waitingCloseDot = !waitingCloseDot ;

                        if ((token.equals(",") && !waitingCloseDot) || !tokenizer.hasMoreTokens())
                        {
                    		// The last token is added here because the loop ends before the else
                    		// branch could take it.
                    		if (!tokenizer.hasMoreTokens())
                    		    agentSOID += token;

                    		String agentParam = "";
                    		int ind = agentSOID.indexOf(':');
                    		if (ind > 0)
                    		{
                    		    if (ind + 1 < agentSOID.length())
                    		        agentParam = agentSOID.substring(ind + 1);
                    		    agentSOID = agentSOID.substring(0, ind);
                    		}
                    		int suboidIndex = columnSubOIDs.indexOf(agentSOID);
                    		if (suboidIndex >= 0)
                    		{
                    		    agentParams[suboidIndex] = agentParam;
                    		}
                    		agentSOID = "";
           	        }
                        else  agentSOID += token;
                }
        }
    }

    /**
     * Writes the switched-on agents in column order, separated by commas, adding :params only when
     * params is non-empty. With sub-OIDs 10, 4, 2.9 and params null, "", "x", the result is
     * 4,2.9:x.
     */
    private void encodeMethods()
    {
        StringBuffer methodsBuffer = new StringBuffer();
	int addressParamsLength = agentParams.length ;
	for (int i = 0 ; i < addressParamsLength ; i++)
        {
		String addressParam = agentParams[i] ;
                if (addressParam != null)
		{
                	if (methodsBuffer.length() > 0)
                            methodsBuffer.append(',');
                    	methodsBuffer.append(columnSubOIDs.get(i).toString());
                    	if (addressParam.length() > 0)
		                methodsBuffer.append(':').append(addressParam);
                }    
        }
        methods = methodsBuffer.toString();
    }
}
