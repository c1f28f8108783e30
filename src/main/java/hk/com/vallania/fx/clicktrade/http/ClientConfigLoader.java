/*
 * Fetches the client configuration XML by HTTP POST, finds the version block that matches the
 * installed app version and whose availableTo time has not yet passed, and saves that block's
 * settings to the "ClientConfig" SharedPreferences. executeRequest opens the stream with
 * openStream and hands it to parseConfig, which stages values in a ConfigEditor. The staged values
 * are committed only when a matching block was found. The static getters read those preferences
 * back and fall back to the DEFAULT_* fields when a key has never been saved. The exception to
 * staging is versionUpURL, which parseConfig writes straight to the preferences.
 */
package hk.com.vallania.fx.clicktrade.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Xml;

import hk.com.vallania.fx.clicktrade.app.ForexAndroidApplication;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import app.alert.DebugLog;
import app.quote.AppUtils;
import app.trade.request.ClickTradeException;
import app.trade.request.ServerHosts;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ClientConfigLoader extends BaseHttpTask<ClientConfigParam>
{
  /**
   * The getters below fall back to these when a key is absent. parseConfig also passes them to
   * AppUtils.parseInt for the retrytime, retrycount and messageout tags. They are public and not
   * final, so changing one also changes what parsing falls back to.
   */
  public static int DEFAULT_RETRY_TIME = 500;
  public static int DEFAULT_RETRY_COUNT = 5;
  public static boolean DEFAULT_MESSAGE_OUT = true;

  /**
   * Parses the availableTo attribute of each version tag. A value not in this pattern throws
   * ParseException, which parseConfig wraps in ClickTradeException.
   */
  private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
  private static final String TAG = "hk.com.vallania.fx.clicktrade.http.d";

  private static Date parseDate(String paramString)
    throws ParseException
  {
    // SimpleDateFormat keeps parse state in the instance and is not thread-safe, so the shared
    // static formatter is locked for each parse.
    synchronized (DATE_FORMAT)
    {
      Date localDate = DATE_FORMAT.parse(paramString);
      return localDate;
    }
  }

  /**
   * Posts to the param's path on the client-config host with no form pairs and returns the raw
   * response body stream. The caller owns the stream and must close it; executeRequest does this
   * on both success and failure.
   */
  private InputStream openStream(ClientConfigParam paramClientConfigParam)
    throws ClickTradeException
  {
    String str = paramClientConfigParam.getPath();
    HttpPost localHttpPost = new HttpPost(str);
    HttpHost localHttpHost = ServerHosts.clientConfigHost();
    HttpResponse localHttpResponse = postFormWithRedirect(localHttpHost, paramClientConfigParam, localHttpPost, null, null);
    try
    {
      InputStream localInputStream = localHttpResponse.getEntity().getContent();
      return localInputStream;
    }
    catch (IllegalStateException localIllegalStateException)
    {
      // Both ways of failing to get the content are wrapped, so callers only handle
      // ClickTradeException.
      throw new ClickTradeException(localIllegalStateException);
    }
    catch (IOException localIOException)
    {
      throw new ClickTradeException(localIOException);
    }
  }

  public static final SharedPreferences getPreferences()
  {
    // Mode 0 is Context.MODE_PRIVATE. The getters, logConfig, the versionUpURL write and
    // ConfigEditor.commit all use this one file, so all config keys share one namespace.
    return ForexAndroidApplication.getInstance().getSharedPreferences("ClientConfig", 0);
  }

  public static boolean isMessageOutEnabled()
  {
    // Same key that parseConfig stores from the messageout tag; it reads DEFAULT_MESSAGE_OUT until
    // a valid config has been committed.
    return getPreferences().getBoolean("KEY_MESSAGE_MESSAGEOUT", DEFAULT_MESSAGE_OUT);
  }

  public static int getRetryCount()
  {
    return getPreferences().getInt("KEY_RETRY_RETRYCOUNT", DEFAULT_RETRY_COUNT);
  }

  public static int getRetryTime()
  {
    // The key is KEY_RETRYTIME, the one parseConfig writes for the retrytime tag.
    return getPreferences().getInt("KEY_RETRYTIME", DEFAULT_RETRY_TIME);
  }

  /**
   * Language "2" reads the "tc" suffix, "3" reads "sc", and anything else reads "en". For
   * example, "KEY_URL_HELPURL" under language "2" reads "KEY_URL_HELPURLtc". A missing key
   * gives "".
   */
  public static String getLocalizedValue(String string)
  {
    return ForexAndroidApplication.getInstance().getLanguage().equals("2")?getPreferences().getString(string + "tc", ""):ForexAndroidApplication.getInstance().getLanguage().equals("3")?getPreferences().getString(string + "sc", ""):getPreferences().getString(string + "en", "");
  }

  private static final void logConfig()
  {
    // Dumps every stored preference, not just those written by this run, so the log shows what the
    // getters will now return.
    Map localMap = getPreferences().getAll();
    DebugLog.logDebug(TAG, "configAll[" + localMap.toString() + "]");
  }

    /**
     * Returns true once a version block has been read that matches the installed app and is still
     * before its availableTo time. Flags route each child tag to a key: "widget" moves plain
     * reload times to widget keys, "oneClick" enables the one-click keys, and "url" turns on the
     * URL sections. Values go to the editor rather than to preferences, so a failed or unmatched
     * parse leaves stored config untouched, apart from versionUpURL.
     */
    private boolean parseConfig(InputStream stream, ClientConfigParam param, ConfigEditor editor)
            throws ClickTradeException
    {
        // main marks that the current version block matches. sub, oneClick and corporateOrHelp
        // mark that the widget, oneClick and url tags have been seen since the last version tag.
        boolean main = false;
        boolean sub = false;
        boolean oneClick = false;
        boolean corporateOrHelp = false;
        // URL section flags stay set once their tag has been seen
        boolean help = false;
        boolean regulation = false;
        boolean account = false;
        boolean corporate = false;
        boolean bannerImg = false;
        boolean bannerLink = false;
        boolean widget = false;
        boolean faq2fa = false;
        try
        {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(stream, "UTF-8");
            // Only START_TAG events do anything. The nextText calls below consume a tag's text and
            // move the parser to its end tag, so that text never shows up as a separate event.
            for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
                switch (eventType)
                {
                    default:
                        continue;

                    case XmlPullParser.START_TAG:
                        String name = parser.getName();
                        if ("version".equals(name)) {
                            // A second version tag after a matching block ends the parse, so only
                            // the first matching block is kept. Example: with block A matching and
                            // block B after it, the parse returns true at B's tag with only A's
                            // values staged.
                            if (main)
                                return main;
                            // An unmatched block's staged values are dropped here when the next
                            // block starts, and its section flags are reset. The URL section flags
                            // are not reset.
                            ConfigEditor.clear(editor);
                            sub = corporateOrHelp = oneClick = false;
                            Context context = ForexAndroidApplication.getInstance();
                            PackageInfo packageInfo = context.getPackageManager()
                                    .getPackageInfo(context.getPackageName(), 0);
                            // The installed versionName needs at least three dot-separated parts.
                            // Fewer makes the index lookups below throw, and the Throwable catch
                            // wraps that.
                            String[] versions = packageInfo.versionName.split("\\.");
                            String versionMajor = parser.getAttributeValue(null, "major");
                            String versionMinor = parser.getAttributeValue(null, "minor");
                            String versionRevision = parser.getAttributeValue(null, "revision");
                            String availableTo = parser.getAttributeValue(null, "availableTo");
                            Calendar nowCal = Calendar.getInstance();
                            Calendar availableCal = Calendar.getInstance();
                            availableCal.setTime(parseDate(availableTo));
                            // All three parts must match as strings, and the current time must be
                            // strictly before availableTo. Once availableTo is reached the block
                            // no longer matches.
                            if (versions[0].equals(versionMajor) && versions[1].equals(versionMinor)
                                    && versions[2].equals(versionRevision)
                                    && nowCal.compareTo(availableCal) < 0) {
                                main = true;
                            }
                            // The version attributes are staged for every block, but only a
                            // matching block's copy survives to commit. A missing or non-numeric
                            // attribute makes Integer.valueOf throw NumberFormatException and
                            // fails the parse.
                            ConfigEditor.putInt(editor, "KEY_VERSION_E_MAJOR", Integer.valueOf(versionMajor));
                            ConfigEditor.putInt(editor, "KEY_VERSION_E_MINER", Integer.valueOf(versionMinor));
                            ConfigEditor.putInt(editor, "KEY_VERSION_E_REVISION",
                                    Integer.valueOf(versionRevision));
                            ConfigEditor.putString(editor, "KEY_VERSION_E_AVAILABLETO", availableTo);

                        } else if ("widget".equals(name)) {
                            sub = true;
                        } else if ("oneClick".equals(name)) {
                            oneClick = true;
                        } else if ("url".equals(name)) {
                            corporateOrHelp = true;
                        } else if (main && !sub && !corporateOrHelp) {
                            if ("quoteReloadTime".equals(name)) {
                                // Integer.valueOf throws NumberFormatException on non-numeric
                                // text, which fails the whole parse.
                                ConfigEditor.putInt(editor, "KEY_QUOTERELOADTIME",
                                        Integer.valueOf(parser.nextText()));
                            }
                            else if ("yonhonneReloadTime".equals(name)) {
                                ConfigEditor.putInt(editor, "KEY_YONHONNERELOADTIME",
                                        Integer.valueOf(parser.nextText()));
                            }
                            else if ("tickReloadTime".equals(name)) {
                                ConfigEditor.putInt(editor, "KEY_TICKRELOADTIME",
                                        Integer.valueOf(parser.nextText()));
                            }
                            else if ("longSpan".equals(name)) {
                                ConfigEditor.putInt(editor, "KEY_REFERENCERELOADTIME_LONGSPAN",
                                        Integer.valueOf(parser.nextText()));
                            }
                            else if ("shortSpan".equals(name)) {
                                ConfigEditor.putInt(editor, "KEY_REFERENCERELOADTIME_SHORTSPAN",
                                        Integer.valueOf(parser.nextText()));
                            }
                            else if ("retrytime".equals(name)) {
                                ConfigEditor.putInt(editor, "KEY_RETRYTIME",
                                        AppUtils.parseInt(parser.nextText(),DEFAULT_RETRY_TIME));
                            }

                        } else if (main && sub && !oneClick && !corporateOrHelp) {
                            if ("quoteReloadTime".equals(name)) {
                                ConfigEditor.putInt(editor, "KEY_WIDGET_QUOTERELOADTIME",
                                        Integer.valueOf(parser.nextText()));
                            }
                            else if ("chartReloadTime".equals(name)) {
                                ConfigEditor.putInt(editor, "KEY_WIDGET_CHARTRELOADTIME",
                                        Integer.valueOf(parser.nextText()));
                            }
                            else if ("calendarReloadTime".equals(name)) {
                                ConfigEditor.putInt(editor, "KEY_WIDGET_CALENDARRELOADTIME",
                                        Integer.valueOf(parser.nextText()));
                            }
                        }

                        // This is a separate if, not part of the chain above, so one-click tags
                        // are still read while the main or widget branch is active.
                        if (main && oneClick && !corporateOrHelp) {

                            if ("oneClickReloadTime".equals(name)) {
                                ConfigEditor.putInt(editor, "KEY_ONECLICK_RELOADTIME",
                                        Integer.valueOf(parser.nextText()));
                            }
                            else if ("oneClickRetry".equals(name)) {
                                ConfigEditor.putInt(editor, "KEY_ONECLICK_RETRY",
                                        Integer.valueOf(parser.nextText()));
                            }
                        }

                        // retrycount and messageout are read anywhere inside a matching block,
                        // whatever section flags are set.
                        if (main){
                            if("retrycount".equals(name)){
                                ConfigEditor.putInt(editor, "KEY_RETRY_RETRYCOUNT",
                                        AppUtils.parseInt(parser.nextText(), DEFAULT_RETRY_COUNT));
                            }
                            else if("messageout".equals(name)){
                                // The default passed is 1 while DEFAULT_MESSAGE_OUT is true. Any
                                // nonzero result becomes true, so "0" turns message-out off and
                                // "2" turns it on.
                                ConfigEditor.putBoolean(editor, "KEY_MESSAGE_MESSAGEOUT",
                                        (AppUtils.parseInt(parser.nextText(), DEFAULT_MESSAGE_OUT ? 1 : 0) != 0));
                            }
                        }

                        // Section tags only set their flag. Each en, sc or tc child goes to the
                        // section whose flag comes latest in the order help, regulation, account,
                        // corporate, bannerImage, bannerImageLinkText, widget, faq2fa. Example:
                        // once helpURL and regulationURL have both been seen, an en child stores
                        // KEY_URL_REGULATIONURLen, even if helpURL appears again.
                        if (main && corporateOrHelp) {
                            if ("helpURL".equals(name)) {
                                help = true;
                            } else if ("regulationURL".equals(name)) {
                                regulation = true;
                            }else if("accountURL".equals(name)){
                                account = true;
                            }else if ("corporateURL".equals(name)) {
                                corporate = true;
                            }else if ("bannerImageURL".equals(name)) {
                                bannerImg = true;
                            }else if ("bannerImageLinkTextURL".equals(name)) {
                                bannerLink = true;
                            }else if ("widgetURL".equals(name)) {
                                widget = true;
                            }else if ("faq2faURL".equals(name)) {
                                faq2fa = true;
                            } else if (help && !regulation && !account && !corporate && !bannerImg && !bannerLink && !widget && !faq2fa) {
                                if ("en".equals(name) || "sc".equals(name)
                                        || "tc".equals(name)) {
                                    // The child tag name is appended to the key, giving
                                    // KEY_URL_HELPURLen, KEY_URL_HELPURLsc or KEY_URL_HELPURLtc,
                                    // which getLocalizedValue picks by language.
                                    ConfigEditor.putString(editor, "KEY_URL_HELPURL"
                                            + name, String.valueOf(parser.nextText()));
                                }
                            } else if (regulation && !account && !corporate && !bannerImg && !bannerLink && !widget && !faq2fa) {
                                if ("en".equals(name) || "sc".equals(name)
                                        || "tc".equals(name)) {
                                    ConfigEditor.putString(editor, "KEY_URL_REGULATIONURL"
                                            + name, String.valueOf(parser.nextText()));
                                }
                            }else if (account && !corporate && !bannerImg && !bannerLink && !widget && !faq2fa) {
                                if ("en".equals(name) || "sc".equals(name)
                                        || "tc".equals(name)) {
                                    ConfigEditor.putString(editor, "KEY_URL_ACCOUNT"
                                            + name, String.valueOf(parser.nextText()));
                                }
                            }else if ( corporate && !bannerImg && !bannerLink && !widget && !faq2fa) {
                                if ("en".equals(name) || "sc".equals(name)
                                        || "tc".equals(name)) {
                                    ConfigEditor.putString(editor, "KEY_URL_CORPORATEURL"
                                            + name, String.valueOf(parser.nextText()));
                                }
                            }else if (  bannerImg && !bannerLink && !widget && !faq2fa) {
                                if ("en".equals(name) || "sc".equals(name)
                                        || "tc".equals(name)) {
                                    ConfigEditor.putString(editor, "KEY_URL_BANNERIMAGEURL"
                                            + name, String.valueOf(parser.nextText()));
                                }
                            }else if (  bannerLink && !widget && !faq2fa) {
                                if ("en".equals(name) || "sc".equals(name)
                                        || "tc".equals(name)) {
                                    ConfigEditor.putString(editor, "KEY_URL_BANNERIMAGELINKTEXTURL"
                                            + name, String.valueOf(parser.nextText()));
                                }
                            }else if (  widget && !faq2fa) {
                                // The widget URL section is not split by language; each of its
                                // three child tags stores one unsuffixed key.
                                if("rateListFileURL".equals(name)){
                                    ConfigEditor.putString(editor, "KEY_URL_RATELISTFILEURL"
                                            , String.valueOf(parser.nextText()));
                                }else if("chartImageURL".equals(name)){
                                    ConfigEditor.putString(editor, "KEY_URL_CHARTIMAGEURL"
                                            , String.valueOf(parser.nextText()));
                                }else if("calendarFileURL".equals(name)){
                                    ConfigEditor.putString(editor, "KEY_URL_CALENDARFILEURL"
                                            , String.valueOf(parser.nextText()));
                                }
                            }else if ( faq2fa) {
                                if ("en".equals(name) || "sc".equals(name)
                                        || "tc".equals(name)) {
                                    // Unlike the other URL keys, this one has no KEY_URL_ prefix,
                                    // so it is read as getLocalizedValue("KEY_FAQ2FAURL").
                                    ConfigEditor.putString(editor, "KEY_FAQ2FAURL"
                                            + name, String.valueOf(parser.nextText()));
                                }
                            }
                        }

                        // This write does not depend on main. Every versionUpURL tag read is
                        // committed at once, so the last one read before the parse stops is the
                        // one kept, even when no version block matches.
                        if("versionUpURL".equals(name)){
                            SharedPreferences.Editor preferences = getPreferences().edit();
                            preferences.putString("KEY_VERSIONUPURL", String.valueOf(parser.nextText()));
                            preferences.commit();
                        }
                }
            }
            return main;
        } catch (XmlPullParserException e) {
            throw new ClickTradeException(e);
        } catch (PackageManager.NameNotFoundException e) {
            throw new ClickTradeException(e);
        } catch (NumberFormatException e) {
            throw new ClickTradeException(e);
        } catch (IOException e) {
            throw new ClickTradeException(e);
        } catch (ParseException e) {
            throw new ClickTradeException(e);
        }catch (Throwable e){
            throw new ClickTradeException(e);
        }
    }

  /**
   * Uses only the first param. On success it closes the stream, records whether a matching version
   * was found, and commits the staged values only in that case, so an unmatched config keeps the
   * settings stored earlier.
   */
  @Override
  protected ClientConfigParam executeRequest(ClientConfigParam... paramArrayOfClientConfigParam)
    throws ClickTradeException
  {
    InputStream localInputStream = null;
    boolean validVersion = false;
    ConfigEditor configEditor = new ConfigEditor();
    try
    {
      localInputStream = openStream(paramArrayOfClientConfigParam[0]);
      validVersion = parseConfig(localInputStream, paramArrayOfClientConfigParam[0], configEditor);
    }
    catch (Throwable e)
    {
      // On any error the stream is closed and the param is marked invalid before the error is
      // rethrown. Close failures are ignored so they cannot replace the original error.
      if (localInputStream != null) {
          try {
              localInputStream.close();
          } catch (IOException localIOException) {}
      }
      paramArrayOfClientConfigParam[0].setValidVersion(false);
      throw e;
    }
    if (localInputStream != null) {
        try {
            localInputStream.close();
        } catch (IOException localIOException)
        {
        }
    }
    paramArrayOfClientConfigParam[0].setValidVersion(validVersion);
    if (validVersion) {
        configEditor.commit();
    }
    // Logged whether or not the version matched.
    logConfig();

    return paramArrayOfClientConfigParam[0];
  }

  /**
   * Holds the values of one version block, split by type, so parseConfig can drop a block with
   * clear and save a matched block in one preferences edit. A key stored twice keeps the later
   * value.
   */
  private static class ConfigEditor
  {
    private static final String KEY_PREFIX = "KEY_";
    private Map<String, Boolean> booleanValues = new HashMap();
    private Map<String, Integer> intValues = new HashMap();
    private Map<String, String> stringValues = new HashMap();

    static
    {
      Field[] arrayOfField = ClientConfigLoader.class.getFields();
      for (Field field : arrayOfField)
      {
        field.getName().startsWith(KEY_PREFIX);
      }
    }

    static void clear(ConfigEditor myEditor)
    {
      myEditor.clearAll();
    }

    static void putBoolean(ConfigEditor paramMyEditor, String paramString, Boolean paramBoolean)
    {
      paramMyEditor.storeBoolean(paramString, paramBoolean);
    }

    static void putInt(ConfigEditor paramMyEditor, String paramString, Integer paramInteger)
    {
      paramMyEditor.storeInt(paramString, paramInteger);
    }

    static void putString(ConfigEditor paramMyEditor, String paramString1, String paramString2)
    {
      paramMyEditor.storeString(paramString1, paramString2);
    }

    private void clearAll()
    {
      booleanValues.clear();
      intValues.clear();
      stringValues.clear();
    }

    /**
     * Writes all staged values through a single editor. The finally block commits even if a put
     * throws partway, so the values already put are still saved.
     */
    public void commit()
    {
      SharedPreferences.Editor localEditor = ClientConfigLoader.getPreferences().edit();
      try
      {
        for (Map.Entry<String, Boolean> localEntry : booleanValues.entrySet())
        {
          localEditor.putBoolean(localEntry.getKey(), localEntry.getValue().booleanValue());
        }
        for (Map.Entry<String, Integer> localEntry : intValues.entrySet())
        {
          localEditor.putInt(localEntry.getKey(), localEntry.getValue().intValue());
        }
        for (Map.Entry<String, String> localEntry : stringValues.entrySet())
        {
          localEditor.putString(localEntry.getKey(), localEntry.getValue());
        }
      }
      finally
      {
        localEditor.commit();
      }
    }

    private void storeBoolean(String paramString, Boolean paramBoolean)
    {
      
          booleanValues.put(paramString, paramBoolean);
    }

    private void storeInt(String paramString, Integer paramInteger)
    {
      
          intValues.put(paramString, paramInteger);
    }

    private void storeString(String paramString1, String paramString2)
    {
      
          stringValues.put(paramString1, paramString2);
    }
  }
}
