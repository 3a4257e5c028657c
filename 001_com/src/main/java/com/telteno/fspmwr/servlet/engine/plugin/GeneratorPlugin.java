package com.telteno.fspmwr.servlet.engine.plugin;

import org.apache.avalon.framework.parameters.Parameters;

/**
 * GeneratorPluginFactory creates one instance per name and then shares it between callers.
 */
public interface GeneratorPlugin
{

    /**
     * Returns the name of this plugin.
     */

    public String getName();

    /**
     * Returns the title of this plugin.
     */

    public String getTitle(Parameters params, String attributeNameTitle);

    /**
     * Returns the date shown for the generated page.
     */

    public String getDate(Parameters params);

}
