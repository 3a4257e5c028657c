/*
 * Builds the runtime objects of a custom GUI mode view from its XML definition elements: function
 * and predicate trees evaluated over hosts, host properties with optional regex value mapping,
 * navigation links, conditional icons and links, and colors. createFunction and createPredicate
 * call each other recursively, so an element tree such as sum over host-counter over and/match
 * becomes a Function and Predicate tree of the same shape. Localized text is looked up with keys
 * prefixed by the owning view's id. Every link built here receives the API, mode and view given to
 * the constructor, so one instance serves one view.
 */
package com.telteno.fspmc.ui.av;

import NortaZo.TelteNo.Administrator.domain.Host;

import com.telteno.common.awt.table.item.And;
import com.telteno.common.awt.table.item.EqualsPredicate;
import com.telteno.common.awt.table.item.Function;
import com.telteno.common.awt.table.item.FunctionResultMatchesRegexPredicate;
import com.telteno.common.awt.table.item.ItemCounter;
import com.telteno.common.awt.table.item.ItemCounterFunction;
import com.telteno.common.awt.table.item.ItemProperty;
import com.telteno.common.awt.table.item.ItemPropertyFunction;
import com.telteno.common.awt.table.item.LiteralIntegerFunction;
import com.telteno.common.awt.table.item.LiteralStringFunction;
import com.telteno.common.awt.table.item.MostCommonValueFunction;
import com.telteno.common.awt.table.item.Not;
import com.telteno.common.awt.table.item.Or;
import com.telteno.common.awt.table.item.PercentFunction;
import com.telteno.common.awt.table.item.Predicate;
import com.telteno.common.awt.table.item.SumFunction;
import com.telteno.common.awt.table.item.True;
import com.telteno.common.awt.table.item.VariableValueFunction;
import com.telteno.common.awt.table.item.Variables;
import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.IntegerUtils;
import com.telteno.common.style.Style;
import com.telteno.common.util.ErrorLog;
import com.telteno.common.util.FCollections;
import com.telteno.common.util.Oid;
import com.telteno.common.util.xml.DomFacade;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.FspmcView;
import com.telteno.fspmc.ui.OidToStringConverter;
import com.telteno.fspmc.ui.av.hostproperty.HostPropertyFactory;
import com.telteno.fspmc.ui.av.hostproperty.ValueMappingHostProperty;
import com.telteno.fspmc.ui.av.settings.SecondarySettingsWindowLink;
import com.telteno.fspmc.ui.av.status.AVStatusView;
import com.telteno.fspmc.ui.av.summary.FunctionCall;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import javax.swing.Icon;

import org.w3c.dom.Element;

/**
 * Creates various common objects for a {@link CustomGuiMode}.
 *
 * The created objects may depend on variables provided by a
 * {@link CustomGuiModeView}.
 */
public final class CommonGuiModeObjectsFactory {

    private final FspmcApi fspmc;

    private final CustomGuiMode ui;

    /**
     * Supplies the id that prefixes resource keys and is handed to each link constructed here.
     */
    private final CustomGuiModeView view;

    public CommonGuiModeObjectsFactory(
            FspmcApi fspmcApi, CustomGuiMode guiMode, CustomGuiModeView guiModeView) {
        fspmc = fspmcApi;
        ui = guiMode;
        view = guiModeView;
    }

    /**
     * Reads the attribute as a resource key and resolves it through getResourceString; a missing
     * attribute gives null without any lookup, which callers use to detect absent optional text.
     */
    public String getResourceStringByAttr(Element node, String attrName) {
        String idAttr = DomFacade.getAttrValue(node, attrName);
        if (idAttr == null) {
            return null;
        } else {
            return getResourceString(idAttr);
        }
    }

    /**
     * Gets a localized string from the gui mode ui resources using a key
     * prefixed by the id of the current view (e.g. "viewid.stringid").
     * @param viewStringId the resource key (without the view id prefix)
     * @return the localized string
     */
    public String getResourceString(String viewStringId) {
        return ui.getGuiModeDefinition().getResourceString(view.getId() + '.' + viewStringId);
    }

    /**
     * Assembles a FunctionCall from a call element: the arg attribute picks the host selection,
     * the first child element is the function tree, and var-name and the localized format string
     * are passed through.
     */
    public FunctionCall createFunctionCall(
            Element callElement,
            HostPropertyFactory hostPropertyFactory,
            Variables variables) {

        FunctionCall.Argument argument = getArgument(callElement);
        // Only the first child is used; any further children of the call element are ignored.
        Function function = createFunction(
                DomFacade.getChild(callElement, 0), hostPropertyFactory, variables);
        String varName = getVarName(callElement);
        String formatString = getFormatString(callElement);

        return new FunctionCall(fspmc, argument, function, varName, formatString);
    }

    /**
     * Maps the arg attribute to a host selection, e.g. arg="selected-hosts" gives SELECTED_HOSTS;
     * any other value, including a missing attribute, gives null.
     */
    private FunctionCall.Argument getArgument(Element callElement) {
        String argValueStr = DomFacade.getAttrValue(callElement, "arg");
        FunctionCall.Argument arg;
        if ("selected-hosts".equals(argValueStr)) {
            arg = FunctionCall.Argument.SELECTED_HOSTS;
        } else if ("selected-host".equals(argValueStr)) {
            arg = FunctionCall.Argument.SELECTED_HOST;
        } else {
            arg = null;
        }
        return arg;
    }

    private String getVarName(Element callElement) {
        return DomFacade.getAttrValue(callElement, "var-name");
    }

    private String getFormatString(Element callElement) {
        // TODO: might need a way to have non-localized format strings
        String formatString = getResourceStringByAttr(callElement, "format-string-id");
        // Without a format-string-id, the single-placeholder pattern {0} is used.
        if (formatString == null) {
            formatString = "{0}";
        }
        return formatString;
    }

    /**
     * Dispatches on the element name; any name not listed is handed to createPredicate, so
     * predicate elements such as and or match can stand wherever a function is expected, and names
     * unknown there too give null.
     */
    public Function createFunction(
            Element functionElement,
            HostPropertyFactory hostPropertyFactory,
            Variables variables) {

        String name = functionElement.getNodeName();
        if ("host-counter".equals(name)) {
            // A host-counter wraps an ItemCounter whose predicate is the element's first child
            // node.
            return new ItemCounterFunction(
                    createCounter(functionElement, hostPropertyFactory, variables));
        } else if ("host-property".equals(name)) {
            // The property is evaluated against Host items.
            return new ItemPropertyFunction(
                    createHostProperty(functionElement, hostPropertyFactory), Host.class);
        } else if ("variable".equals(name)) {
            return createVariableValueFunction(functionElement, variables);
        } else if ("literal".equals(name)) {
            return createLiteralFunction(functionElement);
        } else if ("sum".equals(name)) {
            return createSumFunction(functionElement, hostPropertyFactory, variables);
        } else if ("percent".equals(name)) {
            return createPercentFunction(functionElement, hostPropertyFactory, variables);
        } else if ("most-common-value".equals(name)) {
            return createMostCommonValueFunction(functionElement, hostPropertyFactory, variables);
        } else {
            return createPredicate(functionElement, hostPropertyFactory, variables);
        }
    }

    private Function createVariableValueFunction(Element functionElement, Variables variables) {
        // Pairs the name attribute with the view's Variables object.
        return new VariableValueFunction(
                DomFacade.getAttrValue(functionElement, "name"), variables);
    }

    /**
     * Tries the attributes in a fixed order (string, then string-id, then int) and the first
     * present wins; e.g. an element with both string and int gives a string literal. An int that
     * IntegerUtils rejects, or no attribute at all, gives null.
     */
    private Function createLiteralFunction(Element functionElement) {
        String string = DomFacade.getAttrValue(functionElement, "string");
        if (string != null) {
            return new LiteralStringFunction(string);
        }
        String stringId = DomFacade.getAttrValue(functionElement, "string-id");
        if (stringId != null) {
            return new LiteralStringFunction(getResourceString(stringId));
        }
        String integer = DomFacade.getAttrValue(functionElement, "int");
        if (integer != null && IntegerUtils.isValidInt(integer)) {
            // The integer is passed on as its text once validated.
            return new LiteralIntegerFunction(integer);
        }
        return null;
    }

    /**
     * Adds one nested function per child element, in document order; an element with no children
     * yields a SumFunction over an empty list.
     */
    private Function createSumFunction(
            Element functionElement,
            HostPropertyFactory hostPropertyFactory,
            Variables variables) {

        List<Function> nestedFunctions = new ArrayList<>();
        for (Element childElement : DomFacade.getChildren(functionElement)) {
            nestedFunctions.add(createFunction(childElement, hostPropertyFactory, variables));
        }
        return new SumFunction(nestedFunctions);
    }

    /**
     * Children are positional: first the dividend, second the divisor, and an optional third for
     * the undefined case; with only two children PercentFunction receives null for it.
     */
    private Function createPercentFunction(
            Element functionElement,
            HostPropertyFactory hostPropertyFactory,
            Variables variables) {

        Function dividend = createFunction(
                DomFacade.getChild(functionElement, 0), hostPropertyFactory, variables);
        Function divisor = createFunction(
                DomFacade.getChild(functionElement, 1), hostPropertyFactory, variables);

        Element undefinedValueFunctionElement = DomFacade.getChild(functionElement, 2);
        Function undefinedValueFunction = undefinedValueFunctionElement != null
                ? createFunction(undefinedValueFunctionElement, hostPropertyFactory, variables)
                : null;

        return new PercentFunction(dividend, divisor, undefinedValueFunction);
    }

    private Function createMostCommonValueFunction(
            Element functionElement,
            HostPropertyFactory hostPropertyFactory,
            Variables variables) {

        // Wraps the function built from the first child element.
        return new MostCommonValueFunction(
                createFunction(DomFacade.getChild(functionElement, 0), hostPropertyFactory, variables));
    }

    private ItemCounter createCounter(Element counterNode,
            HostPropertyFactory hostPropertyFactory,
            Variables variables) {
        // The first DOM child node is cast to Element, so the predicate must be the first node,
        // with no text or comment node before it; otherwise the cast throws ClassCastException.
        return new ItemCounter(createPredicate((Element) counterNode.getChildNodes().item(0),
                hostPropertyFactory, variables));
    }

    /**
     * Dispatches on match, and, or, not and true; true gives the shared True.INSTANCE and any
     * other name gives null.
     */
    private Predicate createPredicate(Element predicateNode,
            HostPropertyFactory hostPropertyFactory, Variables variables) {

        String name = predicateNode.getNodeName();
        if ("match".equals(name)) {
            return createMatchPredicate(predicateNode, hostPropertyFactory, variables);
        } else if ("and".equals(name)) {
            return createAndPredicate(predicateNode, hostPropertyFactory, variables);
        } else if ("or".equals(name)) {
            return createOrPredicate(predicateNode, hostPropertyFactory, variables);
        } else if ("not".equals(name)) {
            return createNotPredicate(predicateNode, hostPropertyFactory, variables);
        } else if ("true".equals(name)) {
            return True.INSTANCE;
        }
        return null;
    }

    /**
     * The first child is built as the function to test, then a regex child is looked for before an
     * equals child, so when both are present equals is ignored; with neither an
     * IllegalArgumentException is thrown.
     */
    private Predicate createMatchPredicate(Element matchElement,
            HostPropertyFactory hostPropertyFactory, Variables variables) {

        Element functionElement = DomFacade.getChild(matchElement, 0);
        Function function = createFunction(functionElement, hostPropertyFactory, variables);

        Element regexElement = DomFacade.getChildByName(matchElement, "regex");
        if (regexElement != null) {
            // The expr attribute is compiled here, so an invalid expression fails with
            // PatternSyntaxException while the definition is being loaded.
            return new FunctionResultMatchesRegexPredicate(
                    function,
                    Pattern.compile(regexElement.getAttribute("expr")));
        }

        Element equalsElement = DomFacade.getChildByName(matchElement, "equals");
        if (equalsElement != null) {
            // The first child of equals builds the function whose value is compared with the
            // tested one.
            return new EqualsPredicate(function, createFunction(
                    DomFacade.getChild(equalsElement, 0),
                    hostPropertyFactory, variables));
        }

        throw new IllegalArgumentException("unknown or missing matching criteria");
    }

    private Predicate createAndPredicate(Element andElement,
            HostPropertyFactory hostPropertyFactory, Variables variables) {
        return new And(createNestedPredicates(andElement, hostPropertyFactory, variables));
    }

    private Predicate createOrPredicate(Element orElement,
            HostPropertyFactory hostPropertyFactory, Variables variables) {
        return new Or(createNestedPredicates(orElement, hostPropertyFactory, variables));
    }

    /**
     * Builds one predicate per child element in document order; an unrecognized child adds a null
     * entry, and an element without children gives an empty list.
     */
    private List<Predicate> createNestedPredicates(Element compoundPredicateElement,
            HostPropertyFactory hostPropertyFactory, Variables variables) {

        List<Predicate> nestedPredicates = new ArrayList<>();
        for (Element childElement : DomFacade.getChildren(compoundPredicateElement)) {
            nestedPredicates.add(createPredicate(childElement, hostPropertyFactory, variables));
        }
        return nestedPredicates;
    }

    private Predicate createNotPredicate(Element notElement,
            HostPropertyFactory hostPropertyFactory, Variables variables) {
        // As in createCounter, the first DOM child node is cast to Element and must be the
        // predicate.
        return new Not(createPredicate(
                (Element) notElement.getChildNodes().item(0), hostPropertyFactory, variables));
    }

    /**
     * Builds the base property from the localized name-id, property-id and params through the
     * factory; when host-property-value children exist, the base is wrapped in a
     * ValueMappingHostProperty, recursing because each mapping holds its own host-property
     * element.
     */
    public ItemProperty<Host> createHostProperty(
            Element hostPropertyElement,
            HostPropertyFactory hostPropertyFactory) {

        String name = getResourceStringByAttr(hostPropertyElement, "name-id");
        String columnId = DomFacade.getAttrValue(hostPropertyElement, "property-id");
        String params = DomFacade.getAttrValue(hostPropertyElement, "params");

        ItemProperty<Host> hostProperty =
                hostPropertyFactory.createHostProperty(name, columnId, params);

        List<Element> hostPropertyValueElements = DomFacade.getChildrenByName(
                hostPropertyElement, "host-property-value");
        if (hostPropertyValueElements.isEmpty()) {
            return hostProperty;
        }

        return createValueMappingHostProperty(
                hostProperty, hostPropertyValueElements, hostPropertyFactory);
    }

    private ItemProperty<Host> createValueMappingHostProperty(
            ItemProperty<Host> enclosingHostProperty,
            List<Element> hostPropertyValueElements,
            HostPropertyFactory hostPropertyFactory) {

        List<Pattern> patterns = new ArrayList<>();
        List<ItemProperty<Host>> hostProperties = new ArrayList<>();

        // The two lists are filled in step, so the pattern at index i belongs to the property at
        // index i; e.g. two host-property-value children give two patterns and two nested
        // properties in document order.
        for (Element hostPropertyValueElement : hostPropertyValueElements) {
            patterns.add(Pattern.compile(DomFacade.getAttrValue(hostPropertyValueElement, "value-regex")));
            hostProperties.add(createHostProperty(
                    DomFacade.getChildByName(hostPropertyValueElement, "host-property"),
                    hostPropertyFactory));
        }

        return new ValueMappingHostProperty(enclosingHostProperty, patterns, hostProperties);
    }

    /**
     * Collects the OIDs into a set so duplicates collapse, then converts them to strings with
     * OidToStringConverter.
     */
    public Set<String> getHostPropertyOids(Element hostPropertyElement, HostPropertyFactory hostPropertyFactory) {
        Set<Oid> cachedOids = new HashSet<>(64);
        addHostPropertyOids(hostPropertyElement, hostPropertyFactory, cachedOids);
        return FCollections.convert(cachedOids, OidToStringConverter.getInstance());
    }

    public void addHostPropertyOids(Element hostPropertyElement, HostPropertyFactory hostPropertyFactory, Collection<Oid> cachedOids) {
        // Only the params attribute is consulted; the factory decides which OIDs it appends to the
        // caller's collection.
        hostPropertyFactory.addCachedOids(DomFacade.getAttrValue(hostPropertyElement, "params"), cachedOids);
    }

    /**
     * Finds the element named viewId under the definition's views element, gathers OIDs from its
     * whole subtree through the definition, and appends their string forms to the caller's
     * oidStrings.
     */
    public void addAllViewOids(String viewId, Set<String> oidStrings) {
        Element viewElement = DomFacade.getChildByName(
                DomFacade.getChildByName(ui.getGuiModeDefinition().getRootElement(), "views"), viewId);
        Set<Oid> oids = new HashSet<>(64);
        ui.getGuiModeDefinition().addOidsFromTree(fspmc, viewElement, oids);
        FCollections.convert(oids, OidToStringConverter.getInstance(), oidStrings);
    }

    /**
     * Resolves the shared name and tooltip, then tries each link kind in a fixed order and returns
     * the first that applies; an element matching none gives null, as does a null element.
     */
    public GuiModeLink createLink(Element linkElement) {
        if (linkElement == null) {
            return null;
        }

        // common link properties
        String name = getResourceStringByAttr(linkElement, "name-id");
        // In read-only session mode, ro-mode can hide the link by returning null or replace its
        // name, e.g. ro-mode="name-id=foo" strips the 8-character prefix and looks up foo under
        // the view prefix.
        if (fspmc.getSessionManager().isReadOnlyMode()) {
            String roModeHandling = DomFacade.getAttrValue(linkElement, "ro-mode");
            if ("hide".equals(roModeHandling)) {
                return null;
            } else if (roModeHandling != null && roModeHandling.startsWith("name-id=")) {
                name = getResourceString(roModeHandling.substring("name-id=".length()));
            }
        }
        String tooltip = getResourceStringByAttr(linkElement, "tooltip-id");

        GuiModeLink link;
        // The order decides when an element carries several triggers, e.g. with both view-id and
        // oid the view navigation link wins.
        link = createSelectPageAndSortByColumnLink(linkElement, name, tooltip);
        if (link == null) {
            link = createGoToOidLink(linkElement, name, tooltip);
        }
        if (link == null) {
            link = createSettingsDialogLink(linkElement, name, tooltip);
        }
        if (link == null) {
            link = createCustomLink(linkElement, name, tooltip);
        }
        return link;
    }

    /**
     * Returns null without view-id so createLink falls through to the next kind; page-id and
     * item-id may be absent.
     */
    public GuiModeLink createSelectPageAndSortByColumnLink(Element linkElement, String name, String tooltip) {
        final String viewId = DomFacade.getAttrValue(linkElement, "view-id");
        if (viewId == null) {
            return null;
        }

        final String pageId = DomFacade.getAttrValue(linkElement, "page-id");
        final String itemId = DomFacade.getAttrValue(linkElement, "item-id");

        return new GuiModeLink(fspmc, ui, view, name, tooltip) {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Navigates first and then looks up the target view; the local view shadows the
                // field and names that target, not the owning view, and sorting happens only for
                // an AVStatusView when item-id was given.
                fspmc.getFspmcGUIManager().navigateTo(null, null, viewId, pageId, true);
                FspmcView view = fspmc.getFspmcGUIManager().getViewById(viewId);
                if (view instanceof AVStatusView && itemId != null) {
                    ((AVStatusView)view).sortBy(pageId, itemId);
                }
            }
        };
    }

    private GuiModeLink createGoToOidLink(Element linkElement, String name, String tooltip) {
        final String oid = DomFacade.getAttrValue(linkElement, "oid");
        if (oid != null) {
            return new GuiModeLink(fspmc, ui, view, name, tooltip) {
                @Override
                public void actionPerformed(ActionEvent e) {
                    fspmc.getGUIManager().locateOid(null, oid, -1, false);
                }
            };
        }
        return null;
    }

    private GuiModeLink createSettingsDialogLink(Element linkElement, String name, String tooltip) {
        Element settingsDialogNode = DomFacade.getChildByName(linkElement, "settings-dialog");
        if (settingsDialogNode != null) {
            return new SecondarySettingsWindowLink(fspmc, ui, view, name, tooltip, settingsDialogNode);
        }
        return null;
    }

    /**
     * Loads the named class reflectively and needs a public constructor taking API, mode, view,
     * name, tooltip and the optional class-param in that order; any failure, including a missing
     * class, another signature or a class that is not a GuiModeLink, is logged and gives null.
     */
    private GuiModeLink createCustomLink(Element linkElement, String name, String tooltip) {
        String className = DomFacade.getAttrValue(linkElement, "class-name");
        if (className != null) {
            String classParam = DomFacade.getAttrValue(linkElement, "class-param");
            try {
                // The second argument true makes the class initialize on load.
                Class linkClass = Class.forName(className, true, getClass().getClassLoader());
                Constructor constructor = linkClass.getConstructor(
                        FspmcApi.class, CustomGuiMode.class, CustomGuiModeView.class,
                        String.class, String.class, String.class);
                return (GuiModeLink) constructor.newInstance(fspmc, ui, view, name, tooltip, classParam);
            } catch (Throwable th) {
                ErrorLog.log(th);
                return null;
            }
        }
        return null;
    }

    /**
     * Builds one ConditionalIcon per conditional-icon child: the icon comes from the common style
     * icons at icon-size, falling back to the mode definition's own resource icons, and its
     * visibility from the nested call element.
     */
    public List<ConditionalIcon> createConditionalIcons(
            Element item,
            HostPropertyFactory hostPropertyFactory,
            Variables variables) {

        List<ConditionalIcon> icons = new ArrayList<>();

        for (Element iconElement : DomFacade.getChildrenByName(item, "conditional-icon")) {
            String iconName = DomFacade.getAttrValue(iconElement, "icon-name");
            String iconSizeStr = DomFacade.getAttrValue(iconElement, "icon-size");
            // icon-size must be present and a decimal integer; otherwise Integer.parseInt throws
            // NumberFormatException, which propagates out of this method.
            int iconSize = Integer.parseInt(iconSizeStr);

            Icon icon = Style.getCommonIcon(iconName, iconSize, false);
            if (icon == null) {
                icon = ui.getGuiModeDefinition().getResourceIcon(iconName);
            }

            icons.add(new ConditionalIcon(
                    icon,
                    createFunctionCall(
                            DomFacade.getChildByName(iconElement, "call"),
                            hostPropertyFactory,
                            variables)));
        }

        return icons;
    }

    public ConditionalLink createConditionalLink(
            Element item,
            HostPropertyFactory hostPropertyFactory,
            Variables variables) {

        // Only the first conditional-link child is read; none gives null.
        Element condLinkElement = DomFacade.getChildByName(item, "conditional-link");
        if (condLinkElement == null) {
            return null;
        }
        GuiModeLink link =
            createLink(DomFacade.getChildByName(condLinkElement, "link"));
        FunctionCall functionCall = createFunctionCall(
                DomFacade.getChildByName(condLinkElement, "call"),
                hostPropertyFactory,
                variables);

        // A link hidden in read-only mode, or a link child matching no link kind, also gives null
        // here.
        return link != null && functionCall != null
                ? new ConditionalLink(link, functionCall)
                : null;
    }

    /**
     * Parses the color attribute as hexadecimal RGB, e.g. "FF0000" gives 0xFF0000, pure red; a
     * value rejected with FNumberFormatException gives null.
     */
    public Color getColor(Element item) {
        String colorStr = DomFacade.getAttrValue(item, "color");
        try {
            return new Color(IntegerUtils.parseInt(colorStr, 16));
        } catch (FNumberFormatException e) {
            return null;
        }
    }

}
