package com.telteno.fspmwr.servlet.engine.page;

import com.telteno.fspmwr.db.util.DBValidity;

import org.apache.cocoon.generation.FileGenerator;
import org.apache.excalibur.source.SourceValidity;

public class PageGenerator extends FileGenerator
{

    /**
     * Returns a database based validity for the generated file.
     */

    @Override
    public SourceValidity getValidity()
    {
        // Each call returns a new DBValidity, so cache reuse depends on that class's checks.
        return new DBValidity();
    }
}
