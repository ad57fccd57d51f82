/*
 * Wraps one shared PianoAnalytics tracker so callers can send page, action and custom events and
 * adjust visitor and privacy settings. configure must run first: it builds the tracker
 * configuration, turns logging on or off, and stores the default level2 value. Each tagging call
 * sets the "site_level2" property on the tracker before sending its event. For a page or action
 * call, an empty level2 argument means the stored default is used. TaggingUtils supplies the base
 * properties for page and click events, and the privacy methods pass visitor-mode names and
 * storage features straight to the tracker.
 */
package com.fenvalix.atinternet;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import io.piano.analytics.Configuration;
import io.piano.analytics.Event;
import io.piano.analytics.PianoAnalytics;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TaggingService {

  public static final String TAG = TaggingService.class.getSimpleName();

  private static final LoggerSetConfigCallback configCallback = new LoggerSetConfigCallback(TAG);

  /**
   * Tracker obtained once in the constructor and shared by every method; all events and properties
   * go through it.
   */
  private PianoAnalytics tracker;
  /**
   * Controls whether calls are logged; it stays false until configure sets it.
   */
  private boolean logEnabled = false;
  /**
   * Default level2 stored by configure and used whenever a caller passes an empty level2; it is
   * null until configure runs.
   */
  private String Level2;

  public TaggingService(Context context) {
    tracker = PianoAnalytics.getInstance(context);
  }

  public void configure(int site, String level2, String collectDomain, boolean log, boolean crashEnable) {
    if (log) {
      Log.i(TAG,
        String.format("configure : with site=%s level2=%s log=%s crashLog=%s", site, level2, log ? "enabled" : "disabled", crashEnable ? "enabled" : "disabled")
      );
    }
    logEnabled = log;
    Configuration.Builder builder = new Configuration.Builder();
    builder.withSite(site);
    builder.withCollectDomain(collectDomain);
    builder.enableCrashDetection(crashEnable);
    Configuration configuration = builder.build();
    tracker.setConfiguration(configuration);
    Level2 = level2;
    // The default level2 is set on the tracker right away, so events sent before any per-call
    // override still carry it.
    tracker.setProperty("site_level2",level2);
  }

  public void setProperty(String key, String value) {
    // Properties set through this overload are always persistent.
    setProperty(key,value,true);
  }

  public void setProperty(String key, String value, boolean isPersistent) {
    if (logEnabled) {
      Log.i(TAG,
          String.format("setProperty : key=%s, value=%s, isPersistent=%s", key, value, isPersistent)
      );
    }
    tracker.setProperty(key, value, isPersistent);
  }

  public void tagPage(String name, String level2) {
    if (logEnabled) {
      Log.i(TAG, String.format("tagPage : pagename=%s", name));
    }
    Event event = new Event("page.display", TaggingUtils.getEventProperties("page", name));
    // level2 must not be null. An empty value falls back to the configured default: with
    // configure(…, "5", …), tagPage("home", "") sends site_level2 "5".
    tracker.setProperty("site_level2", level2.isEmpty() ? Level2 : level2);
    tracker.sendEvent(event);
  }

  public void tagPage(String name, String visitorId, String level2) {
    if (logEnabled) {
      Log.i(TAG, String.format("tagPage : pagename=%s, visitorId=%s", name, visitorId));
    }

    // The visitor id is changed before the event is sent, so this page view is attributed to the
    // new id.
    tracker.setVisitorId(visitorId);
    Event event = new Event("page.display", TaggingUtils.getEventProperties("page", name));
    tracker.setProperty("site_level2", level2.isEmpty() ? Level2 : level2);
    tracker.sendEvent(event);
  }

  public void tagPage(String name, Map<String, Object> appIndicators, String level2) {
    if (logEnabled) {
      Log.i(
          TAG, String.format("tagPage : name=%s , appIndicators=%s", name, asString(appIndicators))
      );
    }

    Map<String, Object> eventProperties = TaggingUtils.getEventProperties("page", name);
    // Indicators are added after the base properties, so an indicator keyed "page" or
    // "page_chapter1" replaces the value taken from the name.
    eventProperties.putAll(appIndicators);
    Event event = new Event("page.display", eventProperties);
    tracker.setProperty("site_level2", level2.isEmpty() ? Level2 : level2);
    tracker.sendEvent(event);
  }

  public void tagEvent(String name, Map<String, Object> data) {
    if (logEnabled) {
      Log.i(
          TAG, String.format("tagEvent : name=%s datas=%s", name, asString(data))
      );
    }

    Event event = new Event(name, data);
    // Custom events always use the configured default level2 and take no per-call override.
    tracker.setProperty("site_level2",Level2);
    tracker.sendEvent(event);
  }

  public void tagAction(String name, ActionType type, String level2) {
    if (logEnabled) {
      Log.i(TAG, String.format("tagAction : name=%s, type=%s", name, type));
    }
    tracker.setProperty("site_level2", level2.isEmpty() ? Level2 : level2);
    // The event name comes from the action type, e.g. ActionType.Download sends "click.download",
    // and the name is split into "click" properties.
    Event event = new Event(type.toString(), TaggingUtils.getEventProperties("click", name)
    );
    tracker.sendEvent(event);
  }

  public void setVisitor(String id) {
    if (logEnabled) {
      Log.i(TAG, String.format("setVisitor : id=%s", id));
    }
    tracker.setVisitorId(id);
  }

  public void setVisitor(String id, String category) {
    if (logEnabled) {
      Log.i(TAG, String.format("setVisitor : id=%s category=%s", id, category));
    }
    tracker.setUser(id, category);
  }

  public void unSetVisitor() {
    if (logEnabled) {
      Log.i(TAG, String.format("unsetVisitor"));
    }
    tracker.setVisitorId("");
  }

  public void setVisitorMode(VisitorMode mode) {
    // The mode is applied before the log line, so the log records a mode that has already been
    // set.
    tracker.privacySetMode(mode.stringValue());
    if (logEnabled) {
      Log.i(TAG, "setVisitorMode : " + mode.stringValue());
    }
  }

  public void extendIncludeBuffer(String[] visitorMode, String[] keys) {
    // An empty key array skips the tracker call and the log line. When logging is on, only the
    // first visitor mode is logged, so visitorMode needs at least one entry.
    if (keys.length > 0) {
      tracker.privacyIncludeProperties(keys,visitorMode);
      if (logEnabled) {
        String bufferKeys = TextUtils.join(",", keys);
        Log.i(TAG,
            String.format("extendIncludeBuffer: visitorMode=%s bufferKeys=%s", visitorMode[0], bufferKeys)
        );
      }
    }
  }

  public void extendIncludeStorage(String[] visitorMode, int[] keys) {
    // The int keys are converted to storage features before the tracker call, so an invalid index
    // fails at this step.
    PianoAnalytics.PrivacyStorageFeature[] storageKeys = intToKeys(keys);
    tracker.privacyIncludeStorageKeys(storageKeys, visitorMode);
    if (logEnabled) {
      if (keys != null) {
        String storageString = TextUtils.join(",", namesOfStorageKeys(storageKeys));
        Log.i(TAG, String.format("extendIncludeStorage: visitorMode=%s storageKeys=%s", visitorMode[0], storageString));
      } else {
        Log.i(TAG, String.format("extendIncludeStorage: visitorMode=%s No storageKeys", visitorMode[0]));
      }
    }
  }

  //Helper

  public <K,V> String asString(Map<K, V> map) {
    if (map == null) {
      return "{}";
    }
    // Keys are converted with toString because JSONObject needs string keys, e.g. {1=a} logs as
    // {"1":"a"}.
    Map<String, V> stringMap = new HashMap<>();
    for (Map.Entry<K, V> item : map.entrySet()) {
      stringMap.put(item.getKey().toString(), item.getValue());
    }
    JSONObject jsonObject = new JSONObject(stringMap);
    return jsonObject.toString();
  }

  private PianoAnalytics.PrivacyStorageFeature[] intToKeys(int[] keys) {
    PianoAnalytics.PrivacyStorageFeature[] storageKeys = new PianoAnalytics.PrivacyStorageFeature[keys.length];
    int i = 0;
    for (int key : keys){
      // Each int is used as an ordinal into PrivacyStorageFeature.values(), so it must be between
      // 0 and the number of features minus one, or an ArrayIndexOutOfBoundsException is thrown.
      PianoAnalytics.PrivacyStorageFeature feature = PianoAnalytics.PrivacyStorageFeature.values()[key];
      if(feature != null) {
        storageKeys[i] = feature;
        i++;
      }
    }
    return storageKeys;
  }

  private static String[] namesOfStorageKeys(PianoAnalytics.PrivacyStorageFeature[] features) {
    // Names are kept in the same order as the features, so the logged list lines up with the keys
    // that were passed in.
    String[] names = new String[features.length];
    for (int i = 0; i < features.length; i += 1) {
      names[i] = features[i].name();
    }
    return names;
  }

  private HashMap<String, Object> defaultConfiguration() {
    HashMap<String, Object> data = new HashMap<>();
    data.put("log", "logp");
    data.put("logSSL", "logsPhone");
    data.put("domain", "xiti.com");
    data.put("site", 123);
    data.put("storageduration", 4);
    data.put("storage", "required");
    data.put("plugins", "nuggad,tvtracking");
    data.put("secure", false);
    data.put("identifier", "androidId");
    data.put("hashUserId", false);
    data.put("pixelPath", "/hit.xiti");
    data.put("persistIdentifiedVisitor", false);
    data.put("tvtURL", "test.com");
    data.put("tvtVisitDuration", 12);
    data.put("enableCrashDetection", true);
    data.put("campaignLastPersistence", true);
    data.put("campaignLifetime", 10);
    return data;
  }
}
