package com.telteno.fspmwr.logging;

import com.telteno.common.lang.StringUtils;

import java.io.File;

import org.apache.avalon.framework.context.Context;
import org.apache.avalon.framework.context.ContextException;
import org.apache.avalon.framework.context.DefaultContext;
import org.apache.cocoon.util.log.CocoonTargetFactory;

/**
 * Cocoon target factory variant which knows the FSPMWR home directory.
 */
public class FspmwrTargetFactory extends CocoonTargetFactory {

    /**
     * Provides Target factory context with the received context extended
     * by the pmwr home directory.
     * 
     * Note that here we have to initialize home directory, because it is used 
     * as target configuration variable which defined in files.
     *
     * @param context The initial context.
     * @throws ContextException If context is incomplete.
     */
    public void contextualize(Context context) throws ContextException {
        // Wraps the received context so the extra entry is added without changing the caller's
        // context.
        DefaultContext newContext = new DefaultContext(context);
        
        // An empty property is treated like an absent one and falls back to the working directory.
        String pmwrHome = System.getProperty("fspmwr.home");
        if (StringUtils.isNullOrEmpty(pmwrHome)) {
            pmwrHome = new File(System.getProperty("user.dir")).getAbsolutePath();
        }

        // This key must match the variable name used in the logging target configuration files.
        newContext.put("pmwr-home-dir", pmwrHome);

        // Called after the put so the home directory can be resolved while the targets are
        // configured.
        super.contextualize(newContext);
    }
    
}
