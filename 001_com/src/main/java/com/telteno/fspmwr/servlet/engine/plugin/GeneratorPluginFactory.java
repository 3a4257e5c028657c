/*
 * Maps a report plugin name to a shared plugin instance, creating the instance on the first
 * request and caching it for later calls. Lookup ignores case because names are lowercased with a
 * fixed locale. Every plugin it creates gets the same shared DBHelper. The whole lookup runs under
 * the class lock, so two threads never use the plain HashMap at the same time.
 */
package com.telteno.fspmwr.servlet.engine.plugin;

import com.telteno.fspmwr.db.util.DBHelper;
import com.telteno.fspmwr.servlet.engine.report.alert.AlertSeveritiesPlugin;
import com.telteno.fspmwr.servlet.engine.report.alert.AlertTablePlugin;
import com.telteno.fspmwr.servlet.engine.report.alert.AlertTrendPlugin;
import com.telteno.fspmwr.servlet.engine.report.infection.InfectionPlugin;
import com.telteno.fspmwr.servlet.engine.report.infection.InfectionTrendPlugin;
import com.telteno.fspmwr.servlet.engine.report.infection.TopInfectedHostPlugin;
import com.telteno.fspmwr.servlet.engine.report.infection.TopInfectionPlugin;
import com.telteno.fspmwr.servlet.engine.report.property.PropertyPlugin;
import com.telteno.fspmwr.servlet.engine.report.status.AttackPlugin;
import com.telteno.fspmwr.servlet.engine.report.status.HostOSPlugin;
import com.telteno.fspmwr.servlet.engine.report.status.HotfixDetailsPlugin;
import com.telteno.fspmwr.servlet.engine.report.status.ProductComponentDetailsPlugin;
import com.telteno.fspmwr.servlet.engine.report.status.ProductDetailsPlugin;
import com.telteno.fspmwr.servlet.engine.report.status.ProductSummaryPlugin;
import com.telteno.fspmwr.servlet.engine.report.status.StatusPlugin;
import com.telteno.fspmwr.servlet.engine.report.status.StatusTrendPlugin;
import com.telteno.fspmwr.servlet.engine.report.status.TopAttackPlugin;
import com.telteno.fspmwr.servlet.engine.report.status.TopAttackedHostPlugin;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class GeneratorPluginFactory
{

    /**
     * Cache from lowercased name to plugin; it holds only names that produced a plugin.
     */
    private static final Map<String, GeneratorPlugin> PLUGINS = new HashMap<String, GeneratorPlugin>();

    private GeneratorPluginFactory()
    {

    }

    public static synchronized GeneratorPlugin getGeneratorPlugin(String name)
    {
        // Locale.ENGLISH keeps lowercasing independent of the default locale, so 'HostOS' always
        // maps to 'hostos'. A null name throws NullPointerException here.
        name = name.toLowerCase(Locale.ENGLISH);

        GeneratorPlugin plugin = PLUGINS.get(name);

        // On a cache miss the plugin is created; an unknown name yields null and, because it is
        // not cached, goes through the whole chain again on each call.
        if (plugin == null)
        {
            plugin = createPlugin(name);
        }

        return plugin;
    }

    /**
     * Compares the lowercased name against eighteen fixed names and builds the matching plugin; it
     * writes the cache, so it relies on the caller holding the class lock.
     */
    private static GeneratorPlugin createPlugin(String name)
    {
        GeneratorPlugin plugin = null;

        DBHelper dbHelper = DBHelper.sharedInstance();

        if ("alerttable".equals(name))
        {
            plugin = new AlertTablePlugin(dbHelper);
        }
        else if ("alertseverities".equals(name))
        {
            plugin = new AlertSeveritiesPlugin(dbHelper);
        }
        else if ("alertseveritytrend".equals(name))
        {
            plugin = new AlertTrendPlugin(dbHelper);
        }
        else if ("infection".equals(name))
        {
            plugin = new InfectionPlugin(dbHelper);
        }
        else if ("infectiontrend".equals(name))
        {
            plugin = new InfectionTrendPlugin(dbHelper);
        }
        else if ("topinfection".equals(name))
        {
            plugin = new TopInfectionPlugin(dbHelper);
        }
        else if ("topinfectedhost".equals(name))
        {
            plugin = new TopInfectedHostPlugin(dbHelper);
        }
        else if ("hostos".equals(name))
        {
            plugin = new HostOSPlugin(dbHelper);
        }
        else if ("status".equals(name))
        {
            plugin = new StatusPlugin(dbHelper);
        }
        else if ("attack".equals(name))
        {
            plugin = new AttackPlugin(dbHelper);
        }
        else if ("topattack".equals(name))
        {
            plugin = new TopAttackPlugin(dbHelper);
        }
        else if ("topattackedhost".equals(name))
        {
            plugin = new TopAttackedHostPlugin(dbHelper);
        }
        else if ("statustrend".equals(name))
        {
            plugin = new StatusTrendPlugin(dbHelper);
        }
        else if ("productsummary".equals(name))
        {
            plugin = new ProductSummaryPlugin(dbHelper);
        }
        else if ("productdetails".equals(name))
        {
            plugin = new ProductDetailsPlugin(dbHelper);
        }
        else if ("productcomponentdetails".equals(name))
        {
            plugin = new ProductComponentDetailsPlugin(dbHelper);
        }
        else if ("hotfixdetails".equals(name))
        {
            plugin = new HotfixDetailsPlugin(dbHelper);
        }
        else if ("property".equals(name))
        {
            plugin = new PropertyPlugin(dbHelper);
        }

        // Only successful creations are stored, so the cache never maps a name to null.
        if (plugin != null)
        {
            PLUGINS.put(name, plugin);
        }

        return plugin;
    }
}
