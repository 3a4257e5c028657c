/*
 * Checks how a mapping context resolves module IDs. Several IDs mapped to one implementation ID
 * share a single instance that is initialized once with this context. Registering a module serves
 * every mapped ID, a module bound to one context cannot be registered in another, and a context
 * linked to another shares that context's modules without a second init.
 */
package com.telteno.common.app.impl;

import com.telteno.common.app.Context;
import com.telteno.common.app.ModuleAlreadyInitializedException;
import com.telteno.common.app.ModuleID;
import com.telteno.common.app.impl.resolver.ClassLoaderModuleResolver;
import com.telteno.common.app.impl.resolver.LinkedContextModuleResolver;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

class MappingContextTest {

    /**
     * It counts init calls so the tests can see that each instance is initialized only once.
     */
    public static final class CountingModule extends AbstractModule {
        int inits;

        @Override
        public void init(Context context) {
            super.init(context);
            inits++;
        }
    }

    private static final ModuleID IMPL_ID = ModuleIdUtils.getModuleId(CountingModule.class);
    /**
     * These two names are not classes. They resolve only through the map built in createContext,
     * which sends both to the implementation ID.
     */
    private static final ModuleID PUBLIC_ID = new ClassNameModuleID("test.Manager");
    private static final ModuleID PRIVATE_ID = new ClassNameModuleID("test.ManagerPrv");

    private static MappingContext createContext() {
        Map<ModuleID, ModuleID> map = new HashMap<ModuleID, ModuleID>();
        map.put(PUBLIC_ID, IMPL_ID);
        map.put(PRIVATE_ID, IMPL_ID);
        return new MappingContext(new ClassLoaderModuleResolver(null), 4, map);
    }

    @Test
    void idsMappedToOneImplementationGetOneInstanceInitializedOnce() {
        MappingContext context = createContext();

        CountingModule module = (CountingModule) context.getModule(PUBLIC_ID);

        // All three IDs return the single instance created for the first request, and its init ran
        // once with this context.
        assertSame(module, context.getModule(PRIVATE_ID));
        assertSame(module, context.getModule(IMPL_ID));
        assertEquals(1, module.inits);
        assertSame(context, module.getContext());
        // An ID that is not mapped and whose class cannot be loaded gives null, not an exception.
        assertNull(context.getModule(new ClassNameModuleID("test.NoSuchClass")));
    }

    @Test
    void registeredModuleServesTheIdsMappedToItAndIsInitializedOnlyOnce() {
        MappingContext context = createContext();
        CountingModule module = new CountingModule();

        // Registering the module initializes it, and after that the mapped public ID returns the
        // registered instance.
        context.registerModule(IMPL_ID, module);

        assertSame(module, context.getModule(PUBLIC_ID));
        assertEquals(1, module.inits);
        // The module already belongs to a context, so another context refuses it.
        assertThrows(ModuleAlreadyInitializedException.class,
                () -> new SimpleContext(null, 1).registerModule(IMPL_ID, module));
    }

    @Test
    void moduleRegisteredAgainUnderTheImplementationIdServesTheMappedIds() {
        MappingContext context = createContext();
        CountingModule first = (CountingModule) context.getModule(PUBLIC_ID);
        CountingModule second = new CountingModule();

        // A second registration replaces the first module, and the first module loses its context.
        context.registerModule(IMPL_ID, second);

        assertSame(second, context.getModule(PUBLIC_ID));
        assertNull(first.getContext());
    }

    @Test
    void moduleOfALinkedContextIsSharedWithoutSecondInit() {
        MappingContext core = createContext();
        // The linked context resolves through the core context. The module is created and
        // initialized in the core, keeps the core as its context, and is not initialized again.
        SimpleContext linked = new SimpleContext(new LinkedContextModuleResolver(core), 1);

        CountingModule module = (CountingModule) linked.getModule(PUBLIC_ID);

        assertSame(core.getModule(PRIVATE_ID), module);
        assertEquals(1, module.inits);
        assertSame(core, module.getContext());
    }
}
