/*
 * Sends each parse callback on to a list of refreshers, then applies each one's changes, so one
 * builder can feed several tables. Callbacks reach the delegates in list order. A failure while
 * applying one delegate is logged, and the rest still run.
 */
package com.telteno.fspms.filters.status;

import com.telteno.common.lang.ClassUtils;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StatusRefresherCollection implements StatusRefresher
{
    private static final Logger logger                  = LoggerFactory.getLogger(ClassUtils.thisClass());
    private final List<StatusRefresher> delegates;

    public StatusRefresherCollection(List<? extends StatusRefresher> delegates)
    {
        // The list is copied, so later changes to the caller's list do not alter which delegates
        // get callbacks.
        this.delegates = new ArrayList<StatusRefresher>(delegates);
    }

    @Override
    public void putLong(String oid, long iValue)
    {
        for(StatusRefresher delegate : delegates)
        {
            delegate.putLong(oid, iValue);
        }
    }

    @Override
    public void putString(String oid, String sValue)
    {
        for(StatusRefresher delegate : delegates)
        {
            delegate.putString(oid, sValue);
        }
    }

    @Override
    public void startTable(String oid)
    {
        for(StatusRefresher delegate : delegates)
        {
            delegate.startTable(oid);
        }
    }

    @Override
    public void putRow(List<String> values)
    {
        for (StatusRefresher delegate : delegates)
        {
            delegate.putRow(values);
        }
    }

    @Override
    public void endTable()
    {
        for (StatusRefresher delegate : delegates)
        {
            delegate.endTable();
        }
    }

    @Override
    public void applyChanges()
    {
        for (StatusRefresher delegate : delegates)
        {
            // The catch is per delegate, so one refresher's database error does not keep the next
            // one from writing. In the parse callbacks above, an exception from one delegate stops
            // the loop.
            try
            {
                delegate.applyChanges();
            }
            catch (RuntimeException ex)
            {
                logger.error(ex.getMessage(), ex);
            }
        }
    }
}
