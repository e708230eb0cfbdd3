/*
 * Looks up localized text by key in a PropertyResourceBundle held per thread, and fills arguments
 * into that text with MessageFormat when any are given. init must run on a thread before lookups
 * there can find anything, and the locale fields it also sets are static and shared by all
 * threads. All lookups except quietLookup go through doLookup, so a missing key yields a visible
 * marker string instead of an exception.
 */
import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;

/** 
    Handles resource strings.
    Provides functions to look up strings in the resource bundle by key.
    Provides MessageFormat-based formatting to insert arguments
    into resource text.
*/

public class I18N {
    // Each request's thread has the bundle of its own session's language
    private static ThreadLocal<PropertyResourceBundle> bundle = new ThreadLocal<PropertyResourceBundle>();
    private static String ResourceBundleName = null;
    /**
     * Every init call overwrites this from Locale.getDefault(), not from the bundle, whichever
     * thread makes the call.
     */
    private static Locale locale;
    private static String localeName;
    private static String languageName;

    /**
     * Stores the bundle only in the calling thread's slot, so each request thread needs its own
     * call.
     */
    public static void init(PropertyResourceBundle bundle) {
        Locale locale = Locale.getDefault();
        I18N.locale = locale;
        localeName = locale.toString();
        languageName = locale.getLanguage();
        I18N.bundle.set(bundle);
    }

    /**
     * Returns the template without MessageFormat processing, so placeholders such as {0} stay as
     * written.
     */
    public static String lookup(String key) {
        String tmpl = doLookup(key);
        if (tmpl == null) {
            tmpl = errorVal(key);
        }
        return tmpl;
    }

    /**
     * Each overload packs its arguments in order, so arg1 fills {0} and arg2 fills {1}.
     */
    public static String lookup(String key, Object arg1) {
        Object[] args = {arg1};
        return formatArgs(key, args);
    }

    public static String lookup(String key, Object arg1, Object arg2) {
        Object[] args = {arg1, arg2};
        return formatArgs(key, args);
    }

    public static String lookup(String key, Object arg1, Object arg2,
                                Object arg3) {
        Object[] args = {arg1, arg2, arg3};
        return formatArgs(key, args);
    }
    public static String lookup(String key, Object arg1, Object arg2,
                                Object arg3, Object arg4) {
        Object[] args = {arg1, arg2, arg3, arg4};
        return formatArgs(key, args);
    }

    public static String lookup(String key, Object arg1, Object arg2,
                                Object arg3, Object arg4, Object arg5) {
        Object[] args = {arg1, arg2, arg3, arg4, arg5};
        return formatArgs(key, args);
    }

    public static String lookup(String key, Object arg1, Object arg2,
                                Object arg3, Object arg4, Object arg5,
                                Object arg6) {
        Object[] args = {arg1, arg2, arg3, arg4, arg5, arg6};
        return formatArgs(key, args);
    }

    public static String lookup(String key, Object arg1, Object arg2,
                                Object arg3, Object arg4, Object arg5,
                                Object arg6, Object arg7) {
        Object[] args = {arg1, arg2, arg3, arg4, arg5, arg6, arg7};
        return formatArgs(key, args);
    }

    public static String lookup(String key, Object arg1, Object arg2,
                                Object arg3, Object arg4, Object arg5,
                                Object arg6, Object arg7, Object arg8) {
        Object[] args = {arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8};
        return formatArgs(key, args);
    }

    /**
     * Unlike lookup, returns null for a missing key and prints no warning, so callers can test
     * whether a key exists.
     */
    public static String quietLookup(String key) {
        try {
            return bundle.get().getString(key);
        } catch (MissingResourceException e) {
            return null;
        }
    }

    public static String formatArgs(String key, Object[] args) {
        String tmpl = doLookup(key);
        if (tmpl == null) {
            return errorVal(key);
        }
        MessageFormat form = new MessageFormat(tmpl);
        try {
            return form.format(args);
        } catch (Exception e) {
            /* Something was wrong with the message.  Give it a final chance
               with the constraint that parameters must not be null. */
            int nArgs = (args == null ? 0 : args.length);
            // This mutates the caller's array: a null becomes "(null)" and a non-String becomes
            // its toString() value. A null array skips the loop, and if the retry fails its
            // exception reaches the caller.
            for (int i = 0; i < nArgs; i++) {
                if (args[i] == null) {
                    args[i] = "(null)";
                } else {
                    if (!(args[i] instanceof String)) {
                        args[i] = args[i].toString();
                    }
                }
            }
            /* One last throw of the dice.  Let's hope the caller is more
               careful about proper object arguments this time! */
            return form.format(args);
        }
    }

    /**
     * Example: key "menu.save" gives "*** key not found: menu.save ***".
     */
    private static String errorVal(String key) {
        return "*** key not found: "+key+" ***";
    }

    private static void warning(String msg) {
        System.out.println(msg);
    }

    // Returns the bundle's text for key, or null (with a warning) if it is missing.
    private static String doLookup(String key) {
        String str = null;
        // With no bundle on this thread, returns null with no warning.
        if (bundle.get() != null) {
            try {
                str = bundle.get().getString(key);
            } catch (MissingResourceException e) {
                warning("Can't find resource key " + key);
                // The new Exception's stack trace, on standard error, shows which caller asked for
                // the missing key.
                new Exception().printStackTrace();
            }
        }
        return str;
    }

    public static Locale getLocale() {
        return locale;
    }

    public static String getLocaleName() {
        return localeName;
    }

    public static String getLanguageName() {
        return languageName;
    }
}
