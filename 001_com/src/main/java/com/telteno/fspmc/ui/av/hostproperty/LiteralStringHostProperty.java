/*
 * Host property with a fixed value: getValue returns the resource key for every host, and the
 * display shows the string resolved from that key, so no host data is read.
 */
package com.telteno.fspmc.ui.av.hostproperty;

import NortaZo.TelteNo.Administrator.domain.Host;

final class LiteralStringHostProperty extends AbstractHostProperty
{
    private final String key;
    private final String value;

    LiteralStringHostProperty( final String name, final String id, final String key, final String value )
    {
        super( name, id );

        this.key = key;
        this.value = value;
    }

    public Object getValue( final Host item )
    {
        return key;
    }

    @Override
    public String getVisualValueRepresentation( final Host item )
    {
        return value;
    }
}
