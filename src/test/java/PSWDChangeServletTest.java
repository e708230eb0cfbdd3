/*
 * Drives PSWDChangeServlet through the generic service(ServletRequest, ServletResponse) entry with
 * Mockito mocks for request, response, session, context and dispatcher. Each test sets parameters
 * with param, calls service, then checks which JSP under /siteminderagent/jpw/ was forwarded to
 * and which attributes were set. POST tests instead read the self-posting form that the servlet
 * writes into page. A class-level setup puts language files in the folder of the jar named by
 * java.class.path, and the header tests check which file's text reaches the error page.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.PropertyResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import lanteLin.PasswordReader;
import lanteLin.PasswordWriter;

/**
 * PSWDChangeServlet through service(), as the container calls it, mapped as in web.xml.
 */
public class PSWDChangeServletTest {
    /**
     * Both the French file and the session bundle in the last test hold this text, so seeing it as
     * ERRORMSG shows the French text was chosen; the escapes are accented e.
     */
    private static final String FRENCH_NO_TARGET = "Aucune cible (TARGET) n'a \u00e9t\u00e9 donn\u00e9e.";

    /**
     * A class rule makes the folder live across all tests, so the static setup can fill it once,
     * and deletes it afterwards.
     */
    @ClassRule
    public static TemporaryFolder jarDir = new TemporaryFolder();

    /**
     * JUnit makes a new instance for each test, so every test starts with fresh mocks and an empty
     * page.
     */
    private HttpServletRequest request = mock(HttpServletRequest.class);
    private HttpServletResponse response = mock(HttpServletResponse.class);
    private HttpSession session = mock(HttpSession.class);
    private ServletContext context = mock(ServletContext.class);
    private RequestDispatcher dispatcher = mock(RequestDispatcher.class);
    private StringWriter page = new StringWriter();

    /**
     * jpw.jar's folder holds the default file, as the build copies it, and a French one.
     */
    @BeforeClass
    public static void putLanguageFilesBesideJar() throws Exception {
        Path dir = jarDir.getRoot().toPath();
        // Fails the whole class if the build has not yet put the default file under target.
        Files.copy(new File("target", "PasswordServices.properties").toPath(),
                   dir.resolve("PasswordServices.properties"));
        Files.write(dir.resolve("PasswordServicesfr.properties"),
                    ("PSWDChangeError.NoTarget=" + FRENCH_NO_TARGET + "\n").getBytes(StandardCharsets.UTF_8));
        // Only the path is set, never the jar, and it changes the property for the whole JVM.
        System.setProperty("java.class.path", dir.resolve("jpw.jar").toString());
    }

    /**
     * A new servlet and config are made on each call, so a test that calls twice, as the last one
     * does, runs init twice against the same request mock and sees stubs added in between.
     */
    private void service(String method) throws Exception {
        ServletConfig config = mock(ServletConfig.class);
        when(config.getServletContext()).thenReturn(context);
        when(context.getRequestDispatcher(anyString())).thenReturn(dispatcher);
        when(request.getMethod()).thenReturn(method);
        when(request.getServletPath()).thenReturn("/siteminderagent/pwservlet/PSWDChangeServlet");
        when(request.getSession(true)).thenReturn(session);
        // PrintWriter over a Writer adds no buffer, so page holds the output without a flush.
        when(response.getWriter()).thenReturn(new PrintWriter(page));

        PSWDChangeServlet servlet = new PSWDChangeServlet();
        servlet.init(config);
        servlet.service((ServletRequest) request, (ServletResponse) response);
    }

    /**
     * Parameters never set return null from the mock, which is how tests send no TARGET.
     */
    private void param(String name, String value) {
        when(request.getParameter(name)).thenReturn(value);
    }

    private void assertForwardedTo(String jsp) throws Exception {
        verify(context).getRequestDispatcher("/siteminderagent/jpw/" + jsp);
        verify(dispatcher).forward(request, response);
    }

    private void assertError(String message) throws Exception {
        assertForwardedTo("PSWDChangeError.jsp");
        verify(request).setAttribute("ERRORMSG", message);
    }

    private String formValue(String name) {
        // The value class stops at the first double quote, so a value is found whole only if the
        // servlet escaped its quotes.
        Matcher m = Pattern.compile("name=" + name + " value=\"([^\"]*)\"").matcher(page.toString());
        assertTrue(name + " in " + page, m.find());
        return m.group(1);
    }

    @Test
    public void getForwardsToTheReasonsScreen() throws Exception {
        param("SMAUTHREASON", "20");
        param("TARGET", "$SM$http://host/a$$b");
        service("GET");

        assertForwardedTo("PWChange.jsp");
        verify(request).setAttribute("unencodedTarget", "http://host/a$b");
        verify(request).setAttribute("newAuthCode", Integer.valueOf(20));
        verify(request).setAttribute("agentPath", "/siteminderagent");
    }

    @Test
    public void selfChangeTargetWithReasonZeroGoesToSelfChangeLogin() throws Exception {
        param("SMAUTHREASON", "0");
        // With reason 0 and this target, newAuthCode turns from 0 into 34 and the login screen is
        // chosen.
        param("TARGET", "http://host/PWSelfChange.html");
        service("GET");

        assertForwardedTo("PWSelfChangeLogin.jsp");
        verify(request).setAttribute("newAuthCode", Integer.valueOf(34));
    }

    @Test
    public void getWithoutTargetShowsTheErrorPage() throws Exception {
        service("GET");
        assertError("No target (TARGET) was given: the request cannot be served.");
    }

    @Test
    public void unknownReasonShowsTheErrorPage() throws Exception {
        param("SMAUTHREASON", "99");
        param("TARGET", "http://host/a");
        service("GET");
        assertError("Unknown authentication reason: 99.");
    }

    @Test
    public void unknownMethodShowsTheErrorPage() throws Exception {
        // PUT reaches the servlet's own error page rather than a status from the container.
        service("PUT");
        assertError("Unknown request method: PUT.");
    }

    @Test
    public void policyServerMessageCookieIsRead() throws Exception {
        PasswordWriter writer = new PasswordWriter();
        writer.start(1018);
        // Each four-character value holds one integer, high byte first; 0,0,0,4 comes out as the
        // text "4".
        writer.addParam(9, new String(new char[] {0, 0, 0, 4}));
        writer.addParam(8, new String(new char[] {0, 0, 0, 8}));
        when(request.getCookies()).thenReturn(new Cookie[] {new Cookie("SMUSRMSG", writer.writeMessage())});
        param("SMAUTHREASON", "29");
        param("TARGET", "http://host/a");
        service("GET");

        assertForwardedTo("PWNewPINSelect.jsp");
        verify(request).setAttribute("MSGID", Integer.valueOf(1018));
        verify(request).setAttribute("MSGARG1", "4");
        verify(request).setAttribute("MSGARG2", "8");
    }

    @Test
    public void postAnswersTheSelfPostingFormWithTheChangeMessage() throws Exception {
        // The angle bracket and quote must come back as &lt; and &quot; in the form.
        param("USERNAME", "<\"user");
        param("OLDPASSWORD", "old");
        param("NEWPASSWORD", "new");
        param("SMTOKEN", "123456");
        service("POST");

        assertTrue(page.toString().contains("ACTION=\"/siteminderagent/pw/PWS.fcc\" METHOD=POST"));
        assertEquals("&lt;&quot;user", formValue("User"));
        // The PASSWORD field carries an encoded message: id 1, with the old password, new password
        // and token in fields 3, 4 and 6.
        PasswordReader reader = new PasswordReader();
        reader.setMessage(formValue("PASSWORD"));
        assertEquals(1, reader.getId());
        assertEquals("old", reader.getStringField(3));
        assertEquals("new", reader.getStringField(4));
        assertEquals("123456", reader.getStringField(6));
    }

    @Test
    public void postOfTheLoginPasswordPassesItAsItIs() throws Exception {
        // With no OLDPASSWORD or NEWPASSWORD, PASSWORD is copied into the form unencoded.
        param("USERNAME", "user");
        param("PASSWORD", "secret");
        service("POST");

        assertEquals("secret", formValue("PASSWORD"));
    }

    @Test
    public void acceptLanguagePicksTheLanguageFile() throws Exception {
        // The mock matches the header name exactly as written; of fr-CA with fr at lower weight,
        // the session gets plain fr.
        when(request.getHeader("ACCEPT-LANGUAGE")).thenReturn("fr-CA,fr;q=0.8");
        service("GET");

        verify(session).setAttribute("Locale", "fr");
        assertError(FRENCH_NO_TARGET);
    }

    @Test
    public void aSessionKeepsItsLanguageAfterAnotherSessionsRequest() throws Exception {
        // This call's ERRORMSG is the English unknown-method text, so the later verify of the
        // French text still counts one call.
        service("PUT"); // a new session's request, in the default language
        when(session.getAttribute("Locale")).thenReturn("fr");
        // Built from a reader, the bundle needs no file, so only the session can supply it.
        when(session.getAttribute("ResourceBundle")).thenReturn(new PropertyResourceBundle(
            new StringReader("PSWDChangeError.NoTarget=" + FRENCH_NO_TARGET)));
        when(request.getHeader("ACCEPT-LANGUAGE")).thenReturn("fr");
        service("GET");

        verify(request).setAttribute("ERRORMSG", FRENCH_NO_TARGET);
    }
}
