/*
 * Parses a textual host-property parameter string into an ItemProperty<Host> and, separately,
 * collects the OIDs that the same string refers to so they can be cached. HostPropertyFactoryImpl
 * keeps an ordered list of inner factories, each owning a regex. Both public methods hand the
 * string to each factory in turn and take the first one whose regex matches the whole string,
 * skipping those that reject it with UnknownHostPropertyException. Multi-product factories first
 * validate the whole list with one pattern, then walk each 'product-oid : value' entry with a
 * second pattern, turning the value into a typed parameter keyed by product OID. The non-static
 * inner factories share the fspmc and guiModeDefinition fields set in the constructor.
 */
package com.telteno.fspmc.ui.av.hostproperty;

import NortaZo.TelteNo.Administrator.domain.Host;

import com.telteno.common.awt.table.item.ItemProperty;
import com.telteno.common.lang.AssertUtils;
import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.IntegerUtils;
import com.telteno.common.util.Oid;
import com.telteno.fsa.domain.DomainProperty;
import com.telteno.fsa.hostmessage.Severity;
import com.telteno.fsa.mib.FsmaOids;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.av.GuiModeDefinition;
import com.telteno.fspmc.ui.av.hostproperty.status.BigIntegerStatusValueHostProperty;
import com.telteno.fspmc.ui.av.hostproperty.status.HotfixesHostProperty;
import com.telteno.fspmc.ui.av.hostproperty.status.InstallationStatusHostProperty;
import com.telteno.fspmc.ui.av.hostproperty.status.InstalledVersionHostProperty;
import com.telteno.fspmc.ui.av.hostproperty.status.PlatformStatusValueHostProperty;
import com.telteno.fspmc.ui.av.hostproperty.status.PolicyInForceHostProperty;
import com.telteno.fspmc.ui.av.hostproperty.status.PolicyInForceHostProperty.PolicyInForceParams;
import com.telteno.fspmc.ui.av.hostproperty.status.StatusTimesDeltaHostProperty;
import com.telteno.fspmc.ui.av.hostproperty.status.StatusTimesDeltaHostProperty.DeltaDefinition;
import com.telteno.fspmc.ui.av.hostproperty.status.StatusValueHostProperty;
import com.telteno.fspmc.ui.av.hostproperty.status.StatusValuesSumHostProperty;
import com.telteno.fspmc.ui.av.hostproperty.status.StringValueHostProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The pattern constants below are built by replacing each 'oid' placeholder with Oid.OID_PATTERN
 * and each 'product' placeholder with the single-entry pattern. Matcher.quoteReplacement keeps
 * backslashes and dollar signs of the inserted regex literal instead of letting replaceAll read
 * them as group references.
 */
public class HostPropertyFactoryImpl implements HostPropertyFactory
{
    // 'domain-prop-id' ':' property-id
    private static final String DOMAIN_PROP_PATTERN = "\\s*domain-prop-id\\s*:\\s*(\\S+)\\s*";

    // product ':' mib-value
    protected static final String STATUS_VALUE_PATTERN = "\\s*(oid)\\s*:\\s*(oid)\\s*".replaceAll( "oid", Matcher.quoteReplacement( Oid.OID_PATTERN.pattern() ) );
    // status-value { ';' status-value }
    protected static final String STATUS_VALUE_LIST_PATTERN = "product(?:;product)*".replaceAll( "product", Matcher.quoteReplacement( STATUS_VALUE_PATTERN ) );

    //proprietary OID for hotfixes
    private static final String HOTFIXES_OID_PATTERN = "1\\.3\\.6\\.1\\.4\\.1\\.\\d+\\.\\d+\\.2\\.9\\.10";

    // product ':' string
    private static final String STRING_VALUE_PATTERN = "\\s*(oid)\\s*:\\s*'([^']+)'\\s*".replaceAll( "oid", Matcher.quoteReplacement( Oid.OID_PATTERN.pattern() ) );
    // string-value { ';' string-value }
    private static final String STRING_VALUE_LIST_PATTERN = "product(?:;product)*".replaceAll( "product", Matcher.quoteReplacement( STRING_VALUE_PATTERN ) );

    /**
     * Group 1 is the resource id between single quotes, e.g. " 'label' " yields label; an id
     * containing a quote cannot match.
     */
    private static final String LITERAL_STRING_PATTERN = "\\s*'([^']+)'\\s*";

    // product ':' delta-expression
    private static final String STATUS_TIMES_DELTA_PATTERN = "\\s*(oid)\\s*:\\s*(oid\\s*\\-\\s*oid)\\s*".replaceAll( "oid", Matcher.quoteReplacement( Oid.OID_PATTERN.pattern() ) );
    // delta-value { ';' delta-value }
    private static final String STATUS_TIMES_DELTA_LIST_PATTERN = "product(?:;product)*".replaceAll( "product", Matcher.quoteReplacement( STATUS_TIMES_DELTA_PATTERN ) );

    // product ':' sum-of-values
    private static final String STATUS_VALUES_SUM_PATTERN = "\\s*(oid)\\s*:\\s*(oid\\s*(?:\\+\\s*oid\\s*)+)\\s*".replaceAll( "oid", Matcher.quoteReplacement( Oid.OID_PATTERN.pattern() ) );
    // sum-value { ';' sum-value }
    private static final String STATUS_VALUES_SUM_LIST_PATTERN = "product(?:;product)*".replaceAll( "product", Matcher.quoteReplacement( STATUS_VALUES_SUM_PATTERN ) );

    // status oid-value | best-guess-on-policy oid-value
    // status oid-value '|' best-guess-on-policy oid-value
    private static final String POLICY_IN_FORCE_PARAM = "status\\s*(oid)|best-guess-on-policy\\s*(oid)|status\\s*(oid)\\s*\\|\\s*best-guess-on-policy\\s*(oid)".replaceAll( "oid", Matcher.quoteReplacement( Oid.OID_PATTERN.pattern() ) );
    // product ':' policy-in-force-param
    private static final String POLICY_IN_FORCE_PATTERN = "\\s*(oid)\\s*:\\s*((?:status\\s*oid\\s*\\|\\s*best-guess-on-policy\\s*oid)|(?:status\\s*oid)|(?:best-guess-on-policy\\s*oid))\\s*".replaceAll( "oid", Matcher.quoteReplacement( Oid.OID_PATTERN.pattern() ) );
    // policy-in-force ':' policy-in-force-value { ';' policy-in-force-value }
    private static final String POLICY_IN_FORCE_LIST_PATTERN = "\\s*policy-in-force\\s*:\\s*product(?:;product)*".replaceAll( "product", Matcher.quoteReplacement( POLICY_IN_FORCE_PATTERN ) );

    /**
     * Shared with the inner factories, which pass it into most created properties and use it for
     * the domain property lookup.
     */
    protected final FspmcApi fspmc;
    /**
     * Resolves resource ids to display strings for the literal-string and string-value factories.
     */
    protected final GuiModeDefinition guiModeDefinition;
    /**
     * Tried in insertion order; the first factory whose pattern fully matches a parameter string
     * handles it.
     */
    protected final List<HostPropertyFactory> factories = new ArrayList<HostPropertyFactory>();

    /**
     * Since every pattern must match the whole string, registration order only matters where two
     * patterns accept the same text, and then the earlier factory wins.
     */
    public HostPropertyFactoryImpl( final FspmcApi fspmc, final GuiModeDefinition guiModeDefinition )
    {
        this.fspmc = fspmc;
        this.guiModeDefinition = guiModeDefinition;

        factories.add( new LiteralStringHostPropertyFactory() );
        factories.add( new DomainPropertyHostPropertyFactory() );
        factories.add( new StatusValueHostPropertyFactory() );
        factories.add( new StringValueHostPropertyFactory() );
        factories.add( new StatusTimesDeltaHostPropertyFactory() );
        factories.add( new StatusValuesSumHostPropertyFactory() );
        factories.add( new PolicyInForceHostPropertyFactory() );
        factories.add( new InstalledVersionHostPropertyFactory() );
        factories.add( new InstallationStatusHostPropertyFactory() );
        factories.add( new ConnectionStatusHostPropertyFactory() );
        factories.add( new AlertSummaryHostPropertyFactory() );
        factories.add( new PlatformStatusValueHostPropertyFactory() );
        factories.add( new BigIntegerStatusValueHostPropertyFactory() );
    }
    
    public final ItemProperty<Host> createHostProperty( final String name, final String id, final String params )
    {
        // A null params is rejected here, before any factory builds a Matcher on it.
        AssertUtils.checkParamIsNotNull( params );

        for( final HostPropertyFactory factory : factories )
        {
            try
            {
                // Only a pattern mismatch is caught; errors raised after a match, such as an
                // unknown domain property id or an invalid severity, escape and end the search.
                return factory.createHostProperty( name, id, params );
            }
            catch( final UnknownHostPropertyException ignored )
            {
            }
        }

        // Reached only when no factory's pattern matched the whole string, e.g. a misspelled
        // keyword.
        throw new UnknownHostPropertyException( "invalid parameters: \"" + params + '"' );
    }

    /**
     * Mirrors createHostProperty's dispatch but only collects OIDs; returning right after the
     * first accepting factory keeps later factories from adding OIDs as well.
     */
    public final void addCachedOids( final String params, final Collection<Oid> cachedOids )
    {
        AssertUtils.checkParamIsNotNull( params );
        AssertUtils.checkParamIsNotNull( cachedOids );

        for( final HostPropertyFactory factory : factories )
        {
            try
            {
                factory.addCachedOids( params, cachedOids );
                return;
            }
            catch( final UnknownHostPropertyException ignored )
            {
            }
        }

        // Uses the same factories and patterns as createHostProperty, so both methods accept
        // exactly the same strings.
        throw new UnknownHostPropertyException( "invalid parameters: " + params );
    }

    /**
     * Base for factories driven by one regex that must match the entire params string (matches(),
     * not find()); a mismatch is reported as UnknownHostPropertyException so the dispatcher moves
     * on.
     */
    protected static abstract class PatternBasedHostPropertyFactory implements HostPropertyFactory
    {
        private final Pattern paramsPattern;

        protected PatternBasedHostPropertyFactory( final String paramsRegex )
        {
            paramsPattern = Pattern.compile( paramsRegex );
        }

        public final ItemProperty<Host> createHostProperty( final String name, final String id, final String params )
        {
            final Matcher matcher = paramsPattern.matcher( params );
            if( matcher.matches() )
                return createHostProperty( name, id, params, matcher );
            else
                throw new UnknownHostPropertyException( "invalid parameters: " + params );
        }

        /**
         * Applies the same full match as createHostProperty, so a string yields OIDs only if it
         * could also create a property.
         */
        public final void addCachedOids( final String params, final Collection<Oid> cachedOids )
        {
            final Matcher matcher = paramsPattern.matcher( params );
            if( matcher.matches() )
                getCachedOids( params, matcher, cachedOids );
            else
                throw new UnknownHostPropertyException( "invalid parameters: " + params );
        }

        /**
         * Called only after a full match; matcher carries the capture groups of this factory's
         * pattern.
         */
        protected abstract ItemProperty<Host> createHostProperty( final String name, final String id, final String params, final Matcher matcher );

        /**
         * Default for properties that read no OIDs, as used by the literal, domain-property,
         * connection-status and alert-summary factories.
         */
        protected void getCachedOids( final String params, final Matcher matcher, final Collection<Oid> cachedOids )
        {
        }
    }

    /**
     * Handles lists of 'product-oid : value' entries separated by ';'. The list regex validates
     * the whole string, then the entry regex is run with find() to extract each entry: group 1 is
     * the product OID and group 2 the raw value text, which createParam turns into the typed
     * Param.
     */
    protected abstract static class MultiProductHostPropertyFactory<Param> extends PatternBasedHostPropertyFactory
    {
        private final Pattern paramPattern;

        protected MultiProductHostPropertyFactory( final String paramsRegex, final String paramRegex )
        {
            super( paramsRegex );
            paramPattern = Pattern.compile( paramRegex );
        }

        @Override
        protected final ItemProperty<Host> createHostProperty( final String name, final String id, final String params, final Matcher matcher )
        {
            // A product listed twice keeps its first position in the map, but its later value
            // replaces the earlier one.
            final Map<Oid, Param> productOidToParam = createMap();

            final Matcher paramMatcher = paramPattern.matcher( params );
            // The entry regex must have exactly two capturing groups, so the substituted OID
            // pattern may add none; otherwise group 2 would not be the value.
            AssertUtils.assertTrue( paramMatcher.groupCount() == 2 );
            // Example for status values: '1.2 : 3.4 ; 1.5 : 3.6' yields 1.2->3.4 and then
            // 1.5->3.6, since blanks around ';' are absorbed by the entry pattern.
            while( paramMatcher.find() )
                productOidToParam.put( new Oid( paramMatcher.group( 1 ) ), createParam( paramMatcher.group( 2 ) ) );

            return createHostProperty( name, id, productOidToParam );
        }

        /**
         * Overridable; the default LinkedHashMap keeps the order in which products appear in the
         * string.
         */
        protected Map<Oid, Param> createMap()
        {
            return new LinkedHashMap<Oid, Param>();
        }

        @Override
        protected final void getCachedOids( final String params, final Matcher matcher, final Collection<Oid> cachedOids )
        {
            final Matcher paramMatcher = paramPattern.matcher( params );
            AssertUtils.assertTrue( paramMatcher.groupCount() == 2 );
            while( paramMatcher.find() )
            {
                // Both the product OID and every OID inside its value are added, and duplicates
                // are passed on as found, so whether they collapse depends on the collection
                // supplied.
                cachedOids.add( new Oid( paramMatcher.group( 1 ) ) );
                getCachedOidsFromParam( createParam( paramMatcher.group( 2 ) ), cachedOids );
            }
        }

        /**
         * Converts the group-2 text of one entry; also called again while collecting OIDs, so it
         * must give the same result for the same text.
         */
        protected abstract Param createParam( String paramStr );

        /**
         * Adds the OIDs that the parsed value will read; the product OID is already added by the
         * caller.
         */
        protected abstract void getCachedOidsFromParam( final Param params, final Collection<Oid> cachedOids );

        protected abstract ItemProperty<Host> createHostProperty( final String name, final String id, final Map<Oid, Param> productOidToParam );
    }

    /**
     * Handles a quoted resource id and shows the text it resolves to.
     */
    private final class LiteralStringHostPropertyFactory extends PatternBasedHostPropertyFactory
    {
        LiteralStringHostPropertyFactory()
        {
            super( LITERAL_STRING_PATTERN );
        }

        @Override
        public ItemProperty<Host> createHostProperty( final String name, final String id, final String params, final Matcher matcher )
        {
            final String resourceId = matcher.group( 1 );
            // The display text is resolved once, when the property is created, and not on each
            // display.
            return new LiteralStringHostProperty( name, id, resourceId, guiModeDefinition.getResourceString( resourceId ) );
        }
    }

    private final class DomainPropertyHostPropertyFactory extends PatternBasedHostPropertyFactory
    {
        DomainPropertyHostPropertyFactory()
        {
            super( DOMAIN_PROP_PATTERN );
        }

        @Override
        public ItemProperty<Host> createHostProperty( final String name, final String id, final String params, final Matcher matcher )
        {
            return new DomainPropertyHostProperty( name, id, getDomainProperty( matcher.group( 1 ) ) );
        }

        private DomainProperty getDomainProperty( final String domainPropertyId )
        {
            // Linear search over the combined domain properties; the first property with an equal
            // id wins.
            final Collection<DomainProperty> properties = fspmc.getDomainManagerPrv().getCombinedDomainPropertiesHandler().getProperties();
            for( final DomainProperty property : properties )
            {
                if( domainPropertyId.equals( property.getId() ) )
                    return property;
            }

            // Thrown as IllegalArgumentException, not UnknownHostPropertyException, so a
            // well-formed but unknown id fails outright instead of falling through to later
            // factories.
            throw new IllegalArgumentException( "unknown domain property ID: " + domainPropertyId );
        }
    }

    /**
     * Maps each product OID to one status OID. The two-argument constructor lets subclasses put a
     * keyword in front of the list regex while reusing the same entry parsing.
     */
    protected class StatusValueHostPropertyFactory extends MultiProductHostPropertyFactory<Oid>
    {
        protected StatusValueHostPropertyFactory( final String paramsRegex, final String paramRegex )
        {
            super( paramsRegex, paramRegex );
        }

        StatusValueHostPropertyFactory()
        {
            super( STATUS_VALUE_LIST_PATTERN, STATUS_VALUE_PATTERN );
        }

        @Override
        protected Oid createParam( final String paramStr )
        {
            return new Oid( paramStr );
        }

        @Override
        protected void getCachedOidsFromParam( final Oid oid, final Collection<Oid> cachedOids )
        {
            // The status OID is the only value OID to cache for an entry.
            cachedOids.add( oid );
        }

        @Override
	protected ItemProperty<Host> createHostProperty( final String name,
        										    final String id,
        										    final Map<Oid, Oid> productOidToParam )
        {
        	
        	// Any status OID whose numbered string does not fully match the hotfix pattern makes
        	// this a plain status value. Only when every listed OID matches is a hotfix property
        	// built; the list regex guarantees at least one entry, so the loop always runs.
        	for (Oid paramOid : productOidToParam.values() ) {
       			if (!Pattern.matches(HOTFIXES_OID_PATTERN, paramOid.getNumberedString())) {
        			return new StatusValueHostProperty( fspmc, name, id, productOidToParam );
        		}
        	}
        	
        	return new HotfixesHostProperty( fspmc, name, id, productOidToParam );
        }
    }

    private final class StringValueHostPropertyFactory extends MultiProductHostPropertyFactory<String>
    {
        StringValueHostPropertyFactory()
        {
            super( STRING_VALUE_LIST_PATTERN, STRING_VALUE_PATTERN );
        }

        @Override
        protected String createParam( final String paramStr )
        {
            // The entry pattern has already stripped the quotes, so the text is kept as the
            // resource id.
            return paramStr;
        }

        @Override
        protected void getCachedOidsFromParam( final String param, final Collection<Oid> cachedOids )
        {
        }

        @Override
        protected ItemProperty<Host> createHostProperty( final String name, final String id, final Map<Oid, String> productOidToParam )
        {
            // Resolves each resource id now. The property receives both the ids and their display
            // strings, in the same product order.
            final Map<Oid, String> productOidToValue = new LinkedHashMap<Oid, String>();
            for( final Map.Entry<Oid, String> entry : productOidToParam.entrySet() )
                productOidToValue.put( entry.getKey(), guiModeDefinition.getResourceString( entry.getValue() ) );

            return new StringValueHostProperty( fspmc, name, id, productOidToParam, productOidToValue );
        }
    }

    private final class StatusTimesDeltaHostPropertyFactory extends MultiProductHostPropertyFactory<DeltaDefinition>
    {
        StatusTimesDeltaHostPropertyFactory()
        {
            super( STATUS_TIMES_DELTA_LIST_PATTERN, STATUS_TIMES_DELTA_PATTERN );
        }

        @Override
        protected DeltaDefinition createParam( final String paramStr )
        {
            // Group 2 starts and ends with an OID, so splitting on the dash and its surrounding
            // blanks, e.g. '1.2.3 - 1.2.4', gives exactly the minuend and the subtrahend.
            final String[] minuendAndSubtrahend = paramStr.split( "\\s*-\\s*" );
            AssertUtils.assertTrue( minuendAndSubtrahend.length == 2 );
            return new DeltaDefinition( new Oid( minuendAndSubtrahend[ 0 ] ), new Oid( minuendAndSubtrahend[ 1 ] ) );
        }

        @Override
        protected ItemProperty<Host> createHostProperty( final String name, final String id, final Map<Oid, DeltaDefinition> productOidToParam )
        {
            return new StatusTimesDeltaHostProperty( fspmc, name, id, productOidToParam );
        }

        @Override
        protected void getCachedOidsFromParam( final DeltaDefinition delta, final Collection<Oid> cachedOids )
        {
            // Both operands are read from the host, so both are cached.
            cachedOids.add( delta.getMinuendOid() );
            cachedOids.add( delta.getSubtrahendOid() );
        }
    }

    private final class StatusValuesSumHostPropertyFactory extends MultiProductHostPropertyFactory<List<Oid>>
    {
        StatusValuesSumHostPropertyFactory()
        {
            super( STATUS_VALUES_SUM_LIST_PATTERN, STATUS_VALUES_SUM_PATTERN );
        }

        @Override
        protected List<Oid> createParam( final String paramStr )
        {
            // The pattern needs at least two addends, and group 2 may end in blanks that split
            // leaves on the last piece, which trim removes: '1.1 + 1.2 + 1.3 ' gives three OIDs.
            final String[] addends = paramStr.split( "\\s*\\+\\s*" );

            final List<Oid> addendsList = new ArrayList<Oid>();
            for( final String addend : addends )
                addendsList.add( new Oid( addend.trim() ) );

            return addendsList;
        }

        @Override
        protected void getCachedOidsFromParam( final List<Oid> oids, final Collection<Oid> cachedOids )
        {
            // Every addend is read, so all of them are cached.
            cachedOids.addAll( oids );
        }

        @Override
        protected ItemProperty<Host> createHostProperty( final String name, final String id, final Map<Oid, List<Oid>> productOidToParam )
        {
            return new StatusValuesSumHostProperty( fspmc, name, id, productOidToParam );
        }
    }

    private final class PolicyInForceHostPropertyFactory extends MultiProductHostPropertyFactory<PolicyInForceParams>
    {
        PolicyInForceHostPropertyFactory()
        {
            super( POLICY_IN_FORCE_LIST_PATTERN, POLICY_IN_FORCE_PATTERN );
        }

        @Override
        protected PolicyInForceParams createParam( final String paramStr )
        {
            // POLICY_IN_FORCE_PARAM numbers its groups across all three alternatives: 1 for status
            // alone, 2 for best-guess alone, and 3 and 4 for both. Only the groups of the branch
            // that matched are non-null, and because matches() needs the whole text, 'status A |
            // best-guess-on-policy B' fails the first alternative at the '|' and ends up in the
            // third.
            final Matcher matcher = Pattern.compile( POLICY_IN_FORCE_PARAM ).matcher( paramStr );
            final boolean matches = matcher.matches();
            // The entry regex already accepted this text, so a mismatch here means the two policy
            // patterns disagree.
            AssertUtils.assertTrue( matches );

            Oid newOid;
            Oid oldOid;

            if( matcher.group( 1 ) != null )
            {
                // param without best-guess-on-policy
                newOid = new Oid( matcher.group( 1 ) );
                oldOid = null;
            }
            else if( matcher.group( 2 ) != null )
            {
                // param with only best-guess-on-policy
                newOid = null;
                oldOid = new Oid( matcher.group( 2 ) );
            }
            else
            {
                // param with both status and best-guess-on-policy
                newOid = new Oid( matcher.group( 3 ) );
                oldOid = new Oid( matcher.group( 4 ) );
            }

            // At least one of the two OIDs is set; the other may be null.
            return new PolicyInForceParams( newOid, oldOid );
        }

        @Override
        protected void getCachedOidsFromParam( final PolicyInForceParams params, final Collection<Oid> cachedOids )
        {
            // Null marks an absent part, so only the OIDs that were given are cached.
            if( params.getNewStatisticsOid() != null )
                cachedOids.add( params.getNewStatisticsOid() );
            if( params.getOldSettingsOid() != null )
                cachedOids.add( params.getOldSettingsOid() );
        }

        @Override
        protected ItemProperty<Host> createHostProperty( final String name, final String id, final Map<Oid, PolicyInForceParams> map )
        {
            return new PolicyInForceHostProperty( 
            	    fspmc, name, id, map );
        }
    }

    /**
     * Same entries as the status-value list but behind a 'version:' keyword, e.g. 'version:
     * 1.2:3.4'; overriding createHostProperty skips the hotfix check.
     */
    private final class InstalledVersionHostPropertyFactory extends StatusValueHostPropertyFactory
    {
        InstalledVersionHostPropertyFactory()
        {
            super( "\\s*version\\s*:\\s*" + STATUS_VALUE_LIST_PATTERN, STATUS_VALUE_PATTERN );
        }

        @Override
        protected ItemProperty<Host> createHostProperty( final String name, final String id, final Map<Oid, Oid> productOidToParam )
        {
            return new InstalledVersionHostProperty( fspmc, name, id, productOidToParam );
        }
    }

    /**
     * Same entries as the status-value list behind an 'installed:' keyword, always producing an
     * installation-status property.
     */
    private final class InstallationStatusHostPropertyFactory extends StatusValueHostPropertyFactory
    {
        InstallationStatusHostPropertyFactory()
        {
            super( "\\s*installed\\s*:\\s*" + STATUS_VALUE_LIST_PATTERN, STATUS_VALUE_PATTERN );
        }

        @Override
        protected ItemProperty<Host> createHostProperty( final String name, final String id, final Map<Oid, Oid> productOidToParam )
        {
            return new InstallationStatusHostProperty( fspmc, name, id, productOidToParam );
        }
    }

    /**
     * Accepts only the bare keyword 'disconnected'; it captures nothing and, through the default
     * hook, caches no OIDs.
     */
    private final class ConnectionStatusHostPropertyFactory extends PatternBasedHostPropertyFactory
    {
        ConnectionStatusHostPropertyFactory()
        {
            super( "\\s*disconnected\\s*" );
        }

        @Override
        protected ItemProperty<Host> createHostProperty( final String name, final String id, final String params, final Matcher matcher )
        {
            return new ConnectionStatusHostProperty( fspmc, name, id );
        }
    }

    private final class AlertSummaryHostPropertyFactory extends PatternBasedHostPropertyFactory
    {
        AlertSummaryHostPropertyFactory()
        {
            super( "\\s*alert-summary\\s*:\\s*(\\S+)\\s*" );
        }

        @Override
        protected ItemProperty<Host> createHostProperty( final String name, final String id, final String params, final Matcher matcher )
        {
            // The token after 'alert-summary:' must parse as an integer that names a severity
            // level.
            final String param = matcher.group( 1 );
            try
            {
                // A level with no Severity, or a non-numeric token such as 'high', becomes an
                // IllegalArgumentException, which the dispatcher does not catch.
                final Severity severity = Severity.getByLevel( IntegerUtils.parseInt( param ) );
                if( severity == null )
                    throw new IllegalArgumentException( "invalid severity: \"" + param + '"' );

                return new AlertSummaryHostProperty( fspmc, name, id, severity );
            }
            catch( final FNumberFormatException ex )
            {
                throw new IllegalArgumentException( "invalid severity: \"" + param + "\"", ex );
            }
        }
    }

    private final class PlatformStatusValueHostPropertyFactory extends PatternBasedHostPropertyFactory
    {
        PlatformStatusValueHostPropertyFactory()
        {
            super( "\\s*platform\\s*" );
        }

        @Override
        protected ItemProperty<Host> createHostProperty( final String name, final String id, final String params, final Matcher matcher )
        {
            return new PlatformStatusValueHostProperty( fspmc, name, id );
        }

        @Override
        protected void getCachedOids( final String params, final Matcher matcher, final Collection<Oid> cachedOids )
        {
            // These five OIDs are cached for the platform property whatever the surrounding blanks
            // in the params text.
            cachedOids.add( FsmaOids.FSMA_VERSION_OID );
            cachedOids.add( FsmaOids.PLATFORM_OID );
            cachedOids.add( FsmaOids.PLATFORM_VERSION_OID );
            cachedOids.add( FsmaOids.PLATFORM_TYPE_OID );
            cachedOids.add( FsmaOids.PLATFORM_ARCH_OID );
        }
    }

    /**
     * Same entries as the status-value list behind a 'big-integer:' keyword, producing a
     * big-integer status property with no hotfix check.
     */
    private final class BigIntegerStatusValueHostPropertyFactory extends StatusValueHostPropertyFactory
    {
        BigIntegerStatusValueHostPropertyFactory()
        {
            super( "\\s*big-integer\\s*:\\s*" + STATUS_VALUE_LIST_PATTERN, STATUS_VALUE_PATTERN );
        }

        @Override
        protected ItemProperty<Host> createHostProperty( final String name, final String id, final Map<Oid, Oid> productOidToParam )
        {
            return new BigIntegerStatusValueHostProperty( fspmc, name, id, productOidToParam );
        }
    }
}
