/*
 * Serves password-services requests for a servlet alias whose path contains /pw. service picks a
 * PasswordServices properties file from the Accept-Language header, caches the loaded bundle and
 * its locale name in the session, hands the bundle to I18N, and then dispatches to doGet or
 * doPost. doGet turns the SMAUTHREASON parameter into a JSP under the agent path's /jpw/ folder,
 * first putting the decoded target, the redirect URL, the agent name and any SMUSRMSG cookie
 * details on the request. doPost builds a password message, or takes the posted PASSWORD, and
 * writeResponse emits an HTML form that submits itself to the agent path's /pw/PWS.fcc.
 * getAgentPath is called by service, doGet, writeResponse and writeErrorResponse; it writes an
 * error page itself and returns null when the alias has no /pw.
 */
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.PropertyResourceBundle;
import java.util.StringTokenizer;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import lanteLin.PasswordConstants;
import lanteLin.PasswordReader;
import lanteLin.PasswordWriter;
import lanteLin.SMURLEncoding;

/**
 * Implementing PasswordConstants lets the Sm_Api_Reason_* and SmPasswordMsg_* constants be used
 * unqualified, including as switch case labels.
 */
public class PSWDChangeServlet extends HttpServlet implements PasswordConstants {

    /**
     * The service method handles GET and POST requests
     * by calling doGet() and doPost(), respectively.
     */
    public void service(HttpServletRequest request, 
                        HttpServletResponse response)
             throws ServletException, IOException {

        // The returned path is not kept here. For an alias without /pw, the call writes its error
        // page to the response.
        String agentPath = getAgentPath(request,response);

        // Passing true creates a session when none exists, so the bundle cache below always has a
        // session to read and write.
        HttpSession session = request.getSession(true);
        /*
         * Get the locale properties file matching the
         * Accept-Language header
         */
        String localeResourceBundleFile = getLocalePropertiesFile(
                                              request.getHeader("ACCEPT-LANGUAGE"));
			
        /*
         * If the session has no locale yet, or a different one,
         * load the matching resource bundle into the session;
         * I18N then looks up in the session's bundle for this request
         */
        String baseFileName = "PasswordServices";
        // Worked example: for ".../PasswordServicesfr.properties", fstart points at
        // "PasswordServices" and fend at the last '.', so the substring is "fr". For
        // ".../PasswordServices.properties" the substring is empty.
        int fstart = localeResourceBundleFile.lastIndexOf(baseFileName);
        int fend = localeResourceBundleFile.lastIndexOf(".");
        String localeDir = localeResourceBundleFile.substring(
                           fstart+baseFileName.length(),fend);
        // The default file yields an empty name, so the session records it as "default".
        if (localeDir.equals("")) {
            localeDir="default";
        }
        String currentLocale = (String)session.getAttribute("Locale");
        PropertyResourceBundle resources = (PropertyResourceBundle)session.getAttribute("ResourceBundle");
  
        // The bundle file is re-read only when the session has no locale or the header resolves to
        // a different one. Requests in the same locale reuse the bundle cached in the session.
        if(((currentLocale == null) || ((!(currentLocale.equals(localeDir))))))	
        {
            // If the chosen file cannot be opened, the FileInputStream constructor throws an
            // IOException that propagates out of service.
            resources = new PropertyResourceBundle
                                               (new FileInputStream(localeResourceBundleFile));


            if(session.getAttribute("ResourceBundle")!=null)
                session.removeAttribute("ResourceBundle");			
			
            session.setAttribute("ResourceBundle",resources);
            // The stored locale name is what the next request compares against to decide whether
            // to reload.
            session.setAttribute("Locale",localeDir);
        }
        // This runs on every request before the handlers, because doGet, readUserMsg and
        // writeErrorResponse all call I18N.lookup.
        I18N.init(resources);
		
        // The comparison is case-sensitive. Any method other than exactly GET or POST gets the
        // error page, with the method name as the message argument.
        if (request.getMethod().equals("GET")) {
            doGet(request,response);
        }
        else if (request.getMethod().equals("POST")) {
            doPost(request,response); 
        }
        else {
            writeErrorResponse(request, response,
                I18N.lookup("PSWDChangeError.UnknownRequestMethod",
                request.getMethod()));
        }
    }

    /**
     * The doGet() method is used to process GET requests. It forwards
     * the request to the JSP matching the authentication reason passed
     * in the redirection URL.
     */
    public void doGet(HttpServletRequest request, 
                      HttpServletResponse response) 
              throws ServletException, IOException {

        /*
         * Get the parameter values passed in
         * from the redirection URL.
         */
      
        String intAuthReason = request.getParameter("SMAUTHREASON");
		
        String encodedTargetURL = request.getParameter("TARGET");

        /*
         * put encoded agent name on the request
         */

	request.setAttribute("encodedAgentName",
            SMURLEncoding.encode(request.getParameter("SMAGENTNAME"),false));

        // A missing or blank TARGET renders the error page and returns before any JSP is chosen.
        // This also meets the precondition of unencodeTarget, which reads TARGET again.
        if ((encodedTargetURL == null)||(encodedTargetURL.trim().length() == 0)) {
            writeErrorResponse(request, response, I18N.lookup("PSWDChangeError.NoTarget"));
            return;
        }

        // The TARGET value is passed through SMURLEncoding.encode with the true flag.
        // unencodeTarget then decodes the result into the unencodedTarget attribute.
        String PSWDChgTarget = 
                   SMURLEncoding.encode(encodedTargetURL,true);

        // A null path means getAgentPath has already written its error page, so the whole block
        // below is skipped.
        String agentPath = getAgentPath(request,response);

        /* Continue only if a valid agent path is returned. */
        String userMessage = "";
        if (agentPath != null) {
            // If several SMUSRMSG cookies arrive, the last one in the array wins.
            Cookie[] cookie = request.getCookies();
            if (cookie != null) {
                for (int index = 0; index < cookie.length; index++) {
                    if (cookie[index].getName().equals("SMUSRMSG")) {
                        userMessage = cookie[index].getValue();
                    }
                }
            }

            // readUserMsg only runs for a non-blank cookie. It publishes MSGID and, for some
            // message ids, MSGARG1 and MSGARG2 for the JSP to show.
            if (userMessage.trim().length() != 0) 
                readUserMsg(request,response,userMessage);

            // Example: servlet path "/agent/pw/PSWDChange" gives agentPath "/agent", so the JSPs
            // are looked up under "/agent/jpw/".
            String jpwDir = agentPath + "/jpw/";

            int ntAuthReason, IntAuthReason;
            if (intAuthReason == null) {
                ntAuthReason=Sm_Api_Reason_None;
            }
            else {
                // A non-numeric SMAUTHREASON makes the Integer constructor throw
                // NumberFormatException, which propagates out of doGet.
                ntAuthReason= new Integer(intAuthReason).intValue();
            }

            // With no reason given, a TARGET containing "PWSelfChange" selects the self-change
            // login page instead of the plain login page.
            if ( (ntAuthReason == Sm_Api_Reason_None)&&(encodedTargetURL.indexOf("PWSelfChange")>-1))
                IntAuthReason = Sm_Api_Reason_PWSelfChange;
            else
                IntAuthReason = ntAuthReason;

            String JSPtoCall;
            // Each known reason picks one JSP. IntAuthReason, possibly rewritten in a case,
            // becomes the newAuthCode attribute below.
            switch (IntAuthReason) {

                case Sm_Api_Reason_UserDisabled:
                    JSPtoCall = jpwDir + "PWAccountDisabled.jsp";
                    break;

                case Sm_Api_Reason_None:
                    JSPtoCall = jpwDir + "PWLogin.jsp";
                    break;

                case Sm_Api_Reason_ExpiredSession:
                    // Here and for AuthLevelTooLow, a specific page is chosen but the code passed
                    // on to the JSP is reset to Sm_Api_Reason_None.
                    IntAuthReason = Sm_Api_Reason_None;
                    JSPtoCall = jpwDir + "PWExpiredLogin.jsp";
                    break;

                // PwMustChange and ImmedPWChangeRequired both lead to PWChange.jsp. The JSP can
                // tell them apart by newAuthCode.
                case Sm_Api_Reason_PwMustChange:
                    JSPtoCall = jpwDir + "PWChange.jsp";
                    break;

                case Sm_Api_Reason_AuthLevelTooLow:
                    JSPtoCall = jpwDir + "PWAuthLevelLogin.jsp";
                    IntAuthReason = Sm_Api_Reason_None;
                    break;

                case Sm_Api_Reason_ExcessiveFailedLoginAttempts:
                    JSPtoCall = jpwDir + "PWExcessLogin.jsp";
                    break;

                case Sm_Api_Reason_AccountInactivity:
                    JSPtoCall = jpwDir + "PWAccountInactive.jsp";
                    break;

                case Sm_Api_Reason_PwWillExpire:
                    JSPtoCall = jpwDir + "PWChangeOption.jsp";
                    break;

                case Sm_Api_Reason_PwExpired:
                    JSPtoCall = jpwDir + "PWExpired.jsp";
                    break;

                case Sm_Api_Reason_ImmedPWChangeRequired:
                    JSPtoCall = jpwDir + "PWChange.jsp";
                    break;

                case Sm_Api_Reason_PWChangeFailed:
                    JSPtoCall = jpwDir + "PWChangeErr.jsp";
                    break;

                case Sm_Api_Reason_BadPWChange:
                    JSPtoCall = jpwDir + "PWChangeMismatch.jsp";
                    break;

                case Sm_Api_Reason_PWChangeAccepted:
                    JSPtoCall = jpwDir + "PWChangeAccept.jsp";
                    break;

                case Sm_Api_Reason_PWSelfChange:
                    JSPtoCall = jpwDir + "PWSelfChangeLogin.jsp";
                    break;

                case Sm_Api_Reason_Next_Tokencode:
                    JSPtoCall = jpwDir + "PWNextToken.jsp";
                    break;

                case Sm_Api_Reason_New_PIN_Select:
                    JSPtoCall = jpwDir + "PWNewPINSelect.jsp";
                    break;

                case Sm_Api_Reason_New_PIN_Sys_Tokencode:
                    JSPtoCall = jpwDir + "PWSystemPIN.jsp";
                    break;

                case Sm_Api_Reason_New_User_PIN_Tokencode:
                    JSPtoCall = jpwDir + "PWUserPIN.jsp";
                    break;

                case Sm_Api_Reason_New_PIN_Accepted:
                    JSPtoCall = jpwDir + "PWPINAccept.jsp";
                    break;

                // An unmapped reason shows the error page with the numeric reason. The return
                // skips setting the attributes and the forward.
                default:
                    writeErrorResponse(request, response,
                        I18N.lookup("PSWDChangeError.UnknownAuthReason",
                        Integer.toString(IntAuthReason)));
                return;
            }

            request.setAttribute("newAuthCode", new Integer(IntAuthReason));
            // The decoded target is what the JSP sees. The encoded form itself is not put on the
            // request.
            request.setAttribute("unencodedTarget",
                unencodeTarget(request,PSWDChgTarget));

            // The redirect URL is decoded as given, without first passing it through
            // SMURLEncoding.encode as TARGET is.
            String redirectUrl = request.getParameter("ONAUTHACCEPTREDIRECT");

            if (redirectUrl != null){
                request.setAttribute("unencodedRedirUrl",
                    unencodeTarget(request, redirectUrl));
            }
            else {
                // Under the Servlet API, setting an attribute to null is the same as removing it,
                // so the JSP finds no unencodedRedirUrl.
                request.setAttribute("unencodedRedirUrl", null);
            }

            request.setAttribute("agentPath", agentPath);

            // Exceptions from the dispatcher or the JSP are caught and printed to standard output,
            // not rethrown.
            try {
                // Forward to the JSP matching the authentication reason.
                ServletContext ctx = getServletContext();
                RequestDispatcher rd = ctx.getRequestDispatcher(JSPtoCall);
                rd.forward(request,response);
            }
            catch (Exception e) {
                System.out.println("Dispatch request caused "+e);
            }
        }
    }

    /**
     * POST method handler.
     *
     * This method builds a password change message from the posted
     * fields and passes it on to writeResponse.
     *
     */
    public void doPost(HttpServletRequest request, 
                       HttpServletResponse response)
             throws ServletException, IOException {

        /* Get the posted parameters */
        String oldPSWD = request.getParameter("OLDPASSWORD");
        // NEWPASSWORD and SMTOKEN are optional fields of the change message. PASSWORD is only used
        // when OLDPASSWORD is absent.
        String newPSWD = request.getParameter("NEWPASSWORD");
        String smToken = request.getParameter("SMTOKEN");
        String password = request.getParameter("PASSWORD");
                  
        // The presence of OLDPASSWORD chooses between composing a change-password message and
        // passing the posted PASSWORD through unchanged.
        if (oldPSWD != null) {
            // The message starts with the ChangePassword id and then takes one field per value
            // present. writeMessage returns its string form, which writeResponse posts as the
            // PASSWORD field.
            PasswordWriter writer = new PasswordWriter();

            /* Create message */
            writer.start(SmPasswordMsg_ChangePassword);
            writer.addParam(SmPasswordMsg_FieldOldPW, oldPSWD);

            if (newPSWD != null) {
                writer.addParam(SmPasswordMsg_FieldNewPW, newPSWD);
            }

            if (smToken != null) {
                writer.addParam(SmPasswordMsg_FieldToken, smToken);
            }

            /* Pass the message to writeResponse */
            writeResponse(request,response,writer.writeMessage());
        }
        else {
            // password may be null here. writeResponse then leaves the PASSWORD input out.
            writeResponse(request,response, password);
        }
    }


    /**
     * encryptedPassword holds either the message built by doPost or the raw posted PASSWORD. The
     * other form values are read again from the request.
     */
    private void writeResponse(HttpServletRequest  request, 
                               HttpServletResponse response, 
                               String encryptedPassword)
                    throws ServletException, IOException {
        String intAuthReason;
        String user,target,smToken;	
        String agentName,encoding;

        String agentPath = getAgentPath(request,response);

        // The one encoding value is written both in the meta charset and in the hidden SMENC
        // field, so the two always agree.
        encoding = "UTF-8";
        /* Continue only if a valid agent path is returned. */
        if (agentPath != null) {
            response.setContentType("text/html");
            PrintWriter writer = response.getWriter();

            writer.println("<HTML>");
            writer.print("<meta http-equiv=\"content-type\" content=\"text/html;charset=");
            writer.print(encoding);
            writer.println("\" >");
            writer.println("<HEAD>");
            writer.println("<SCRIPT LANGUAGE = JavaScript>");
            writer.println("<!----- Function to Unencode TargetURL and SMTOKEN; then Submit");
            // DecodeForm only submits the form. The body's onLoad calls it, so the browser posts
            // the hidden fields with no user action.
            writer.println("function DecodeForm(){");
            writer.println("document.PWChange.submit()");
            writer.println("}");
            writer.println("//--->");
            writer.println("</SCRIPT>");
            writer.println("</HEAD>");
            writer.println("<BODY onLoad=\"DecodeForm()\">");
            // The form posts to the agent path taken from this request's servlet path, for example
            // "/agent/pw/PWS.fcc".
            writer.println("<FORM NAME=PWChange ACTION=\"" + agentPath + "/pw/PWS.fcc\" METHOD=POST>");
            writer.print("<table><tr> <td>");
            writer.print("<input type=hidden name=SMENC value=\"");
            writer.print(encoding);
            writer.println("\">");

            user = request.getParameter("USERNAME");
            target =request.getParameter("TARGET");
            intAuthReason = request.getParameter("SMAUTHREASON");
            smToken =request.getParameter("SMTOKEN");

            agentName = request.getParameter("SMAGENTNAME");

            // Blank or missing fields are left out entirely rather than sent empty. Each value
            // that is written goes through escapeHtml, because it sits inside a double-quoted
            // attribute.
            if ((user == null)||(user.trim().length() == 0)) {
            }
            else {
                writer.print("<input type=hidden name=User value=\"");
                writer.print(escapeHtml(user));
                writer.println("\">");
            }
            if ((encryptedPassword == null) || ((encryptedPassword.trim().length() == 0))) {
            }
            else {
                writer.print("<input type=hidden name=PASSWORD value=\"");
                writer.print(escapeHtml(encryptedPassword));
                writer.println("\">");
            }

            // smauthreason is written in every case, as "0" when the request carries no reason.
            writer.print("<input type=hidden name=smauthreason value=\"");
            if ((intAuthReason==null)||(intAuthReason.trim().length() == 0)) {
                writer.print("0");
            }
            else {
                writer.print(escapeHtml(intAuthReason));
            }
            writer.println("\">");

            if ((target ==null)||(target.trim().length() == 0)) {
            }
            else {
                writer.print("<input type=hidden name=target value=\"");
                writer.print(escapeHtml(target));
                writer.println("\">");
            }

            if ((smToken ==null)||(smToken.trim().length() == 0)) {
            }
            else {
                writer.print("<input type=hidden name=smtoken value=\"");
                writer.print(escapeHtml(smToken));
                writer.println("\">");
            }

            if ((agentName == null)||(agentName.trim().length() == 0)) {
            }
            else {	
                writer.print("<input type=hidden name=smagentname value=\"");
                // The agent name is written through SMURLEncoding.encode with the false flag, the
                // same call doGet uses for encodedAgentName, instead of escapeHtml.
                writer.print(SMURLEncoding.encode(agentName, false));
                writer.println("\">");
            }

            writer.println("</table>");
            writer.println("</FORM></BODY></HTML>");
            // Closing the writer ends the page; nothing more is written to this response
            // afterward.
            writer.close();

        }
    }

    /*
     * Escape a value for use inside a double-quoted HTML attribute
     */
    private static String escapeHtml(String value) {
        // Example: a"b<c becomes a&quot;b&lt;c. Any character other than these five is copied
        // unchanged. The value must not be null, and every caller checks for null first.
        StringBuffer escaped = new StringBuffer();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&':
                    escaped.append("&amp;");
                    break;
                case '"':
                    escaped.append("&quot;");
                    break;
                case '\'':
                    escaped.append("&#39;");
                    break;
                case '<':
                    escaped.append("&lt;");
                    break;
                case '>':
                    escaped.append("&gt;");
                    break;
                default:
                    escaped.append(c);
            }
        }
        return escaped.toString();
    }

    private void readUserMsg(HttpServletRequest request, HttpServletResponse response, String userMessage) {

        // The cookie text is handed to PasswordReader, whose id selects which typed fields to
        // read. If parsing throws, MSGID is never set.
        PasswordReader reader = new PasswordReader();
        int value;
        String text;
        String textValue;
        try {
            reader.setMessage(userMessage);
            int msgId=reader.getId();
            // MSGID is set before the switch, so the JSP gets the id even for the cases that carry
            // no arguments.
            request.setAttribute("MSGID", new Integer(msgId));

            // The first group of ids needs no argument. The rest copy one or two fields into
            // MSGARG1 and MSGARG2 as strings.
            switch (msgId) {
                case SmPasswordMsg_None:
                case SmPasswordMsg_ChangePassword:
                case SmPasswordMsg_PasswordGeneralFailure:
                case SmPasswordMsg_PasswordOldPasswordBad:
                case SmPasswordMsg_PasswordReuse:
                case SmPasswordMsg_PasswordSimilar:
                case SmPasswordMsg_PasswordDictionaryMatch:
                case SmPasswordMsg_PasswordProfileMatch:
                case SmPasswordMsg_PasswordContentNoLowerAlpha:
                case SmPasswordMsg_PasswordContentNoUpperAlpha:
                case SmPasswordMsg_PasswordContentNoDigits:
                case SmPasswordMsg_PasswordContentNoPunctuation:
                case SmPasswordMsg_PasswordContentNoNonPrintable:
                case SmPasswordMsg_PasswordContentNoNonAlphaNum:
                case SmPasswordMsg_PasswordContentNoAlphaNum:
                case SmPasswordMsg_PasswordContentMatchRegExp:
                case SmPasswordMsg_PasswordContentNoMatchRegExp:
                case SmPasswordMsg_PasswordUserDigitsPIN:
                case SmPasswordMsg_PasswordUserAlphaNumPIN:
                    break;

                case SmPasswordMsg_PasswordShort:
                case SmPasswordMsg_PasswordContentLetters:
                case SmPasswordMsg_PasswordContentDigits:
                case SmPasswordMsg_PasswordContentAlphaNum:
                case SmPasswordMsg_PasswordContentPunctuation:
                case SmPasswordMsg_PasswordContentNonPrintable:
                case SmPasswordMsg_PasswordContentNonAlphaNum:
                case SmPasswordMsg_PasswordContentLowerAlpha:
                case SmPasswordMsg_PasswordContentUpperAlpha:
                    // Every length and character-class rule reports its minimum. For example, a
                    // minimum of 8 puts the string "8" in MSGARG1.
                    value = reader.getIntField(SmPasswordMsg_FieldMin);
                    textValue = (new Integer(value)).toString();
                    request.setAttribute("MSGARG1", textValue);
                    break;

                // PasswordLong and PasswordRepeatingChars both report the FieldMax value.
                case SmPasswordMsg_PasswordLong:
                    value = reader.getIntField(SmPasswordMsg_FieldMax);
                    textValue = (new Integer(value)).toString();
                    request.setAttribute("MSGARG1", textValue);
                    break;

                case SmPasswordMsg_PasswordRepeatingChars:
                    value = reader.getIntField(SmPasswordMsg_FieldMax);
                    textValue = (new Integer(value)).toString();
                    request.setAttribute("MSGARG1", textValue);
                    break;

                case SmPasswordMsg_PasswordGraceDays:
                    value = reader.getIntField(SmPasswordMsg_FieldDays);
                    textValue = (new Integer(value)).toString();
                    request.setAttribute("MSGARG1", textValue);
                    break;

                case SmPasswordMsg_PasswordSystemPIN:
                    value = reader.getIntField(SmPasswordMsg_FieldSystemPIN);
                    textValue = (new Integer(value)).toString();
                    request.setAttribute("MSGARG1", textValue);
                    break;

                case SmPasswordMsg_PasswordUserMaxNumPIN:
                    value = reader.getIntField(SmPasswordMsg_FieldUserMaxNumPIN);
                    textValue = (new Integer(value)).toString();
                    request.setAttribute("MSGARG1", textValue);
                    break;

                // Range messages put the minimum in MSGARG1 and the maximum in MSGARG2.
                case SmPasswordMsg_PasswordUserMinMaxNumPIN:
                    value = reader.getIntField(SmPasswordMsg_FieldUserMinNumPIN);
                    textValue = (new Integer(value)).toString();
                    request.setAttribute("MSGARG1", textValue);

                    value = reader.getIntField(SmPasswordMsg_FieldUserMaxNumPIN);
                    textValue = (new Integer(value)).toString();
                    request.setAttribute("MSGARG2", textValue);
                    break;

                case SmPasswordMsg_PasswordUserMaxAlphaPIN:
                    value = reader.getIntField(SmPasswordMsg_FieldUserMaxAlphaPIN);
                    textValue = (new Integer(value)).toString();
                    request.setAttribute("MSGARG1", textValue);
                    break;

                case SmPasswordMsg_PasswordUserMinMaxAlphaPIN:	
                    value = reader.getIntField(SmPasswordMsg_FieldUserMinAlphaPIN);
                    textValue = (new Integer(value)).toString();
                    request.setAttribute("MSGARG1", textValue);
                    value = reader.getIntField(SmPasswordMsg_FieldUserMaxAlphaPIN);
                    textValue = (new Integer(value)).toString();
                    request.setAttribute("MSGARG2", textValue);
                    break;

                // This is the only case that reads a string field instead of an int.
                case SmPasswordMsg_PasswordAcceptPIN:
                    text = reader.getStringField(SmPasswordMsg_FieldAcceptPIN);
                    request.setAttribute("MSGARG1", text);
                    break;

                case SmPasswordMsg_PasswordUserMinNumPIN:	
                    value = reader.getIntField(SmPasswordMsg_FieldUserMinNumPIN);
                    textValue = (new Integer(value)).toString();
                    request.setAttribute("MSGARG1", textValue);
                    break;

                // An unknown id forwards to the error page with the numeric id as the message
                // argument.
                default:
                    writeErrorResponse(request, response,
                        I18N.lookup("PSWDChangeError.UnknownMsgID",
                        Integer.toString(msgId)));
            }
        }
        catch (Exception e) {
            // Any exception here, including one from the reader or from writeErrorResponse, is
            // printed and swallowed. doGet then goes on to choose its JSP.
            System.out.println(e);
        }
    }

    /**
     * The message passed in is already localized by the caller through I18N.lookup. This method
     * only places it on the request and forwards.
     */
    private void writeErrorResponse(HttpServletRequest  request, 
                                    HttpServletResponse response, 
                                    String errorMsg)
                    throws ServletException, IOException {
        String agentPath = getAgentPath(request,response);
        // A null path means getAgentPath has already written its own error page, so nothing is
        // forwarded.
        if (agentPath == null)
            return;

        String jpwDir = agentPath + "/jpw/";
        request.setAttribute("agentPath", agentPath);

        // PropertyResourceBundle reads the language files as UTF-8 since Java 9: no decoding again
        request.setAttribute("ERRORMSG", errorMsg);
        String JSPtoCall = jpwDir + "PSWDChangeError.jsp";
        ServletContext ctx = getServletContext();
        RequestDispatcher rd = ctx.getRequestDispatcher(JSPtoCall);
        // Under the Servlet API, forward requires a response that has not been committed yet.
        rd.forward(request, response);
    }

    /**
     * Checks directories relative to the process's working directory, not the jpw.jar folder. A
     * null language or any exception gives "default".
     */
    private String getLangDirectory(String lang)
    {
        if (lang == null)
            return "default";

        try {
            File curDir = new File( "." );
            if (new File(curDir,lang).isDirectory()) {
                return lang;
            }

            if( lang.length() > 2 ) {
                // For a value longer than two characters, the part after the first two is tried.
                // For example, "fr-ca" tries "-ca".
                if (new File( curDir, lang.substring( 2 ) ).isDirectory() ) {
                    return lang.substring(2);
                }
            }
        } catch (Exception ex) {
            return "default";
        }
        return "default";
    }

    /**
     * Finds the folder of the jpw.jar class path entry, expands the header tokens with their
     * two-letter prefixes, and returns the first candidate that names a subdirectory there,
     * ignoring case. It returns "default" when nothing matches or anything throws.
     */
    private String getLocaleDirectory(String localeList)
    {
        String localeDir= new String();
        String libJPWDir=new String();
        String javaLibPath = new String(System.getProperty( "path.separator"));
        String tempPath = new String();
        String token = new String();
        String locale = new String();

        String[] dirList = null;
        File[] dirs= null;

        int nDirCount= 0;
        int nLocaleTokenCount=0;
        String delem = ";,";
        int iCount=0;
        if (localeList == null)
            return "default";

        // Lower-casing the header makes both the "en" prefix test and the candidate names
        // case-insensitive.
        locale = new String(localeList.toLowerCase());
	
        try {
            tempPath = System.getProperty("java.class.path");
            StringTokenizer jarTempTokens = new StringTokenizer(tempPath,javaLibPath);
			
            while (jarTempTokens.hasMoreTokens()) {
                token = jarTempTokens.nextToken();
                if (token.toLowerCase().indexOf("jpw.jar") >= 0) {				
                    tempPath = token;
                    // The jar's folder is everything before the last file separator. For example,
                    // "/opt/app/lib/jpw.jar" gives "/opt/app/lib". If no entry names jpw.jar,
                    // libJPWDir stays empty.
                    libJPWDir = tempPath.substring(0,tempPath.lastIndexOf(System.getProperty("file.separator")));
                    break;
                }
            }
			
            if (locale != null) {
                /*
                 * tokenize into { "en-CA", "en-US" ...}
                 * separators are ";" and ","
                 * then initialize a string array to hold all 
                 * the tokens and subtokens:
                 * tokens and subtokens  
                 * from { "en-CA", "en-US" ...}
                 * to { "en-CA", "en-US", "en", "fr" ...}
                 *                                  
                 */
                StringTokenizer priTokens = new StringTokenizer(locale,delem);
                // With n tokens the array has 2n slots. The first n hold the full tokens and the
                // rest hold the two-letter prefixes in the same order, so nulls can only appear at
                // the end.
                nLocaleTokenCount = priTokens.countTokens();
                int tokenCount= 0 ;
                int subtokenCount=0 ;
                String[] tmpStringLocaleList =  new String [nLocaleTokenCount*2];
				
                /*
                 * fill the string array with all 
                 * the tokens and subtokens;
                 * "en" and "en-us" map to "default"
                 */
                while(priTokens.hasMoreTokens())
                {
                    // Quality values are split off as tokens of their own. For example,
                    // "fr-ca,fr;q=0.8" yields "fr-ca", "fr" and "q=0.8".
                    token=priTokens.nextToken(delem);
                    // Plain English maps to the "default" directory, both as a full token and
                    // below as the prefix of any longer "en" token.
                    if (token.equalsIgnoreCase("en") || token.equalsIgnoreCase("en-us"))
                        token ="default";
					
                    tmpStringLocaleList[tokenCount++]=token;
                    iCount++;
                    if (token.length() > 2) {
                        if (token.substring(0,2).equalsIgnoreCase("en"))
                            tmpStringLocaleList[nLocaleTokenCount+subtokenCount++] = "default";
                        else
                            tmpStringLocaleList[nLocaleTokenCount+subtokenCount++] = token.substring(0,2);
                        iCount++;
                    }
					
                }
		 
                // iCount equals the number of non-null slots. Because those slots are contiguous
                // from index 0, copying index for index fits exactly.
                dirList = new String [iCount];
		 
                /*
                 * remove null objects from the array
                 */
                for (int iInt = 0; iInt < tmpStringLocaleList.length; iInt++)
                {
                    if(tmpStringLocaleList[iInt] != null)
                        dirList[iInt] = tmpStringLocaleList[iInt];
                }
                tmpStringLocaleList=null;
            }
		 
            /*
             * Now, search out the directories ... 
             */
            if ((new File(libJPWDir)).exists() && (new File(libJPWDir)).isDirectory()) {
                /*
                 * initialize a Files array with all the directories
                 */
                dirs = (new File(libJPWDir)).listFiles();
				
                /*
                 * count the amount of directories we are getting.
                 */
                for( int iInt = 0; iInt < dirs.length; iInt++ )
                {
                    // Only subdirectories become candidates. Plain files in the jar's folder are
                    // ignored.
                    if( dirs[iInt].isDirectory() )
                        nDirCount++;
                }
            }
            String[] stringFileList = new String[nDirCount];
 
            /*
             * set up String array so we can scan it later.
             */
            int counter=0;
            for( int iInt = 0; iInt < dirs.length; iInt++ )
            {
                if( dirs[iInt].isDirectory() )
                    stringFileList[counter++] = dirs[iInt].getName();
            }
 
            /*
             * Now, compare the two lists...
             * the tokens and sub-tokens from the header 
             * and the directory names
             */
            boolean foundLang = false;
            // Full tokens come before all prefixes in dirList, so an exact locale such as "fr-ca"
            // beats its prefix "fr". foundLang keeps the first match.
            localeDir="default";
            for (int kInt = 0; kInt < dirList.length; kInt++) {
                if (!foundLang) {
                    for (int jInt = 0; jInt < stringFileList.length; jInt++) {
                        if (dirList[kInt].equalsIgnoreCase(stringFileList[jInt])) {
                            foundLang= true;
                            localeDir = stringFileList[jInt];
                            break;
                        }
                    }
                }
            }
        }catch ( Exception ex ) 
        {
            return "default";            
        }
        return localeDir;
    }

    /**
     * Returns the full path of the PasswordServices properties file, located next to jpw.jar, that
     * best matches the header. It falls back to PasswordServices.properties in that folder when
     * nothing matches or anything throws.
     */
    private String getLocalePropertiesFile(String localeList)
    {
        String baseFileName="PasswordServices";
        String extension=".properties";
        String defFile=baseFileName+extension;
        String localeFile=new String();
        String libJPWDir=new String();
        String javaLibPath = new String(System.getProperty( "path.separator"));
        String fileSep = new String(System.getProperty( "file.separator"));
        String tempPath = new String();
        String token = new String();
        String locale = new String();

        File[] files= null;

        int nFileCount= 0;
        int nLocaleTokenCount=0;
        // Unlike getLocaleDirectory, a space is also a delimiter here, so "fr, de" yields "de"
        // without a leading space.
        String delem = ";, ";
        int iCount=0;

        tempPath = System.getProperty("java.class.path");
        StringTokenizer jarTempTokens = new StringTokenizer(tempPath,javaLibPath);
	    
        while (jarTempTokens.hasMoreTokens()) {
            token = jarTempTokens.nextToken();
            if (token.toLowerCase().indexOf("jpw.jar") >= 0) {				
                tempPath = token;
                libJPWDir = tempPath.substring(0,tempPath.lastIndexOf(fileSep));
                break;
            }
        }

        // default return value
        if (localeList == null) 
        {
            // With no header, the default file is returned without listing the directory.
            return libJPWDir + fileSep + defFile;
        }

        locale = new String(localeList.toLowerCase());

        try
        {
            /*
             * tokenize into { "en-CA", "en-US" ...}
             * separators are ";", "," and " "
             * then initialize a string array to hold all the tokens
             * and subtokens:
             * tokens and subtokens  from { "en-CA", "en-US" ...}
             *
             * returned string is something like "en-ca,en-us,zh-tw,en1"
             * make it "en-ca,en-us,zh-tw,en1,en,zh"
             */
            StringTokenizer priTokens = new StringTokenizer(locale,delem);
            nLocaleTokenCount = priTokens.countTokens();
            int tokenCount= 0 ;
            int subtokenCount=0 ;
            String[] tmpStringLocaleList =  new String [nLocaleTokenCount*2];
	                
            /* Programmers note:
             * create a string array to hold all the tokens and subtokens:
             * tokens and subtokens  from { "en-CA", "en-US" ...} to { "en-CA", "en-US", "en", "fr" ...}
             */
            while(priTokens.hasMoreTokens())
            {
                // Example: "fr-ca,fr;q=0.8" gives the tokens "fr-ca", "fr" and "q=0.8", then the
                // prefixes "fr" and "q=".
                token=priTokens.nextToken(delem);
                tmpStringLocaleList[tokenCount++]=token;
                iCount++;
                if (token.length() > 2) {
                    tmpStringLocaleList[nLocaleTokenCount+subtokenCount++] = token.substring(0,2);
                    iCount++;
                }			
            }

            String[] newStringLocaleList = new String [iCount];

            /*
             * remove null objects from the array
             */
            for (int iInt = 0; iInt < tmpStringLocaleList.length; iInt++)
            {
                if(tmpStringLocaleList[iInt] != null)
                    newStringLocaleList[iInt] = baseFileName + tmpStringLocaleList[iInt] + extension;
            }
			
            tmpStringLocaleList=null; // clean up
            /*
             * Now, search out the files ... 
             */
            /*
             * initialize a Files array with all the files
             */  
            files = new File(libJPWDir).listFiles();

            /*
             * count the amount of files we are getting.
             */
            for( int iInt = 0; iInt < files.length; iInt++ )
            {
                // The counting loop and the filling loop use the same filter, so the array is
                // sized exactly for the names the second loop stores.
                if( files[iInt].isFile() && files[iInt].getName().startsWith(baseFileName) && files[iInt].getName().endsWith(extension))
                    nFileCount++;
            }
			
            String[] newStringFileList = new String[nFileCount];
 
            /*
             * set up String array so we can scan it later.
             */
            int counter=0;
            for( int iInt = 0; iInt < files.length; iInt++ )
            {
                if( files[iInt].isFile() && files[iInt].getName().startsWith(baseFileName) && files[iInt].getName().endsWith(extension))
                    newStringFileList[counter++] = files[iInt].getName();
            }
 
            /*
             * Now, compare the two lists...
             * the tokens and sub-tokens from the header and the file names
             */
            boolean foundLang = false;
            // Only the bare file name is kept here. The directory is prepended on return, and
            // service later extracts the locale name from it.
            localeFile="PasswordServices.properties";
            for (int kInt = 0; kInt < newStringLocaleList.length; kInt++) {
                if (!foundLang) {
                    for (int jInt = 0; jInt < newStringFileList.length; jInt++) {
                        // Candidates are tried in header order, full tokens before prefixes, so
                        // the first file found among the earliest tokens wins. The comparison
                        // ignores case.
                        if (newStringLocaleList[kInt].equalsIgnoreCase(newStringFileList[jInt])) {
                            foundLang= true;
                            localeFile = newStringFileList[jInt];
                            break;
                        }
                    }
                }
            }
        }catch ( Exception ex ) 
        {
            return libJPWDir + fileSep + defFile;
        }
        return libJPWDir + fileSep + localeFile;
    }

    /**
     * Decodes a target: drops a leading "$SM$" or "-SM-", turns a doubled escape character into
     * one literal character, drops a lone escape character, and decodes %XX as a hex character.
     * Example: "$SM$a$$b%2Fc" gives "a$b/c". The TARGET request parameter must be present.
     */
    private String unencodeTarget(HttpServletRequest request, String encodedTarget) {		
        String target = "";
        int startIndex =0;
        String SMAltType = "$SM$";
        String altType= "-SM-";
        int totalChars = 4;
        int slash= 36;  /* 0x24 is a $ character */		
        
        // The escape character is chosen from the TARGET parameter even when decoding another
        // value, such as the redirect URL.
        if(request.getParameter("TARGET").startsWith("-SM-"))
            slash=0x2d; 	/*'-' character*/

        if (encodedTarget.startsWith(SMAltType)||encodedTarget.startsWith(altType)){
            startIndex = totalChars;
        } 
		
        for (int i=startIndex; i<encodedTarget.length(); i++) {
            if (encodedTarget.charAt(i) == slash) {
                // When the next character is not the escape character, nothing is appended. The
                // loop then handles that next character normally.
                if (encodedTarget.charAt(i+1) == slash) {
                    target += encodedTarget.charAt(++i);
                }
            }
            else if (encodedTarget.charAt(i) == '%') {
                // The two characters after '%' are read as base-16, so "%41" appends 'A'. A
                // non-hex pair throws NumberFormatException.
                target += (char)(Integer.parseInt
                    (encodedTarget.substring(i+1, i+3), 16));
                i += 2;
            }
            else {
                target += encodedTarget.charAt(i);
            }
        }
        return target;
    }

    /**
     * The getAgentPath method returns the agent path.
     */
    private String getAgentPath(HttpServletRequest  request, 
                                HttpServletResponse response)
                    throws ServletException, IOException {

        // Callers treat null as "the error page has already been written" and stop their own
        // output.
        String agentPath;
        int pwIndex;

        /*
         * Get the path information from inbound
         * servlet request. 
         */
        String servletPath = request.getServletPath();

        /* The agent path is the part before /pw in the servlet
         * alias. If there's no /pw, it's an invalid alias.
         */
        pwIndex = servletPath.indexOf("/pw");

        // Example: "/agent/pw/PSWDChange" gives index 6, so the path is "/agent". A servlet path
        // that starts with "/pw" gives an empty agent path, not null.
        if (pwIndex < 0) {
            // Return error message to client
            response.setContentType("text/html");
            // The error page is written straight to the response and the writer is closed. That is
            // why callers must not write or forward afterward.
            PrintWriter writer = response.getWriter();
            writer.println("<HTML><BODY>");
            writer.println("Error: The agent path is not allowed " +
                           "with this servlet alias: \""+servletPath+"\".");
            writer.println("</BODY></HTML>");
            writer.flush();
            writer.close();
            agentPath = null;
        }
        else {
            agentPath = servletPath.substring(0,pwIndex);
        }
        return agentPath; 
    }
}
