/*
 * Checks that InstallationPackageManager reports a version as deleted only when its packages are
 * gone. The test reproduces refresh by hand through reflection. It stores four packages, snapshots
 * the validProducts and installationPackages maps, clears, re-accepts the 1.0 packages and calls
 * compareProducts with the snapshots. pack injects the header ini straight into a package, and
 * field and call reach private members by name.
 */
package com.telteno.fsa.product;

import com.telteno.common.util.IniFile;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class InstallationPackageManagerTest {

    @Test
    void refreshReportsOnlyTheVersionsOfPackagesThatHaveGone() throws Exception {
        InstallationPackageManager manager = new InstallationPackageManager(null);
        InstallationPackage a1 = pack("a", "1.0"), a2 = pack("a", "2.0"), b1 = pack("b", "1.0"), b2 = pack("b", "2.0");
        for (InstallationPackage ip : new InstallationPackage[] {a1, a2, b1, b2}) {
            call(manager, "acceptPackage", ip);
        }
        // What refresh() does: snapshot, clear, rebuild from the packages still stored, compare.
        Map<?, ?> oldProducts = new HashMap<>((Map<?, ?>) field(manager, "validProducts"));
        Map<?, ?> oldPackages = new HashMap<>((Map<?, ?>) field(manager, "installationPackages"));
        call(manager, "allProductsClear");
        call(manager, "acceptPackage", a1);
        call(manager, "acceptPackage", b1);
        final List<String> reports = new ArrayList<>();
        // The listener is added only after the rebuild, so only the events from compareProducts
        // are recorded. An event may carry several versions, and record logs one line per version.
        manager.addProductListener(new ProductListener() {
            public void newProductAvailable(ProductEvent e) { record("new product", e); }
            public void productHasBeenDeleted(ProductEvent e) { record("product deleted", e); }
            public void newProductVersionAvailable(ProductEvent e) { record("new version", e); }
            public void productVersionHasBeenDeleted(ProductEvent e) { record("version deleted", e); }
            private void record(String what, ProductEvent e) {
                for (Object version : e.getProductVersion()) {
                    reports.add(what + " " + ((ProductVersionImpl) version).getCodeName() + " " + ((ProductVersionImpl) version).getVersionNumber());
                }
            }
        });

        call(manager, "compareProducts", oldProducts, oldPackages);

        // Sorting removes any dependence on event order. Both products survive, so no
        // product-level lines are expected, only one version-deleted line for each 2.0.
        Collections.sort(reports);
        assertEquals(List.of("version deleted a 2.0", "version deleted b 2.0"), reports);
    }

    /** A stored package holding the given version of one product. */
    private static InstallationPackage pack(String codeName, String version) throws Exception {
        // The file name joins the code name and the version, as in "a1.0.jar", giving each package
        // its own location.
        InstallationPackage ip = new InstallationPackage(null, null, new InstallationFileLocation(new File(codeName + version + ".jar")));
        // The header lists one product under [General] and gives that product's section a Name and
        // a Version, with CRLF line ends.
        String header = "[General]\r\nProducts=" + codeName + "\r\n[" + codeName + "]\r\nName=" + codeName + "\r\nVersion=" + version + "\r\n";
        Field headerFile = InstallationPackage.class.getDeclaredField("headerFile");
        headerFile.setAccessible(true);
        headerFile.set(ip, new IniFile(new ByteArrayInputStream(header.getBytes(StandardCharsets.ISO_8859_1))));
        return ip;
    }

    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * Invokes the first declared method that matches the name and the argument count, whatever its
     * parameter types; a name with no match throws NoSuchMethodException.
     */
    private static void call(Object owner, String name, Object... args) throws Exception {
        for (Method method : owner.getClass().getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                method.setAccessible(true);
                method.invoke(owner, args);
                return;
            }
        }
        throw new NoSuchMethodException(name);
    }
}
