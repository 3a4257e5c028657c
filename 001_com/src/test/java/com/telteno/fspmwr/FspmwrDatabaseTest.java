package com.telteno.fspmwr;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import NortaZo.TelteNo.Administrator.domain.Domain;
import NortaZo.TelteNo.Administrator.domain.Host;
import NortaZo.TelteNo.Administrator.domain.SuperDomain;

import com.telteno.fspmwr.comm.Commdir;
import com.telteno.fspmwr.comm.item.domain.DomainItem;
import com.telteno.fspmwr.comm.item.domain.DomainItemParser;
import com.telteno.fspmwr.comm.item.property.PropertyItemParser;
import com.telteno.fspmwr.db.item.domain.DomainDBItemListener;
import com.telteno.fspmwr.db.item.property.PropertyDBItemListener;
import com.telteno.fspmwr.db.util.DBHelper;
import com.telteno.fspmwr.servlet.engine.FspmwrAbstractGenerator;
import com.telteno.fspmwr.servlet.engine.domain.DomainTreeGenerator;
import com.telteno.fspmwr.servlet.engine.report.ReportGenerator;

import java.io.StringWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.apache.avalon.framework.logger.ConsoleLogger;
import org.apache.avalon.framework.parameters.Parameters;
import org.apache.cocoon.environment.ObjectModelHelper;
import org.apache.cocoon.environment.Request;
import org.apache.cocoon.environment.Session;
import org.apache.cocoon.xml.XMLConsumer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.xml.sax.ext.LexicalHandler;

/**
 * Web reporting over the Firebird database on 127.0.0.1:3050 (fspmwr-db.sh prepares it; the password
 * comes in the system property firebirdPassword): skipped when no database answers.
 */
class FspmwrDatabaseTest {

    private static final Commdir commdir = new Commdir() {
    };
    private static final String cdid = String.valueOf(commdir.getCommdirIndex());
    /** Rows older than the retain time (a year) are the cleaner's. */
    private static final long now = System.currentTimeMillis() / 1000;

    /** A domain tree and its hosts as the domain manager delivers them, copied by the listeners. */
    @BeforeAll
    static void copyDomains() throws Exception {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", 3050), 1000);
        } catch (java.io.IOException e) {
            assumeTrue(false, "no Firebird on 127.0.0.1:3050");
        }
        assumeTrue(System.getProperty("firebirdPassword") != null, "no firebirdPassword");
        DBHelper.sharedInstance().enableLogging(new ConsoleLogger(ConsoleLogger.LEVEL_WARN));
        DBHelper.sharedInstance().init();

        SuperDomain root = new SuperDomain("Root");
        SuperDomain sales = new SuperDomain("Sales");
        sales.assignID(1);
        sales.setParent(root);
        host("lx1", 2, 4, "5.10").setParent(sales);
        host("win1", 3, 1, "6.1").setParent(sales);
        host("lx2", 4, 4, "6.1").setParent(root);

        DomainDBItemListener domains = new DomainDBItemListener(commdir, new DomainItemParser(1));
        PropertyDBItemListener properties = new PropertyDBItemListener(commdir, new PropertyItemParser(1));
        List<Object> domainItems = new ArrayList<Object>();
        List<Object> propertyItems = new ArrayList<Object>();
        int[] counter = {1};
        DomainItem.setReload();
        number(root, 0, counter, domainItems, propertyItems);
        domains.commdirItemsAvailable(domainItems);
        properties.commdirItemsAvailable(propertyItems);
    }

    private static Host host(String name, long id, int platform, String version) {
        Host host = new Host(name);
        host.assignID(id);
        host.setPlatformId(platform);
        host.setPlatformVersion(version);
        return host;
    }

    /** Numbers the tree as the domain manager does: {left, right, depth} depth-first. */
    private static void number(Domain domain, int depth, int[] counter, List<Object> domainItems,
            List<Object> propertyItems) throws Exception {
        int left = counter[0]++;
        if (domain instanceof SuperDomain) {
            for (Domain child : ((SuperDomain) domain).getChildren()) {
                number(child, depth + 1, counter, domainItems, propertyItems);
            }
        }
        int[] indexes = {left, counter[0]++, depth};
        domainItems.add(new DomainItemParser(1).parseInternal(commdir, domain.getID(), domain, indexes,
                domainItems.size(), now));
        propertyItems.add(new PropertyItemParser(1).parseInternal(commdir, domain.getID(), domain, now));
    }

    private static String generate(FspmwrAbstractGenerator generator, String... parameters) throws Exception {
        Parameters params = new Parameters();
        for (int i = 0; i < parameters.length; i += 2) {
            params.setParameter(parameters[i], parameters[i + 1]);
        }
        Map<String, Object> sessionAttributes = new HashMap<String, Object>();
        Session session = proxy(Session.class, (p, m, a) -> "getAttribute".equals(m.getName())
                ? sessionAttributes.get(a[0]) : sessionAttributes.put((String) a[0], a[1]));
        Request request = proxy(Request.class, (p, m, a) -> session);
        Map<String, Object> objectModel = new HashMap<String, Object>();
        objectModel.put(ObjectModelHelper.REQUEST_OBJECT, request);
        generator.setup(null, objectModel, null, params);

        TransformerHandler handler = ((SAXTransformerFactory) SAXTransformerFactory.newInstance()).newTransformerHandler();
        StringWriter xml = new StringWriter();
        handler.setResult(new StreamResult(xml));
        generator.setConsumer(proxy(XMLConsumer.class, (p, m, a) -> m.invoke(
                m.getDeclaringClass() == LexicalHandler.class ? (LexicalHandler) handler : handler, a)));
        generator.generate();
        return xml.toString().replaceAll("<!\\[CDATA\\[|\\]\\]>", "");
    }

    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, handler));
    }

    /** G1: the host OS report over the copied hosts, as a pie chart and as a table; a report without rows. */
    @Test
    void reportsHostOperatingSystemsAndNoAlerts() throws Exception {
        String chart = generate(new ReportGenerator(), "report-name", "hostos", "report-type", "pie", "cdid", cdid, "id", "0");
        assertTrue(chart.contains("<chart-header><chart-label>Linux</chart-label><chart-label>Windows 7</chart-label>"
                + "</chart-header><chart-layer><chart-item>2</chart-item><chart-item>1</chart-item></chart-layer>"), chart);
        String sales = generate(new ReportGenerator(), "report-name", "hostos", "cdid", cdid, "id", "1");
        assertTrue(sales.contains("<table-data><table-cell type=\"number\">1</table-cell>"), sales);
        String alerts = generate(new ReportGenerator(), "report-name", "alerttable", "cdid", cdid, "id", "99");
        assertTrue(alerts.contains("</table-header><table-data><table-cell/><table-cell/><table-cell/><table-cell/>"
                + "</table-data></table>"), alerts);
    }

    /** G2: the domain tree opened down to the selected host. */
    @Test
    void showsTheDomainTreeOpenToTheSelection() throws Exception {
        String tree = generate(new DomainTreeGenerator(), "cdid", cdid, "id", "2", "rcdid", cdid, "rid", "0");
        assertTrue(tree.contains("label=\"Sales\""), tree);
        assertTrue(tree.contains("<tree-leaf selected=\"true\" label=\"lx1\" info=\"" + cdid + "-2-4-5.10-Linux\""), tree);
    }
}
