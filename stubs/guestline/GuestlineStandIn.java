/*
 * Answers only POSTs to the SOAP router path with canned XML. The first child element of Body
 * names the operation, and its SiteID, InterfaceID, OperatorCode and Password must all equal the
 * four constructor values. Only LogIn, GetAnalysisCodes and GetPaymentCodes get Result code 0;
 * LogIn hands out ids S1000, S1001 and so on.
 */
package guestline;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import standin.HttpStandIn;

/**
 * Stand-in for the Guestline PMS SOAP router (POST RLXSoapRouter/rlxsoap.asmx): one site with its
 * interface, operator and password. Every request carries that login; LogIn answers a new session
 * id, GetAnalysisCodes and GetPaymentCodes the site's code lists. A wrong login or an unknown
 * operation gets a Result code other than "0" with its reason.
 *
 * java -cp target/classes:... guestline.GuestlineStandIn [port] [site] [interface] [operator] [password]
 */
public class GuestlineStandIn extends HttpStandIn {
    private final String site, iface, operator, password;
    public final List<String> analCodes = new ArrayList<>();
    public final List<String> payCodes = new ArrayList<>();
    /** Session ids given out, in order. */
    public final List<String> sessions = new ArrayList<>();

    public GuestlineStandIn(String site, String iface, String operator, String password) {
        this.site = site;
        this.iface = iface;
        this.operator = operator;
        this.password = password;
    }

    @Override
    protected Reply handle(Req r) throws Exception {
        if (!r.path.endsWith("/RLXSoapRouter/rlxsoap.asmx")) return new Reply(404, "");
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        Element env = f.newDocumentBuilder().parse(new ByteArrayInputStream(r.body.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
        Element op = first(first(env, "Body"), null);
        String name = op == null ? "" : op.getLocalName();
        String body;
        if (!site.equals(text(op, "SiteID")) || !iface.equals(text(op, "InterfaceID"))
                || !operator.equals(text(op, "OperatorCode")) || !password.equals(text(op, "Password"))) {
            body = result("1", "Login failed");
        } else if (name.equals("LogIn")) {
            String id = "S" + (1000 + sessions.size());
            sessions.add(id);
            body = result("0", "") + "<SessionID>" + id + "</SessionID>";
        } else if (name.equals("GetAnalysisCodes")) {
            body = result("0", "") + list("AnalCodes", "AnalCode", analCodes);
        } else if (name.equals("GetPaymentCodes")) {
            body = result("0", "") + list("PayCodes", "PayCode", payCodes);
        } else {
            body = result("2", "Unknown operation " + name);
        }
        Reply reply = new Reply(200, "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap="
                + "\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><" + name + "Response>" + body
                + "</" + name + "Response></soap:Body></soap:Envelope>");
        reply.type = "text/xml";
        return reply;
    }

    private static String result(String code, String desc) {
        return "<Result><Code>" + code + "</Code><Description>" + desc + "</Description></Result>";
    }

    private static String list(String group, String item, List<String> codes) {
        StringBuilder b = new StringBuilder("<ItemList>");
        for (String c : codes) b.append("<").append(group).append("><").append(item).append(">").append(c)
                .append("</").append(item).append("></").append(group).append(">");
        return b.append("</ItemList>").toString();
    }

    /** The first child element, of this local name when one is given. */
    private static Element first(Element e, String name) {
        if (e == null) return null;
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && (name == null || name.equals(n.getLocalName()))) return (Element) n;
        return null;
    }

    private static String text(Element op, String name) {
        Element e = first(op, name);
        return e == null ? null : e.getTextContent().trim();
    }

    public static void main(String[] a) throws Exception {
        GuestlineStandIn s = new GuestlineStandIn(a.length > 1 ? a[1] : "SITE1", a.length > 2 ? a[2] : "EPOS",
                a.length > 3 ? a[3] : "OP1", a.length > 4 ? a[4] : "password");
        s.analCodes.add("FOOD");
        s.analCodes.add("BEV");
        s.payCodes.add("ROOM");
        serveForever(s, a.length > 0 ? Integer.parseInt(a[0]) : 21950);
    }
}
